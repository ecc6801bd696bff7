/*
 * Stand-in for Adjust's IMEI plugin (adjust-android-imei, not served by any registry): it keeps
 * whether the app asked for the IMEI to be read and prints the request, instead of adding the
 * device's IMEI to the Adjust SDK's packages.
 */
package com.adjust.sdk.imei;

public class AdjustImei {
    public static boolean readImei;

    public static void readImei() {
        readImei = true;
        System.out.println("[adjust-imei] read imei");
    }
}
