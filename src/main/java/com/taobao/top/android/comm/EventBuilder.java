/*
 * Turns a resolved Event.Type and the Intent that carried it into an Event. Extras are copied into
 * fields or the context map, and for SSO and SSO_RESULT the raw URI query or fragment is added.
 */
package com.taobao.top.android.comm;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 根据所传Intent参数，输出Event，内包含遍历Intent Extra信息
 *
 */
public class EventBuilder {

    //获得具体的Event
    public static Event create(Event.Type eventType, Intent intent) {

        Event event = new Event();
        event.setType(eventType);

        // The map is attached before extractContext runs because extraction writes into
        // event.getContext().
        Map<String, String> context = new HashMap<String, String>();
        event.setContext(context);

        extractContext(intent, event);

        switch (eventType) {
            case SSO: {
                // login event时，添加回调数据
                String queryStr = intent.getData().getQuery();
                context.put(Event.KEY_SSO_QUERY, queryStr);
                break;
            }
            case SSO_RESULT: {
                // login event时，添加回调数据
                String fragment = intent.getData().getFragment();
                context.put(Event.KEY_SSO_FRAGMENT, fragment);
                break;
            }
            default:
                break;
        }

        return event;
    }

    //将Intent Extra复制到Event，保留字段单独赋值
    private static void extractContext(Intent intent, Event event) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Map<String, String> context = event.getContext();
            for (String key : keys) {
                // Non-string extras are converted to text, so an int 5 becomes "5".
                String value = String.valueOf(bundle.get(key));
                if (Event.COMMAND.equals(key)) {
                    continue;
                } else if (Event.SEQUENCE.equals(key)) {
                    event.setSequence(value);
                    continue;
                } else if (Event.SOURCE_APP_KEY.equals(key)) {
                    event.setSourceAppKey(value);
                    continue;
                } else if (Event.SOURCE_CALLBACK_URL.equals(key)) {
                    event.setSourceCallbackURL(value);
                    continue;
                }
                context.put(key, value);
            }

        }

    }

}
