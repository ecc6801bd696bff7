/*
 * Strips a fixed list of device identifier parameters from every entry in a DeviceIdStore, and is
 * meant to run as a Runnable, for example on a worker thread.
 */
package com.galnotra.sdk;

public class DeviceIdScrubber implements Runnable {
    public final DeviceIdStore source;
    /**
     * Each name is passed to removeParam once per entry, so a name added here is removed from all
     * entries on the next run.
     */
    private final String[] DEFAULT_RESTRICTED_PARAMS = {"openudid", "clientudid", "serial_number", "sim_serial_number", "udid", "device_id"};

    public DeviceIdScrubber(DeviceIdStore deviceIdStore) {
        this.source = deviceIdStore;
    }

    @Override
    public void run() {
        try {
            for(int i = 0; i < this.source.entries.size(); i++) {
                for(String s : DEFAULT_RESTRICTED_PARAMS) {
                    try {
                        this.source.removeParam(this.source.entries.get(i), s);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e) {

        }
    }
}
