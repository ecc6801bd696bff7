package com.galnotra.sdk;

/**
 * A manager created by ManagerFactory. invoke lets callers reach a module that is loaded by name
 * without linking to its class; a module that knows no such action returns null.
 */
public abstract class BaseModule extends LifecycleAdapter {

    public Object invoke(String action, Object... args) {
        return null;
    }
}
