package com.galnotra.sdk.logalihelper.base;

/**
 * Told the result of each diagnose log send.
 */
public interface AliLogerInteriorCallBack {

    void onSuccess();

    void onFailure();
}
