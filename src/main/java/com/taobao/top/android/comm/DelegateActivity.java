/*
 * Receives callbacks from other apps or pages, works out an Event.Type from the incoming Intent,
 * and hands an Event built by EventBuilder to EventHandlerManager before closing itself. The type
 * comes from, in order, the "command" extra, the "command" query parameter of the data URI, or a
 * "state" value in the URI fragment that belongs to a stored SSO event. Nothing is dispatched when
 * the Intent has no data URI or no type can be resolved, but the activity finishes either way.
 */
package com.taobao.top.android.comm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * TOP SDK 事件分发Activity
 * <p/>
 * <p/>
 * 各子站点回跳到此Activity, 由TopSDK做分发处理
 */
public class DelegateActivity extends Activity {

    static final String LOG_TAG = "Delegate";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // 获取命令
        String command = intent.getStringExtra("command");
        Uri uri = intent.getData();
        if (uri != null) {

            Event.Type eventType = null;
            if (!TextUtils.isEmpty(command)) {
                // 按命令解析事件类型
                try {
                    // valueOf needs the exact enum constant name. An unknown command throws, is
                    // logged, and leaves eventType null, so nothing is dispatched.
                    eventType = Event.Type.valueOf(command);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            } else {
                command = uri.getQueryParameter("command");
                if (!TextUtils.isEmpty(command)) {
                    // 按命令解析事件类型
                    try {
                        eventType = Event.Type.valueOf(command);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                } else {
                    // 授权回跳 sso_result
                    String fragment = uri.getFragment();
                    if (!TextUtils.isEmpty(fragment)) {
                        // For example "state=42&a=1" yields state→42 and a→1. Pieces without
                        // exactly one "=", such as "flag" or "x=y=z", are skipped.
                        String[] fragmentParams = fragment.split("&");
                        Bundle values = new Bundle();
                        for (String param : fragmentParams) {
                            String[] keyValue = param.split("=");
                            if (keyValue != null && keyValue.length == 2) {
                                values.putString(keyValue[0], keyValue[1]);
                            }
                        }

                        String eventSeq = values.getString("state");
                        if (!TextUtils.isEmpty(eventSeq)) {
                            Event event = EventStore.getEvent(eventSeq);
                            // Only a stored event of type SSO turns the redirect into SSO_RESULT.
                            // An unknown state, or one stored under another type, leaves eventType
                            // null.
                            if (event != null && event.getType().equals(Event.Type.SSO)) {
                                eventType = Event.Type.SSO_RESULT;
                            }
                        }

                    }
                }
            }

            if (eventType != null) {
                // 由EventHandlerManager按eventType分发事件
                dispatchEvent(eventType, intent);
            }
        }

        // 完成事件分发过程，关闭Activity
        finish();
    }

    private void dispatchEvent(Event.Type type, Intent intent) {
        EventHandlerManager manager = EventHandlerManager.getInstance();

        Event event = EventBuilder.create(type, intent);
        manager.dispatchEvent(this, event);

    }

}
