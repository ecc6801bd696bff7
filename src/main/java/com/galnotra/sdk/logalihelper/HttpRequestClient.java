/*
 * Volley-based HTTP helper that SlsInitManager extends. All requests share one RequestQueue,
 * created lazily and bound to the application context, and each request uses a 5000 ms timeout
 * with up to 5 retries. getWithQuery encodes a map into the URL query with buildQuery, postJson
 * sends a map as a JSON body, and postJsonWithBearer sends an empty JSON body with an
 * Authorization header. Each reports back through HttpCallbackListener: initSuccess receives the
 * parsed JSON response and initFail is called on a Volley error.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpRequestClient {
    /**
     * Passed to DefaultRetryPolicy with multiplier 1.0, so every retry waits the same 5000 ms
     * rather than a growing timeout.
     */
    private int timeoutMs = 5000;
    private int retryCount = 5;
    /**
     * Static so every instance, including the SlsInitManager subclass, shares one queue.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so two first callers cannot create two queues. The application context is used
     * so the queue does not hold on to an Activity.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        return sharedQueue;
    }

    /**
     * Defaults: values unquoted and URL-encoded as UTF-8.
     */
    public static String buildQuery(HashMap<String, Object> hashMap) {
        return buildQuery(hashMap, false, true);
    }

    /**
     * Pairs follow HashMap iteration order, not insertion order. With encoding on, {"q":"a b",
     * "n":null} yields q=a+b&n or n&q=a+b, and with quoteValue the pair becomes q="a+b". A null
     * map gives null and an empty map an empty string.
     */
    public static String buildQuery(HashMap<String, Object> hashMap, boolean quoteValue, boolean encode) {
        if (hashMap == null)
            return null;
        Set<String> keys = hashMap.keySet();
        if (keys == null)
            return null;
        StringBuilder result = new StringBuilder();
        try {
            boolean isFirstLoop = true;
            for (String key : keys) {
                // HashMap allows one null key; it is skipped before any separator is written.
                if (key == null)
                    continue;
                if (isFirstLoop) {
                    isFirstLoop = false;
                } else {
                    result.append("&");
                }
                if (encode) {
                    try {
                        result.append(URLEncoder.encode(key, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    result.append(key);
                }
                Object rawValue = hashMap.get(key);
                String value = rawValue == null ? null : String.valueOf(rawValue);
                // A null value leaves the key without '=', e.g. a bare "n".
                if (value == null)
                    continue;
                result.append("=");
                if (quoteValue)
                    result.append("\"");
                if (encode) {
                    try {
                        result.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    result.append(value);
                }
                if (quoteValue)
                    result.append("\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public void getWithQuery(Context context, String url, HashMap<String, Object> requestBody, final HttpCallbackListener listener) {
        // A null map sends nothing and the listener is never called.
        if (requestBody == null) {
            return;
        }
        RequestQueue queue = getQueue(context);
        String queryString = buildQuery(requestBody);
        String requestUrl = url;
        if (!TextUtils.isEmpty(queryString)) {
            requestUrl = url + "?" + queryString;
        }
        // With a null body this Volley constructor issues a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject obj) {
                System.out.println(" === obj >>> " + obj.toString());
                try {
                    // Exceptions thrown by the listener are caught and printed, so they do not
                    // escape into Volley's response delivery.
                    if (listener != null)
                        listener.initSuccess(obj);
                } catch (Exception e) {
                    System.out.println(" === >>> " + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                if (listener != null) {
                    listener.initFail();
                }
            }
        });
        jsonObjectRequest.setTag("obj");
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(this.timeoutMs, this.retryCount, 1.0F));
        queue.add(jsonObjectRequest);
    }

    public void postJson(Context context, String url, HashMap<String, Object> requestBody, final HttpCallbackListener listener) {
        if (requestBody == null) {
            return;
        }
        RequestQueue queue = getQueue(context);
        JSONObject object = new JSONObject(requestBody);
        // Method 1 is Volley's POST; JSONObject(Map) turns the map into the request body.
        JsonObjectRequest request = new JsonObjectRequest(1, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // An "error" field in the response is only printed. The response still goes to
                    // initSuccess, so listeners must check for it themselves.
                    if (!TextUtils.isEmpty(response.optString("error"))){
                        System.out.println(" === err >>> " + response.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.initSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("=== init fail : " + error.getMessage());
                if (listener != null) {
                    listener.initFail();
                }
            }
        });
        request.setTag("obj");
        request.setRetryPolicy(new DefaultRetryPolicy(this.timeoutMs, this.retryCount, 1.0F));
        queue.add(request);
    }

    /**
     * The body is always an empty JSON object; only the token, sent as "Authorization: Bearer
     * <token>", carries data. A null token returns without sending.
     */
    public void postJsonWithBearer(Context context, String url, final String token, final HttpCallbackListener listener) {
        if (token == null) {
            return;
        }
        RequestQueue queue = getQueue(context);
        HashMap<String, Object> requestBody = new HashMap<String, Object>();
        JSONObject jsonObject = new JSONObject(requestBody);
        JsonObjectRequest jor = new JsonObjectRequest(1, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject obj) {
                try {
                    if (listener != null)
                        listener.initSuccess(obj);
                } catch (Exception e) {
                    System.out.println(" === >>> " + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("=== init fail : " + error.getMessage());
                if (listener != null) {
                    listener.initFail();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        jor.setTag("obj");
        jor.setRetryPolicy(new DefaultRetryPolicy(this.timeoutMs, this.retryCount, 1.0F));
        queue.add(jor);
    }
}
