/*
 * Holds the values used to build tracking records: numeric record types, string result flags and
 * module names. All are plain public static fields that callers read by name.
 */
package com.taobao.top.android;

public class TrackConstants {
    // TrackKey的类型
    public static int TRACKER_TYPE_EVENT      = 0;
    public static int TRACKER_TYPE_EXCEPTION  = 1;
    public static int TRACKER_TYPE_NOTIFY     = 2;
    public static int TRACKER_TYPE_MODULE     = 3;
    /**
     * The request classes put String.valueOf(TRACKER_TYPE_API), which is "4", as the first field
     * of each API call record.
     */
    public static int TRACKER_TYPE_API        = 4;
    public static int TRACKER_TYPE_WEBLOAD    = 5;

    //TrackKey-状态
    public static String RESULT_OK = "1";
    /**
     * Result flags are strings ("1" and "0") rather than booleans so they can sit directly in
     * string-valued records.
     */
    public static String RESULT_FAILED = "0";

    // TrackKey-扩展
    public static String  FROM_MODULE_KEY  = "from_module";

    // TrackKey 模块
    public static String MODULE_KEY = "module";
    public static String MODULE_WangWang = "module_wangwang ";
    public static String MODULE_SETTING  = "module_setting";
    public static String MODULE_PLUGIN = "module_plugin";
    public static String MODULE_PLUGIN_DETAIL = "module_plugin_detail";
    public static String MODULE_MESSAGECENTER = "module_messagecenter ";
    public static String MODULE_MESSAGESECONDLIST = "module_message_second_list ";
    public static String MODULE_MAIN = "module_main";
    public static String MODULE_H5   = "module_h5";
}
