package com.galnotra.sdk;

/**
 * Created with the SDK process; it holds no vouchers until a user logs in.
 */
public class PullGameVoucher extends LifecycleAdapter {
}
