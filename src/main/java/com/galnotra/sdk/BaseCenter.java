/*
 * Caches one part per int type, built on first request; subclasses decide how each type is built,
 * and get, getModules and onDestroy lock the center, so concurrent gets of one type share one
 * part.
 */
package com.galnotra.sdk;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates its parts by type on first use and keeps them until onDestroy.
 */
public abstract class BaseCenter<T> implements Lifecycle {
    public final SparseArray<T> parts = new SparseArray<T>();

    public abstract T createManager(int type);

    public synchronized T get(int type) {
        T part = parts.get(type);
        if (part == null) {
            part = createManager(type);
            // A null from createManager is not cached, so that type is tried again on each get.
            if (part != null) {
                parts.put(type, part);
            }
        }
        return part;
    }

    public synchronized List<T> getModules() {
        List<T> modules = new ArrayList<T>();
        for (int i = 0; i < parts.size(); i++) {
            modules.add(parts.valueAt(i));
        }
        return modules;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public synchronized void onDestroy() {
        for (T part : getModules()) {
            if (part instanceof Lifecycle) {
                ((Lifecycle) part).onDestroy();
            }
        }
        // After the clear, a later get builds a new part.
        parts.clear();
    }
}
