/*
 * Adapts HttpClient calls to HttpEngine, first turning headers into a HashMap. get passes 0 and
 * every post passes 1 as HttpEngine's first argument. postJsonPairs and postBytesWithType build a
 * body or a header map and hand it to postBytes.
 */
package com.galnotra.sdk;

import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester implements HttpClient {

    @Override
    public String postJsonPairs(String url, List<Pair<String, String>> params) throws HttpRequestException {
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            try {
                // A later pair with the same key overwrites the earlier one. If a put throws, the
                // loop stops and the pairs built so far are still posted.
                for (Pair<String, String> param : params) {
                    jsonObject.put(param.first, param.second);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // getBytes uses the default charset, which is UTF-8 on Android; this matches the declared
        // content type.
        return postBytesWithType(url, jsonObject.toString().getBytes(), "application/json; charset=utf-8");
    }

    @Override
    public String get(String url, Map<String, String> headers) throws HttpRequestException {
        // headers may be null or any Map implementation; a non-HashMap is copied into a HashMap.
        return HttpEngine.request(0, url, toHashMap(headers), null);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> toHashMap(Map<String, String> headers) {
        // Subclasses such as LinkedHashMap also pass the instanceof test, so they are cast, not
        // copied.
        if (headers == null || headers instanceof HashMap) {
            return (HashMap<String, String>) headers;
        }
        return new HashMap<String, String>(headers);
    }

    @Override
    public String postBytesWithType(String url, byte[] bytes, String contentType) throws HttpRequestException {
        Map<String, String> headers = new HashMap<>();
        // A null or empty content type sends no Content-Type header.
        if (!TextUtils.isEmpty(contentType)) {
            headers.put("Content-Type", contentType);
        }

        return postBytes(url, bytes, headers);
    }

    @Override
    public byte[] postBytesForResponse(String url, byte[] bytes, Map<String, String> headers) throws HttpRequestException {
        return HttpEngine.requestResponse(1, url, toHashMap(headers), bytes, 1).body;
    }

    @Override
    public String postBytes(String url, byte[] bytes, Map<String, String> headers) throws HttpRequestException {
        return HttpEngine.request(1, url, toHashMap(headers), bytes);
    }

}
