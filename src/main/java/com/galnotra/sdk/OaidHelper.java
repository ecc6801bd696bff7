/*
 * Obtains a device advertising identifier and caches it in a static field and in KeyValueStore
 * under "ks_oaid". It then hands the value to the one registered callback. fetchOaid starts two
 * lookups side by side. One is a background thread that picks a fetcher from Build.MANUFACTURER;
 * the other is OaidFetcher.fetch. Each lookup stores its own result and notifies the callback, so
 * the callback can fire more than once. resolveOaid answers from memory first, then from the
 * store, and only then starts a fetch, returning whatever is cached at that moment.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class OaidHelper {
    public static String oaid = "";
    public static OaidCallback callback;
    public static volatile boolean oaidLoading = false;

    public static String setOaid(String oa) {
        return oaid = oa;
    }

    public static void preloadOaid(final Context context) {
        // The flag is set before the thread starts and cleared when it finishes, so calls made in
        // between start no second thread.
        if (!oaidLoading) {
            oaidLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long begintime = System.currentTimeMillis();
                    // The value is upper-cased so that matching against the case labels ignores
                    // case.
                    String manufacturer = Build.MANUFACTURER.toUpperCase();
                    switch (manufacturer) {
                        case "HUAWEI":
                            setOaid(new HuaweiOaidFetcher(context).getOaid());
                            break;
                        case "XIAOMI":
                        case "BLACKSHARK":
                            setOaid(new XiaomiOaidFetcher(context).getOaid());
                            break;
                        case "OPPO":
                        case "ONEPLUS":
                            setOaid(new OppoOaidFetcher(context).getOaid());
                            break;
                        case "VIVO":
                            setOaid(new VivoOaidFetcher(context).getOaid());
                            break;
                        case "LENOVO":
                        case "MOTOLORA":
                            setOaid(new LenovoOaidFetcher(context).getOaid());
                            break;
                        case "MEIZU":
                            setOaid(new MeizuOaidFetcher(context).getOaid());
                            break;
                        case "NUBIA":
                            setOaid(new NubiaOaidFetcher(context).getOaid());
                            break;
                        case "SAMSUNG":
                            setOaid(new SamsungOaidFetcher(context).getOaid());
                            break;
                        case "ASUS":
                            setOaid(new AsusOaidFetcher(context).getOaid());
                            break;
                        case "ZTE":
                        case "FERRMEOS":
                        case "SSUI":
                            setOaid(new GenericOaidFetcher(context).getOaid());
                            break;
                        default:
                            // For any other manufacturer, two system-property checks decide. If
                            // neither matches, oaid keeps its earlier value, and that value is
                            // still stored and passed to the callback below.
                            if (isFreemeOsDevice() || isSsuiDevice()) {
                                setOaid(new GenericOaidFetcher(context).getOaid());
                            }
                            break;
                    }
                    long endtime = System.currentTimeMillis();
                    DebugLog.logDebugIfEnabled("OAIDHelper", "time:" + (endtime - begintime));
                    DebugLog.logDebugIfEnabled("OAIDHelper", "manufacturer:" + manufacturer + "--" + "OAID:" + getOaid());
                    // The flag is cleared before storing and notifying, so a new preload can start
                    // while the callback is still running.
                    setLoading(false);
                    KeyValueStore.putString(context, "ks_oaid", getOaid());
                    notifyOaidReady();
                }
            }).start();
        }
    }

    public static void init(Context context, OaidCallback oaidCallback) {
        callback = oaidCallback;
        // A cached identifier is delivered at once. Otherwise delivery waits until a fetch
        // finishes.
        if (!TextUtils.isEmpty(oaid)) {
            notifyCallback();
        } else {
            fetchOaid(context);
        }
    }

    public static void fetchOaid(final Context context) {
        if (!TextCheck.isEmpty(oaid)) {
            return;
        }
        if (context == null) {
            return;
        }
        preloadOaid(context);
        // This runs alongside the preload thread. Whichever lookup finishes last leaves its value
        // in oaid and in the store.
        OaidFetcher.fetch(context, new OaidCallback() {
            @Override
            public void onResult(String loid) {
                setOaid(loid);
                KeyValueStore.putString(context, "ks_oaid", getOaid());
                notifyOaidReady();
            }
        });
    }

    public static boolean isFreemeOs() {
        String freemeOs = getSystemProperty("ro.build.freeme.label");
        // getSystemProperty returns "unknown" for an unset property, and that fails the
        // comparison, so an unset label gives false.
        return !TextUtils.isEmpty(freemeOs) && freemeOs.equalsIgnoreCase("FREEMEOS");
    }

    public static boolean setLoading(boolean laod) {
        return oaidLoading = laod;
    }

    public static boolean isSsui() {
        String ssui = getSystemProperty("ro.ssui.product");
        // Any value other than the "unknown" default counts as a match. A reflection failure gives
        // null, which also gives false.
        return !TextUtils.isEmpty(ssui) && !ssui.equalsIgnoreCase("unknown");
    }

    //公开方法
    public static String resolveOaid(Context context) {
        if (!TextCheck.isEmpty(oaid)) {
            return oaid;
        }
        // A stored empty value falls through to a fetch. The method then returns the current value
        // at once, which may still be empty while the fetch runs in the background.
        oaid = KeyValueStore.getString(context, "ks_oaid");
        if (!TextCheck.isEmpty(oaid)) {
            return oaid;
        } else {
            fetchOaid(context);
        }
        return oaid;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void notifyOaidReady() {
        notifyCallback();
    }

    public static String getSystemProperty(String key) {
        if (key == null) {
            return null;
        }
        Object value = null;
        try {
            // SystemProperties is reached by reflection. Its get method is static, so the receiver
            // passed to invoke is ignored. Any failure leaves value null.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getterMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
            value = getterMethod.invoke(systemPropertiesClass, key, "unknown");
        } catch (Exception e) {
        }
        return (String) value;
    }

    public static void notifyCallback() {
        try {
            if (callback != null) {
                // The callback runs on whichever thread delivers the value: the caller of init,
                // the preload thread, or the thread OaidFetcher reports on. Exceptions it throws
                // are caught here.
                callback.onResult(oaid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the callback stops later notifications. It does not stop fetches already running,
     * and they still update the cache.
     */
    public static void clearCallback() {
        callback = null;
    }

    public static boolean isFreemeOsDevice() {
        return isFreemeOs();
    }

    public static boolean isSsuiDevice() {
        return isSsui();
    }
}
