/*
 * Implements each Reporter callback it overrides with an empty body, so creation hooks, event and
 * revenue reports, and pause, resume and register calls sent through this reporter have no effect
 * and keep no state.
 */
package com.galnotra.sdk.domestic.reporter;

import android.os.Bundle;

import com.galnotra.sdk.Reporter;

import java.util.Map;

public class GDTReporter extends Reporter {

    @Override
    public void onCreateInSdk() {
    }

    @Override
    public void onCreateInMain() {
    }

    @Override
    public void report(String eventCategory, String eventId, Map<String, String> eventMap) {
    }

    @Override
    public void reportPause(Bundle outBundle) {
    }

    @Override
    public void reportRegister() {
    }

    @Override
    public void reportResume(Bundle savedInstance) {
    }

    @Override
    public void reportWithRevenue(String eventCategory, String eventId, String eventType, double eventValue, Map<String, String> eventMap) {
    }
}
