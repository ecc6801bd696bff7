package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 8: the real-name record of the current account: send a name and ID number (request
 * 300), or remove the record (request 302). A successful send marks the session's user as
 * identified, and the reply's is_adult whether age limits apply to it. Results go out on the
 * request's event as [ok, code, params, json, bundle].
 */
public class RealNameRequest extends BaseProtoHandler {

    public void send(HashMap<String, String> params) {
        sendRequest(300, withUser(params));
    }

    /**
     * A name and ID number as they were typed, with no captcha fields.
     */
    public void identify(String name, String number) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("identity_code", number);
        send(params);
    }

    public void requestUnbind() {
        sendRequest(302, withUser(new HashMap<String, String>()));
    }


    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        if (successful && user != null) {
            user.userInfo.identified = requestId == 300;
            user.userInfo.abusePrevented = json.optInt("is_adult", 1) == 0;
        }
        sendUpdate(requestId, successful, responseCode, params, json, bundle);
    }
}
