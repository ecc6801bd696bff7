package com.galnotra.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;

import java.util.Map;

/**
 * Hears the real-name request of DomesticIdentifyActivity (RealNameRequest, event 300). Success
 * closes the loading dialog, announces the identification (broadcast type 8) and closes the
 * screen; failure closes the loading dialog, shows the error and, in the landscape form, the
 * notice line.
 */
public class StateCallback extends ErrorListener {

    public final DomesticIdentifyActivity activity;

    public StateCallback(DomesticIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int state, int errorCode, Map<String, String> params) {
        if (state != 300) {
            return;
        }
        activity.hideLoading();
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(activity));
        intent.putExtra("type", 8);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
        activity.finish();
    }

    @Override
    public void onFailure(int state, int errorCode, Map<String, String> params) {
        if (state != 300) {
            return;
        }
        activity.hideLoading();
        PayErrorHandler.handleError(activity, errorCode, LoginType.TYPE_LILITH_LOGIN);
        TextView notice = DomesticIdentifyActivity.getNoticeText(activity);
        if (notice != null) {
            notice.setVisibility(View.VISIBLE);
        }
    }
}
