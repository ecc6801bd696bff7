package com.galnotra.sdk;

/**
 * The statistics part of LifecycleComponents; it has no work of its own at create or destroy.
 */
public class StatsComponent extends LifecycleAdapter {
}
