package com.galnotra.sdk;

/**
 * Manager 2: checks the version of the user agreement.
 */
public class EulaVersionChecker extends BaseModule {

    public void init() {
    }
}
