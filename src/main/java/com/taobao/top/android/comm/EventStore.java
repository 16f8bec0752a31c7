/*
 * Keeps pending events in a static concurrent map under random keys, so a later callback can find
 * them again. Entries stay until deleteEvent removes them.
 */
package com.taobao.top.android.comm;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EventStore {
    
    
    private static final ConcurrentHashMap<String, Event> STORE = new ConcurrentHashMap<String, Event>();
    
    public static String saveEvent(Event event) {
        
        if (event == null)
            throw new IllegalArgumentException("event must not null.");
        
        // Each dash in the UUID string becomes a NUL character, so the key keeps its 36
        // characters.
        String seq = UUID.randomUUID().toString().replace('-', '\0');
        STORE.put(seq, event);
        
        return seq;
    }
    
    public static Event getEvent(String seq) {
        return STORE.get(seq);
    }
    
    public static void deleteEvent(String seq) {
        STORE.remove(seq);
    }
}
