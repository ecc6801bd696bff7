package com.galnotra.sdk;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Extra functions the game calls by name through LilithSDK.callFunction.
 */
public class LilithExtFunction {

    /**
     * Opens the QQ group of "group_key" in the QQ app; false when there is no key or no app.
     */
    public static boolean joinQQGroup(Map<String, String> params) {
        String key = params == null ? null : params.get("group_key");
        if (TextUtils.isEmpty(key) || LilithSDK.getInstance().getContext() == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            LilithSDK.getInstance().getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
