/*
 * One receiver of comm events, given a Context to act with.
 */
package com.taobao.top.android.comm;

import android.content.Context;

/**
 * 处理EventHandlerManager分发的事件
 */
public interface EventHandler {

    public void handle(Context context, Event event);
}
