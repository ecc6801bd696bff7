/*
 * Stand-in for the QQ Connect SDK's UserInfo request (not served by any registry; the callers
 * import it under this name from this package): it asks QQ's open API for the signed-in account's
 * simple profile (GET https://graph.qq.com/user/get_simple_userinfo with access_token,
 * oauth_consumer_key and openid) on a background thread and answers on the main thread: the
 * profile JSON (nickname, ...) when its "ret" is 0, else an error (also when QQ's server cannot be
 * reached).
 */
package com.galnotra.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class QQUserInfoRequest {
    public static final String USER_INFO_URL = "https://graph.qq.com/user/get_simple_userinfo";

    public final Context context;
    public final QQApi.QQToken token;

    public QQUserInfoRequest(Context context, QQApi.QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void getUserInfo(final LifecycleListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject profile = null;
                ConfigEntry error = null;
                try {
                    profile = fetch();
                    if (profile.optInt("ret", -1) != 0) {
                        error = new ConfigEntry(profile.optInt("ret", -1), profile.optString("msg"), profile.toString());
                    }
                } catch (Exception e) {
                    error = new ConfigEntry(-2, "QQ's server cannot be reached", String.valueOf(e));
                }
                final JSONObject answer = profile;
                final ConfigEntry failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (failure != null) {
                            listener.onError(failure);
                        } else {
                            listener.onComplete(answer);
                        }
                    }
                });
            }
        }, "qq-user-info").start();
    }

    private JSONObject fetch() throws Exception {
        String url = Uri.parse(USER_INFO_URL).buildUpon()
                .appendQueryParameter("access_token", token == null ? "" : token.accessToken)
                .appendQueryParameter("oauth_consumer_key", token == null ? "" : token.appId)
                .appendQueryParameter("openid", token == null ? "" : token.openId)
                .build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
