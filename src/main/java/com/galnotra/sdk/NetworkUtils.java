/*
 * Sorts the device's current connection into a small integer code and maps that code to a readable
 * name. getNetworkType checks whether any network is connected, prefers Wi-Fi, and otherwise asks
 * the telephony service for the radio type; getNetworkTypeName only translates the code.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static final String TAG = "id";

    /**
     * Codes: 0 for unknown or error, 1 for no connection, 2 for 2G, 3 for 3G, 4 for LTE, 5 for
     * Wi-Fi. A null context gives 0, and so does any exception thrown while querying the system
     * services, which is logged.
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return 0;
        } else {
            try {
                ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
                boolean connected = false;
                // A single connected entry is enough to count the device as connected.
                NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
                if (networkInfos != null) {
                    int length = networkInfos.length;
                    for(int i = 0; i < length; ++i) {
                        NetworkInfo info = networkInfos[i];
                        if (info.isConnected()) {
                            connected = true;
                        }
                    }
                }

                if (!connected) {
                    return 1;
                } else {
                    // Wi-Fi wins over cellular when both are connected.
                    NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiInfo.isConnected()) {
                        return 5;
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager)context.getApplicationContext().getSystemService("phone");
                        // Radio types with no case below, such as newer generations, fall to
                        // default and return 0 even though a connection exists.
                        int type = telephonyManager.getNetworkType();
                        switch(type) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_GSM:
                                return 2;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return 3;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return 4;
                            default:
                                return 0;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logErrorIfEnabled(NetworkUtils.TAG, "isConnected exception:" + e.toString());
                return 0;
            }
        }
    }

    /**
     * A code with no case, including 0, keeps the default "unknown"; for example, a Wi-Fi
     * connection gives code 5 and the name "wifi".
     */
    public static String getNetworkTypeName(Context context) {
        int nettype = getNetworkType(context);
        String ret = "unknown";
        switch(nettype) {
            case 1:
                ret = "disconnect";
                break;
            case 2:
                ret = "2G";
                break;
            case 3:
                ret = "3G";
                break;
            case 4:
                ret = "4G";
                break;
            case 5:
                ret = "wifi";
        }

        return ret;
    }
}
