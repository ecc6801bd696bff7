/*
 * Stand-in for the Tencent captcha SDK (not served by any registry): a plain dialog whose
 * "verify" button passes the check with a fresh ticket and whose "cancel" answers ret -1001, the
 * two answers that the captcha service gives.
 */
package com.tencent.captchasdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class TCaptchaDialog extends AlertDialog {

    public TCaptchaDialog(Context context, String appId, final TCaptchaVerifyListener listener, String param) {
        super(context);
        setMessage("captcha " + appId);
        setButton(BUTTON_POSITIVE, "verify", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(listener, 0);
            }
        });
        setButton(BUTTON_NEGATIVE, "cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(listener, -1001);
            }
        });
    }

    private static void answer(TCaptchaVerifyListener listener, int ret) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", ret);
            if (ret == 0) {
                result.put("ticket", UUID.randomUUID().toString());
                result.put("randstr", UUID.randomUUID().toString().substring(0, 8));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onVerifyCallback(result);
    }
}
