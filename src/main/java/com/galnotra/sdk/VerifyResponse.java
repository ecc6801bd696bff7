/*
 * Fills its fields from a JSON response with opt getters, so missing keys become 0, an empty
 * string or false; when "data" is absent, the data field keeps its earlier value.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

public class VerifyResponse{
    public int result;
    public String errorMsg;
    public VerifyData data;

    public void parse(JSONObject json) {
        result = json.optInt("result");
        errorMsg = json.optString("error_msg");

        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            data = new VerifyData();
            data.globalId = dataObj.optString("globalId");
            data.checkResult = dataObj.optBoolean("checkResult");
        }
    }

    public static class VerifyData {
        public String globalId;
        public boolean checkResult;
    }
}
