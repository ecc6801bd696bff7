package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bind result of the email action dialog: success is reported to the game (type 4) and the
 * dialog closes; a failure is shown and the dialog stays.
 */
public class ActivityBindStateListener extends BindCallback {
    public final UILessDomesticEmailActionActivity activity;

    public ActivityBindStateListener(UILessDomesticEmailActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindSucceeded(int code, Map<String, String> params, JSONObject response) {
        UILessDomesticEmailActionActivity.closeLoading(activity);
        UILessDomesticEmailActionActivity.sendSuccessResult(activity);
    }

    @Override
    public void onBindFailed(int code, Map<String, String> params, JSONObject response) {
        UILessDomesticEmailActionActivity.stopLoading(activity);
        PayErrorHandler.handleError(activity, code, LoginType.TYPE_LILITH_LOGIN);
    }
}
