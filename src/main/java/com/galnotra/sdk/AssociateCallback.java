package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears AccountQuery's results (events 5 and 60: [ok, code, params, json, bundle]). A success
 * also carries the phone number ("mobile") and the email address ("email") that the reply names,
 * or null where it names none.
 */
public abstract class AssociateCallback extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if ((id != 5 && id != 60) || args.length < 4) {
            return;
        }
        if ((Boolean) args[0]) {
            JSONObject json = (JSONObject) args[3];
            String mobile = json == null ? null : json.optString("mobile", null);
            String email = json == null ? null : json.optString("email", null);
            onAssociateSucceeded(id, (Integer) args[1], (Map<String, String>) args[2], mobile, email);
        } else {
            onAssociateFailed(id, (Integer) args[1], (Map<String, String>) args[2]);
        }
    }

    public void onAssociateSucceeded(int type, int errCode, Map<String, String> params, String mobile, String email) {
    }

    public void onAssociateFailed(int type, int errCode, Map<String, String> params) {
    }
}
