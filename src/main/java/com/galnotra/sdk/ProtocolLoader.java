/*
 * A worker thread that reads the terms URL from config, downloads that page over HTTP in run, then
 * posts the text back to ProtocolActivity on its UI thread. Between the download and the UI update
 * the screen is reached only through the weak reference, which is checked again before the view is
 * touched.
 */
package com.galnotra.sdk;

import android.text.Html;
import android.widget.TextView;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.activity.ProtocolActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the text of the terms of service (the page at the game's lilith_sdk_protocol_terms_url)
 * off the main thread and shows it in ProtocolActivity's content view. A page that cannot be
 * loaded leaves the view as it was.
 */
public class ProtocolLoader extends Thread {
    public static final String TAG = "ProtocolLoader";

    /**
     * Read again on the UI thread before the view is changed, so a screen that was collected by
     * then is skipped.
     */
    public final WeakReference<ProtocolActivity> activityRef;

    public ProtocolLoader(ProtocolActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        ProtocolActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // The configured terms URL if one is set, otherwise the URL_TERMS constant.
        String url = AppUtils.getConfigValue(activity, ActionNames.ConfigKeys.PROTOCOL_TERMS_URL,
                ActionNames.ApiEndpoints.URL_TERMS);
        final String page = load(url);
        // null stands for both a non-200 reply and an I/O error; in either case nothing is posted.
        if (page == null) {
            return;
        }
        // Views may only be changed on the UI thread, while this thread does the network work.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProtocolActivity current = activityRef.get();
                // The screen may have been closed while the page was downloading.
                if (current == null || current.isFinishing()) {
                    return;
                }
                TextView content = ProtocolActivity.getProtocolContent(current);
                if (content != null) {
                    // The body is parsed as HTML and shown as styled text rather than raw markup.
                    content.setText(Html.fromHtml(page));
                }
            }
        });
    }

    /**
     * Returns the body decoded as UTF-8, or null on a non-200 status or any IOException. Each
     * timeout is 10000 ms, so a silent host fails after about 10 s of connecting or 10 s without
     * data.
     */
    private String load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies 4096 bytes at most per read until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            LLog.w(TAG, "load:", e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null return for a non-200 status.
                connection.disconnect();
            }
        }
    }
}
