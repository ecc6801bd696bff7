/*
 * Holds an envelope string and a body string, and turns the body into a JSON object on demand.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import org.json.JSONObject;

public final class Envelope {
    public String envelop;
    public String body;

    public Envelope(String mEnvelop, String mBody) {
        envelop = mEnvelop;
        body = mBody;
    }

    private void setEnvelop(String mEnvelop) {
        envelop = mEnvelop;
    }

    private String getEnvelop() {
        return envelop;
    }

    private void setBody(String mBody) {
        body = mBody;
    }

    private String getBody() {
        return body;
    }

    /**
     * Returns null rather than throwing in two cases: the body is null or empty, or the body is
     * not a valid JSON object, such as a JSON array or plain text.
     */
    public final JSONObject parseBody() {
        if (TextUtils.isEmpty(body)) {
            return null;
        } else {
            JSONObject resultJSON;
            try {
                resultJSON = new JSONObject(body);
            } catch (Exception e) {
                resultJSON = null;
            }
            return resultJSON;
        }
    }

    @Override
    public final String toString() {
        return "\nenvelop:" + envelop + "\nbody:" + body;
    }
}
