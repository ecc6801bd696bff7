/*
 * Sends each event to every registered EventListener, and itself acts as one process-wide listener
 * obtained through getInstance. Listeners live in a copy-on-write set, so adding or removing one
 * during delivery leaves the current loop untouched, because that loop walks the snapshot taken
 * when iteration began. A duplicate add is ignored by the set. Delivery runs synchronously on the
 * caller's thread in insertion order, and an exception thrown by one listener stops delivery to
 * the ones after it.
 */
package com.galnotra.sdk;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class EventDispatcher implements EventListener {
    public static volatile EventDispatcher instance;
    public final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Double-checked locking; the field is volatile, so other threads see a fully built instance
     * once it is published.
     */
    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void onEvent(long timeStamp, String event) {
        Iterator<EventListener> iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            EventListener listener = iterator.next();
            listener.onEvent(timeStamp, event);
        }
    }

    @Override
    public void onEventWithData(long timeStamp, String event, JSONObject eventData) {
        Iterator<EventListener> iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            EventListener listener = iterator.next();
            listener.onEventWithData(timeStamp, event, eventData);
        }
    }

    public void addListener(EventListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void onEventTracked(long timeStamp, String event, JSONObject eventData) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            EventListener listener = (EventListener) iterator.next();
            listener.onEventTracked(timeStamp, event, eventData);
        }
    }

    public void removeListener(EventListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }
}
