/*
 * Keeps a process-wide registry that maps each Event.Type to one EventHandler and routes incoming
 * events to it. The single instance is created eagerly and reached through getInstance.
 */
package com.taobao.top.android.comm;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 事件处理管理者,该类用于分发UI层的消息事件，用户再设置handlerStore后，
 * 调用dispatchEvent分发对应的事件。
 * </p>
 */
public class EventHandlerManager {

    private static EventHandlerManager instance = new EventHandlerManager();

    private ConcurrentHashMap<Event.Type, EventHandler> handlerStore;

    private EventHandlerManager() {
        this.handlerStore = new ConcurrentHashMap<Event.Type, EventHandler>();
    }

    public static EventHandlerManager getInstance() {
        return instance;
    }

    public void registerEventHandler(Event.Type eventType, EventHandler handler) {
        if (eventType == null)
            throw new IllegalArgumentException("eventType must not null");

        if (handler == null)
            throw new IllegalArgumentException("handler must not null");
        
        // A later registration for the same type replaces the earlier handler, because the map
        // holds only one handler per type.
        this.handlerStore.put(eventType, handler);
    }

    /**
     * 分发事件至UI层。
     *
     * @param event
     */
    public void dispatchEvent(Context context, Event event) {
        // A null event, or a type with no registered handler, is dropped without error.
        if (event != null) {
            EventHandler eventHandler = handlerStore.get(event.getType());
            if (eventHandler != null) {
                eventHandler.handle(context, event);
            }
        }
    }

}
