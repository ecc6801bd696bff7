package com.galnotra.sdk;

/**
 * Manager 15: queries the device score off the calling thread; the result is broadcast.
 */
public class DeviceManager extends BaseModule {

    public void start() {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DeviceScoreManager.getInstance().queryDeviceScore(SdkContext.getInstance().getHttpsEngine());
            }
        });
    }
}
