/*
 * Receives the SDK's event broadcasts, works out an Event.Type from the intent, and hands the
 * intent to EventBuilder and the EventHandlerManager singleton. The type comes from the command
 * extra, or else from a command query parameter on the intent's data URI. When neither is present,
 * the URI fragment is read as an SSO reply whose state key must match a stored SSO event.
 * onReceive stores the context in mContext before dispatchEvent reads it.
 */
package com.taobao.top.android.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * <p>
 * 接收SDK内工程broadcast发过来的事件<br/>
 *
 * 实际上是一个委托类,根据Broadcast中的事件类型匹配相关的Event Type
 * 委托Event事件分发器分发事件
 * </p>
 */
public class SDKDelegateReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "SDKDelegateReceiver";

    private Context mContext;
    /*
     * (non-Javadoc)
     *
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "broadcastReceiver onReceive");
        if ("com.taobao.top.android.broadcast.event".equals(intent.getAction())) {
            // 处理分发程序
            mContext = context;

            String command = intent.getStringExtra("command");
            Event.Type type;
            Uri uri = intent.getData();
            // An intent without a data URI is ignored, even if it carries a command extra.
            if (uri != null) {
                type = null;
                
                if(TextUtils.isEmpty(command))
                    command = uri.getQueryParameter("command");
                
                if (TextUtils.isEmpty(command)) {
                    // sso
                    String fragment = uri.getFragment();
                    if (!TextUtils.isEmpty(fragment)) {
                        String[] fragmentParams = fragment.split("&");
                        Bundle params = new Bundle();
                        for(String param : fragmentParams) {
                            
                            // Only pairs that split into exactly two parts are kept, so "a=b=c" or
                            // a bare "flag" is dropped.
                            String[] splitedParam = param.split("=");
                            if (splitedParam != null && splitedParam.length == 2)
                                params.putString(splitedParam[0],splitedParam[1]);
                        }
                        String seq = params.getString("state");
                        if (!TextUtils.isEmpty(seq))
                        {
                            Event event = EventStore.getEvent(seq);
                            // The state must name a stored SSO event, which is then deleted. A
                            // repeated reply with the same state finds nothing and is not
                            // dispatched.
                            if (event != null && event.getType().equals(Event.Type.SSO)) {
                                type = Event.Type.SSO_RESULT;
                                EventStore.deleteEvent(seq);
                            }
                        }
                    }
                } else {
                    try {
                        // The command must match an enum constant name exactly. An unknown command
                        // is logged, and nothing is dispatched.
                        type = Event.Type.valueOf(command);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                }

                if (type != null)
                    this.dispatchEvent(type, intent);
            }
        }
    }

    /**
     * 事件分发
     *
     * @param type
     * @param intent
     */
    private void dispatchEvent(Event.Type type, Intent intent) {

        EventHandlerManager eventHandlerManager = EventHandlerManager
                .getInstance();

        Event event = EventBuilder.create(type, intent);
        eventHandlerManager.dispatchEvent(mContext, event);
    }

}
