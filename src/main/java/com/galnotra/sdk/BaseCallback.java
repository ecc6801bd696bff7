package com.galnotra.sdk;

import android.os.Handler;

/**
 * Observer of a WeakObserverList. Each notification is an Object[] whose slot 0 is the event id;
 * the rest reach onUpdate, which picks the ids it handles. The type is the group the observer was
 * registered in, and a handler moves the call onto its thread.
 */
public abstract class BaseCallback {
    public int type;

    public Handler handler;

    public void setType(int type) {
        this.type = type;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void update(WeakObserverList observable, Object data) {
        if (!(data instanceof Object[]) || ((Object[]) data).length == 0 || !(((Object[]) data)[0] instanceof Integer)) {
            return;
        }
        final Object[] payload = (Object[]) data;
        final int id = (Integer) payload[0];
        final Object[] args = new Object[payload.length - 1];
        System.arraycopy(payload, 1, args, 0, args.length);
        if (handler == null) {
            onUpdate(id, args);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUpdate(id, args);
            }
        });
    }

    public abstract void onUpdate(int id, Object[] args);
}
