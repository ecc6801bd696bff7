/*
 * Holds stored log records (id, type, timestamp and JSON text) and turns a batch of them into one
 * JSON payload. Builder collects items into a synchronized list. buildObject and
 * buildLLHReportObject write the caller's extra parameters first, then fixed device and app fields
 * from Info, then a "content" array with each distinct item text parsed as a JSON object. Fields
 * that need a Context are added only while the weakly held Context is still alive, and getIds
 * returns the ids of the batched items.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.logalihelper.utils.Info;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：log 存储的基本类
 */

public class LogItem {
    /**
     * id and type have no setters, so only the timestamp and text can change after construction.
     */
    private long id = 0;
    private int type = 0;
    private long timeStamp = 0;
    private String text = null;

    public LogItem(long id, int type, long timeStamp, String text) {
        this.id = id;
        this.type = type;
        this.timeStamp = timeStamp;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    public static class Builder {
        /**
         * Synchronized so that items can be appended from several threads. The build loops iterate
         * a copy from getLogItemList, while getIds walks this list directly.
         */
        private final List<LogItem> mItemList = Collections.synchronizedList(new ArrayList<>());
        /**
         * Weak, so a Builder that is kept around does not hold the Context alive. Once the Context
         * is collected, the context-dependent fields are left out.
         */
        private WeakReference<Context> mContextRef = null;

        public Builder(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        public Builder append(LogItem item) {
            // Null items are ignored here. Duplicate items are kept and only collapsed when the
            // JSON is built.
            if (item != null) {
                mItemList.add(item);
            }

            return this;
        }

        public Builder appendAll(List<LogItem> list) {
            // Null elements inside the list are still added; the build loops skip them later.
            if (list == null || list.isEmpty()) return this;
            mItemList.addAll(list);
            return this;
        }

        /**
         * Returns a new list, so the build loops iterate a snapshot that later appends cannot
         * change.
         */
        public List<LogItem> getLogItemList() {
            // Make a copy
            return new ArrayList<>(mItemList);
        }

        /**
         * Returns null for an empty builder, because buildObject does.
         */
        public String buildString(Map<String, String> extraParams) {
            JSONObject object = buildObject(extraParams);
            if (object != null) {
                return object.toString();
            }
            return null;
        }
        /**
         * 拼接自定义基本参数
         *
         * @param extraParams
         * @return
         */
        public JSONObject buildObject(Map<String, String> extraParams) {
            // An empty builder yields null rather than an object with an empty content array.
            if (mItemList.isEmpty()) return null;

            JSONObject object = new JSONObject();
            try {
                // Extra parameters are written first, so a key that matches a fixed field below,
                // such as os_type, is overwritten by the fixed value.
                if (extraParams != null && !extraParams.isEmpty()) {
                    Set<String> keySet = extraParams.keySet();
                    for (String key : keySet) {
                        object.put(key, extraParams.get(key));
                    }
                }

                // idfa, real_idfa and idfv are always sent as empty strings.
                object.put("version", 1); // 日志版本号
                object.put("os_type", "android");
                object.put("os_version", Info.getOSVersion());
                object.put("device_model", Info.getDeviceModel());
                object.put("idfa", "");
                object.put("real_idfa", "");
                object.put("idfv", "");

                // get() returns null once the Context is collected. In that case the package,
                // version, id, language and cpu fields are omitted.
                Context context = (mContextRef == null ? null : mContextRef.get());
                if (context != null) {
                    object.put("package_name", context.getPackageName());
                    object.put("app_version", Info.getVersionName(context));
                    object.put("sdk_version", "1");
                    // The version code is concatenated into a string, unlike the numeric version
                    // field.
                    object.put("app_vercode", "" + Info.getVersionCode(context));
                    object.put("android_id", Info.getAndroidId(context));
                    object.put("google_aid", Info.getGoogleAdId(context));
                    object.put("imei", Info.getDeviceId(context));
                    object.put("lang", Info.getLocalLanguage(context));
                    object.put("cpu", Info.getCPUModel());
                }

                JSONArray contentArrayJO = new JSONArray();
                // Deduplicates by exact text: two items with identical JSON text appear once, but
                // texts that differ only in whitespace both appear.
                Set<String> textSet = new HashSet<>();
                for (LogItem item : getLogItemList()) {
                    if (item == null) continue;
                    String text = item.getText();
                    // Empty texts are skipped. A text that is not a JSON object throws
                    // JSONException, which is printed, and that text is left out without stopping
                    // the loop. Only successfully parsed texts are added to the set.
                    if (TextUtils.isEmpty(text) || textSet.contains(text)) continue;
                    try {
                        contentArrayJO.put(new JSONObject(text));
                        textSet.add(text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                object.put("content", contentArrayJO);
            } catch (Exception e) {
                // Any other failure is printed, and the partly filled object is still returned
                // rather than null.
                e.printStackTrace();
            }

            return object;
        }
        /**
         * 拼接自定义基本参数
         *
         * @param extraParams
         * @return
         */
        public JSONObject buildLLHReportObject(Map<String, String> extraParams) {
            // Follows the same flow as buildObject. It omits version, real_idfa and app_vercode,
            // and adds brand, imsi, mac address, device type and carrier. Repeated puts of cpu and
            // lang replace the earlier value, so each key appears once.
            if (mItemList.isEmpty()) return null;

            JSONObject object = new JSONObject();
            try {
                if (extraParams != null && !extraParams.isEmpty()) {
                    Set<String> keySet = extraParams.keySet();
                    for (String key : keySet) {
                        object.put(key, extraParams.get(key));
                    }
                }

                object.put("device_brand", Info.getDeviceBrand());
                object.put("os_type", "android");
                object.put("os_version", Info.getOSVersion());
                object.put("device_model", Info.getDeviceModel());
                object.put("idfa", "");
                object.put("idfv", "");
                object.put("cpu", Info.getCPUModel());

                Context context = (mContextRef == null ? null : mContextRef.get());
                if (context != null) {
                    object.put("package_name", context.getPackageName());
                    object.put("app_version", Info.getVersionName(context));
                    object.put("sdk_version", "1");
                    object.put("android_id", Info.getAndroidId(context));
                    object.put("google_aid", Info.getGoogleAdId(context));
                    object.put("imei", Info.getDeviceId(context));
                    object.put("imsi", Info.getIMSI(context));
                    object.put("lang", Info.getLocalLanguage(context));
                    object.put("cpu", Info.getCPUModel());
                    object.put("mac_address",Info.getMacAddress(context));
                    object.put("lang", Info.getLocalLanguage(context));
                    object.put("device_type", Info.getDeviceType(context));
                    object.put("device_carrier", Info.getDeviceCarrier(context));
                    object.put("cpu", Info.getCPUModel());
                }

                JSONArray contentArrayJO = new JSONArray();
                Set<String> textSet = new HashSet<>();
                for (LogItem item : getLogItemList()) {
                    if (item == null) continue;
                    String text = item.getText();
                    if (TextUtils.isEmpty(text) || textSet.contains(text)) continue;
                    try {
                        contentArrayJO.put(new JSONObject(text));
                        textSet.add(text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                object.put("content", contentArrayJO);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return object;
        }

        /**
         * Returns null for an empty builder. Because the ids go into a set, items that share an id
         * are counted once.
         */
        public Set<Long> getIds() {
            if (mItemList.isEmpty()) return null;

            Set<Long> idSet = new HashSet<>();
            for (LogItem item : mItemList) {
                if (item != null) {
                    idSet.add(item.getId());
                }
            }
            return idSet;
        }
    }

}
