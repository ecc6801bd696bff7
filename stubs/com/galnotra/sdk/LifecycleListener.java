/*
 * Stand-in for the QQ Connect SDK's UI listener (not served by any registry; the callers import it
 * under this name from this package): the QQ SDK answers a login, share or user-info request
 * through exactly one of these methods. Errors come in the UiError shape, which is ConfigEntry
 * (code, name = message, value = detail).
 */
package com.galnotra.sdk;

public interface LifecycleListener {

    void onComplete(Object response);

    void onError(ConfigEntry error);

    void onCancel();
}
