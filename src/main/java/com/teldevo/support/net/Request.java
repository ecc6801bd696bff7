/*
 * Sends signed HTTP requests to the desk and turns each reply into a JSONObject, or null when
 * anything fails. get, post and uploadBitmap encode their body and pass it to send, which opens
 * the connection, writes the body, reads the reply or error stream and checks for an error field.
 * download also goes through open but streams raw bytes into the caller's stream. open stamps
 * every request with the app id, token, device id, timestamp and a signature, reading Support's
 * fields at the moment of the call.
 */
package com.teldevo.support.net;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.teldevo.support.BuildConfig;
import com.teldevo.support.Support;
import com.teldevo.support.fs.Cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The desk's HTTP API. Each request names the app, its token and the device, and is signed with
 * the app's secret key (HMAC-SHA256 of the time and the path). A request that fails, or that the
 * desk answers with an error, gives null.
 */
public class Request {

    private static final String TAG = "DaiKe";

    /**
     * Used as both the connect timeout and the read timeout, in milliseconds, with each applied on
     * its own.
     */
    private static final int TIMEOUT = 15000;

    private static final Request instance = new Request();

    public static Request getInstance() {
        return instance;
    }

    /**
     * The desk's address. While the SDK runs in debug, its dev host and port stand in for the
     * desk, as they do for the SDK's own gateway.
     */
    private static String endpoint() {
        if (SdkContext.getInstance().isDebug()) {
            // Uses the first host candidate and the gateway port from the SDK's debug settings.
            return "https://" + ActionNames.ApiEndpoints.getHostCandidates().get(0) + ":" + ActionNames.ApiEndpoints.getGatewayPort();
        }
        return BuildConfig.DAIKE_API_ENDPOINT_BASE;
    }

    public JSONObject get(String path, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Keys and values are form-encoded, so a map holding after=12 gives ?after=12. A
                // null key or value makes URLEncoder throw NullPointerException.
                query.append(query.length() == 0 ? "?" : "&").append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            }
        }
        // The query string is part of the path that open signs, because send passes this same
        // string on.
        return send("GET", path + query, null, null);
    }

    public JSONObject post(String path, JSONObject body) {
        // A null body throws NullPointerException here, before any request is made.
        return send("POST", path, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A multipart form of the values (an array as one JSON array) and the images, each a file
     * part under its key.
     */
    public JSONObject uploadBitmap(String path, Map<String, Object> data, Map<String, Uri> files) {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, Object> field : data.entrySet()) {
                // An Object[] value becomes a JSON array string, so {"a", "b"} is sent as
                // ["a","b"]; any other value is written with its toString.
                Object value = field.getValue() instanceof Object[] ? new JSONArray(field.getValue()) : field.getValue();
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                        + value + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, Uri> file : files.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                        + file.getKey() + "\"\r\nContent-Type: image/*\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // If openInputStream gives null, copy throws and the catch below returns null.
                try (InputStream in = Support.getContext().getContentResolver().openInputStream(file.getValue())) {
                    copy(in, body);
                }
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing boundary ends with two dashes. The whole body is built in memory before
            // it is sent, so each image costs its full size in RAM.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "upload " + path, e);
            return null;
        }
        return send("POST", path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /** Downloads the URL into the stream, which is closed after. */
    public boolean download(String url, OutputStream os) {
        try {
            // Signed over the URL's path alone, without its query.
            HttpURLConnection connection = open("GET", new URL(url), new URL(url).getPath());
            try {
                // Only 200 counts as success; any other code, such as 206 or 404, gives false.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                try (InputStream in = connection.getInputStream()) {
                    copy(in, os);
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "download " + url, e);
            return false;
        } finally {
            // The caller's stream is closed on every path, failure included, so a failed download
            // leaves a closed and possibly truncated file.
            try {
                os.close();
            } catch (IOException ignored) {
            }
        }
    }

    private JSONObject send(String method, String path, String contentType, byte[] body) {
        try {
            HttpURLConnection connection = open(method, new URL(endpoint() + path), path);
            try {
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int code = connection.getResponseCode();
                // Codes of 400 and above carry their body on the error stream. getErrorStream may
                // give null, which leaves the text empty.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        copy(stream, text);
                    }
                }
                // An empty or non-JSON reply throws JSONException here, and the outer catch turns
                // it into null.
                JSONObject reply = new JSONObject(text.toString("UTF-8"));
                // A reply under 400 that still has an error field also counts as a failure.
                if (code >= 400 || reply.has("error")) {
                    Log.w(TAG, method + " " + path + ": " + code + " " + reply.optJSONObject("error"));
                    return null;
                }
                return reply;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, method + " " + path, e);
            return null;
        }
    }

    private static HttpURLConnection open(String method, URL url, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // Seconds since the epoch. The same string T goes into the timestamp header and starts the
        // signed text.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        connection.setRequestProperty("X-Daike-App-Id", Support.appId);
        connection.setRequestProperty("X-Daike-Token", Support.token);
        connection.setRequestProperty("X-Daike-Device", deviceId());
        connection.setRequestProperty("X-Daike-Timestamp", time);
        // Signs T followed directly by the path, with no separator, so T with the path
        // /api/metrics signs the text T/api/metrics.
        connection.setRequestProperty("X-Daike-Signature", sign(time + path));
        if (!TextUtils.isEmpty(Support.language)) {
            connection.setRequestProperty("Accept-Language", Support.language);
        }
        return connection;
    }

    /** The device's unique id, or an id of this install's own while the device has none. */
    private static String deviceId() {
        // Uses Support.userId when it is set; otherwise a random UUID stored in Cache under
        // install_id, so the id stays the same across launches for as long as the cache
        // preferences keep it.
        if (!TextUtils.isEmpty(Support.userId)) {
            return Support.userId;
        }
        Cache cache = Cache.getInstance();
        String id = cache.get("install_id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            cache.put("install_id", id);
        }
        return id;
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(String.valueOf(Support.secretKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two lowercase hex digits, so the 32-byte MAC always gives 64
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Stops when read returns -1, or 0, which a blocking stream does not return for a
        // non-empty buffer.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
