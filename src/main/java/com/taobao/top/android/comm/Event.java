/*
 * Carries one callback between sub-sites and registered handlers. Its Type selects the handling,
 * sequence identifies the call, and context holds string results keyed by the KEY_* constants.
 * EventBuilder fills it: the SEQUENCE, SOURCE_APP_KEY and SOURCE_CALLBACK_URL extras go into
 * fields, and every other extra goes into context. Type pairs each event with an H5 event name and
 * a JS key, and getTypeByJsKey maps a JS key back to a Type.
 */
package com.taobao.top.android.comm;

import java.util.Map;

/**
 * 由各子站点回调，按Type封装为Event, 由EventHandlerManager分发到注册监听的Handler
 *
 */
public class Event {

    private String sourceAppKey;
    private String sourceCallbackURL;
    private String sequence; // 调用序列标示
    private Type type;
    /**
     * Every non-reserved Intent extra lands here as String.valueOf of its value, so a null extra
     * is stored as the text "null".
     */
    private Map<String, String> context; // 回调结果

    /**
     * This is the same key that DelegateActivity reads from the extras and the URI query.
     * EventBuilder leaves it out of context.
     */
    public static final String COMMAND = "command";

    /**
     * SEQUENCE and the two SOURCE_ keys are reserved: EventBuilder stores them in fields rather
     * than in context.
     */
    public static final String SOURCE_APP_KEY = "source_app_key";
    public static final String SOURCE_CALLBACK_URL = "source_callback_url";
    public static final String SEQUENCE = "sequence";
    public static final String KEY_JS_PARAM = "parameter";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_MSG = "msg";
    public static final String KEY_USERID = "user_id";
    public static final String KEY_TRADE_ID = "tid";
    public static final String KEY_NUM_IID = "num_iid";
    public static final String KEY_ITEM_IID = "iid";
    public static final String KEY_REFUND_ID = "refundId";
    public static final String KEY_LOGISTICS_NO = "logistics_no";
    public static final String KEY_BUYER_NICK = "buyerNick";
    public static final String KEY_TRADE_STATUS = "tradeStatus";
    public static final String KEY_TRADE_START_CREATED = "startCreated";
    public static final String KEY_TRADE_END_CREATED = "endCreated";

    public static final String KEY_REFUND_STATUS = "refund_status";
    public static final String KEY_UINAME= "uiname";
    public static final String KEY_ITEM_STATUS = "itemStatus";
    public static final String KEY_CHAT_NICK = "chatNick";

    public static final String KEY_USER_ID = "uid";
    public static final String KEY_TARGET_APP_KEY = "target_app_key" ;
    /**
     * For SSO events EventBuilder stores the raw query of the data URI under this key. For
     * SSO_RESULT it stores the raw fragment under KEY_SSO_FRAGMENT.
     */
    public static final String KEY_SSO_QUERY = "sso_query";
    public static final String KEY_SSO_FRAGMENT = "sso_result";
    public static final String KEY_SSO_FORCEREFRESH = "forceRefresh";
    public static final String KEY_BACK_PLATFORM_WHICH_TAB = "backPlatformWhichTab";
    /**
     * KEY_ITEM_IID and KEY_WANGWANG_CHAT_ITEM_ID share the text "iid", as KEY_TRADE_ID and
     * KEY_WANGWANG_CHAT_TRADE_ID share "tid", so each pair reads the same context entry.
     */
    public static final String KEY_WANGWANG_CHAT_ITEM_ID = "iid";
    public static final String KEY_WANGWANG_CHAT_TEXT = "text";
    public static final String KEY_WANGWANG_CHAT_SHOP_ID = "shop_id";
    public static final String KEY_WANGWANG_CHAT_TRADE_ID = "tid";
    public static final String KEY_AUTH_JSON = "authString";
    public static final String KEY_NOTIFY_STRING = "notifyString";
    public static final String KEY_TRADE_NO = "trade_no";
    public static final String KEY_TARGET_ARTICLE_CODE = "target_article_code";

    public static final String KEY_CLIPBOARD_ACTION = "action";
    public static final String KEY_CLIPBOARD_TYPE = "type";
    public static final String KEY_CLIPBOARD_CONTENT = "content";

    /**
     * An empty string in either column means the type has no H5 event name or no JS key.
     */
    public enum Type {

        SSO("", "sso"), // 对应登录鉴权操作
        /**
         * DelegateActivity also picks this type when a redirect fragment's state matches a stored
         * SSO event.
         */
        SSO_RESULT("event_sso", ""),

        ITEM_DETAIL("event_itemDetail", "itemDetail"),
        ITEM_LIST("event_itemList", "itemList"),

        ITEM_AUDIT_DETAIL("event_itemAuditDetail", "itemAuditDetail"),
        ITEM_HEALTH_REPORT("event_itemHealthReport", "itemHealthReport"),

        TRADE_DETAIL("event_tradeDetail", "tradeDetail"),
        TRADE_LIST("event_tradeList", "tradeList"),

        REFUND_DETAIL("event_refundDetail", ""),
        REFUND_LIST("event_refundList", ""),

        WANGWANG_CHAT("event_wangwangChat", "chat"),




        GO_PLUGIN("event_go_plugin", "gotoPlugin"),
        BACK_PLATFORM("event_back_platform", ""),
        GO_H5("event_go_plugin", ""),
        GET_HEADER("", "getCallHeader"),
        SCAN("", "scan"),
        GO_LOGIN_USER("event_getLoginUsers", ""),
        VPAGE_REFRESH("", "vpageRefresh"),                    //vpage refresh
        MC_DETAIL("event_MCDetail", "MCDetail"),
        MC_LIST("event_MCList", "MCList"),

        //剪贴板
        CLIPBOARD("", "pasteboard"),

        GONGXIAO("event_gongxiao", "gongxiaoDetail"),
        API("", "api"),
        PAY("", "pay"),
        PAY_RESULT("", ""),

        UI("", "ui"),
        UI_RESULT("", ""),

        JDY_API("","jdyapi"),

        DIALOG("","dialog");

        private String h5Event;
        private String jsKey;
        Type(String h5Event, String jsKey) {
            this.h5Event = h5Event;
            this.jsKey = jsKey;
        }

        public String getH5Event() {
            return h5Event;
        }

        public String getJsKey() {
            return jsKey;
        }

        /**
         * Scans in declaration order and returns the first match. "sso" gives SSO, while "" gives
         * SSO_RESULT, the first constant with an empty JS key, and never the later ones that share
         * it. A null or unknown key matches nothing and returns null.
         */
        public static Type getTypeByJsKey(String jsKey) {
            for (Type eventType : Type.values()) {
                if (eventType.getJsKey().equals(jsKey)) {
                    return eventType;
                }
            }

            return null;
        }

    }

    public String getSourceAppKey() {
        return sourceAppKey;
    }

    public void setSourceAppKey(String sourceAppKey) {
        this.sourceAppKey = sourceAppKey;
    }

    public String getSourceCallbackURL() {
        return sourceCallbackURL;
    }

    public void setSourceCallbackURL(String sourceCallbackURL) {
        this.sourceCallbackURL = sourceCallbackURL;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public Map<String, String> getContext() {
        return context;
    }

    public void setContext(Map<String, String> context) {
        this.context = context;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
