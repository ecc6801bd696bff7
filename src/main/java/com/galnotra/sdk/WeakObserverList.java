/*
 * Holds observers through weak references, so registration alone does not keep an observer alive.
 * Adding, removing and lookups lock on the list. notifyObservers copies the live observers under
 * the lock and calls update outside it, so observers may change the list during a notification
 * without affecting the current round. Cleared references stay in the list until removed or
 * cleared, so countObservers includes them.
 */
package com.galnotra.sdk;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WeakObserverList<T extends BaseCallback> {
    public List<WeakReference<T>> observers = new ArrayList<WeakReference<T>>();

    /* return observer count */
    public int countObservers() {
        return observers.size();
    }

    /* add observer with type 0 */
    public void addObserver(T observer) {
        addObserverWithType(observer, 0);
    }

    /**
     * Duplicates are detected by identity and not added twice. Re-adding an observer still updates
     * its flag.
     */
    public void addObserverWithType(T observer, int flag) {
        if (observer == null) throw new NullPointerException("observer == null");
        synchronized (this) {
            observer.setType(flag);
            // hasObserver is synchronized on this same object. Java locks are reentrant, so
            // calling it here does not block.
            if (hasObserver(observer) == false)
                observers.add(new WeakReference<T>(observer));
        }
    }

    public void addObserverWithHandler(T observer, Handler h) {
        if (observer == null) throw new NullPointerException("observer == null");
        synchronized (this) {
            // The handler is set before the duplicate check, so calling this again on a registered
            // observer only replaces its handler.
            observer.setHandler(h);
            if (hasObserver(observer) == false)
                observers.add(new WeakReference<T>(observer));
        }
    }

    public void notifyObservers(Object data) {
        List<T> list = new ArrayList<T>();

        synchronized (this) {
            copyAliveObservers(list, observers);
        }

        // Each update gets this list as its source. An observer removed after the copy may still
        // get this one notification.
        for (T observer : list)
            observer.update(this, data);
    }

    public synchronized void clearObservers() {
        observers.clear();
    }

    public synchronized boolean hasObserver(T observer) {
        if (null == observer) return false;
        for (WeakReference<T> ref : observers) {
            if (null != ref && ref.get() == observer)
                return true;
        }
        return false;
    }

    public synchronized void removeObserver(T observer) {
        if (null == observer) return;
        for (int n = 0; n < observers.size(); ++n) {
            WeakReference<T> ref = observers.get(n);
            // After a removal, n is decremented so the element that shifted into this index is
            // checked too, and consecutive matches are all removed.
            if (null != ref && ref.get() == observer) {
                observers.remove(n);
                --n;
            }
        }
    }

    private void copyAliveObservers(List<T> dest, List<WeakReference<T>> src) {
        if (null == dest || null == src)
            return;

        for (WeakReference<T> ref : src) {
            if (null != ref) {
                T ob = ref.get();
                if (null != ob)
                    dest.add(ob);
            }
        }
    }
}
