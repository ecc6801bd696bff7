/*
 * Turns a server-sent event_list JSON config into an allow-list or block-list filter and mirrors
 * it into the "sp_filter_name" SharedPreferences. parse first wipes the stored prefs, then
 * collects non-empty event names and, per params key, its non-empty values, writes them back, and
 * picks the BlockEventFilter or AllowEventFilter subclass from is_block. For example
 * {"event_list":{"is_block":1,"events":["login",""],"params":{"pay":["amount"]}}} gives events
 * {login}, params {pay: {amount}} and a BlockEventFilter.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EventFilter {
    public HashSet<String> events;
    public HashMap<String, HashSet<String>> paramFilters;

    public EventFilter(HashSet<String> events, HashMap<String, HashSet<String>> paramFilters) {
        this.events = events;
        this.paramFilters = paramFilters;
    }

    public abstract boolean isParamAllowed(HashSet<String> paramArrays, String key);

    public abstract boolean isEventAllowed(String eventName);

    public static final EventFilter parse(Context context, JSONObject jsonObject) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("sp_filter_name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The clear is committed at once, so stored rules are erased even when the input is
            // null or has no event_list and null is returned.
            editor.clear().commit();

            if (jsonObject != null && jsonObject.has("event_list")) {
                JSONObject eventListObject = jsonObject.optJSONObject("event_list");
                // event_list present but not an object: the prefs stay cleared and no filter is
                // built.
                if (eventListObject == null) {
                    return null;
                }
                // Any value above 0 selects blocking; a missing or zero value falls back to the
                // allow filter.
                int is_block = eventListObject.optInt("is_block", 0);
                editor.putInt("is_block", is_block);

                HashSet<String> eventSet = new HashSet<String>();

                JSONArray eventJsonArray = eventListObject.optJSONArray("events");
                if (eventJsonArray != null && eventJsonArray.length() > 0) {
                    for (int i = 0, len = eventJsonArray.length(); i < len; ++i) {
                        String event = eventJsonArray.optString(i);
                        if (!TextUtils.isEmpty(event)) {
                            eventSet.add(event);
                        }
                    }
                }
                // An empty set is not stored, so the "events" key is simply absent.
                if (eventSet.size() > 0) {
                    editor.putStringSet("events", eventSet);
                }

                HashMap<String, HashSet<String>> paramMapSet = new HashMap<String, HashSet<String>>();
                JSONObject paramsObject = eventListObject.optJSONObject("params");
                if (paramsObject != null) {
                    Iterator<String> paramsIterator = paramsObject.keys();
                    while (paramsIterator.hasNext()) {
                        String paramKey = paramsIterator.next();
                        // Empty keys are skipped, and a key whose array yields no non-empty
                        // strings is dropped below.
                        if (TextUtils.isEmpty(paramKey)) {
                            continue;
                        }
                        HashSet<String> paramSet = new HashSet<String>();
                        JSONArray paramValuesArray = paramsObject.optJSONArray(paramKey);
                        if (paramValuesArray != null && paramValuesArray.length() > 0) {
                            for (int i = 0, len = paramValuesArray.length(); i < len; ++i) {
                                String event = paramValuesArray.optString(i);
                                if (!TextUtils.isEmpty(event)) {
                                    paramSet.add(event);
                                }
                            }
                        }
                        if (paramSet.size() > 0) {
                            paramMapSet.put(paramKey, paramSet);
                        }
                    }
                }
                if (paramMapSet.size() > 0) {
                    for (Map.Entry<String, HashSet<String>> entry : paramMapSet.entrySet()) {
                        // Each param key is stored as its own top-level preference, sharing the
                        // namespace with "events" and "is_block".
                        editor.putStringSet(entry.getKey(), entry.getValue());
                    }
                }

                // All the puts made since the clear are saved in this second commit.
                editor.commit();
                if (is_block > 0) {
                    return new BlockEventFilter(eventSet, paramMapSet);
                } else {
                    return new AllowEventFilter(eventSet, paramMapSet);
                }
            }
        } catch (Throwable throwable) {
        }
        // Reached when there is no event_list, or when anything above throws, e.g. a null context;
        // every exception is swallowed.
        return null;
    }
}
