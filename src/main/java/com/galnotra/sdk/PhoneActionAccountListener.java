package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bind result of the phone action screen. A bound account that still has to be identified goes on
 * to the identify screen (request 9001, which closes this screen on return); otherwise the bind is
 * reported to the game (type 4). A phone that belongs to another account (114) offers to switch
 * to it.
 */
public class PhoneActionAccountListener extends BindCallback {
    public static final int REQUEST_IDENTIFY_VERIFY = 9001;

    public final UILessDomesticPhoneActionActivity activity;

    public PhoneActionAccountListener(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindSucceeded(int code, Map<String, String> params, JSONObject response) {
        activity.hideLoading();
        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        if (UILessDomesticPhoneActionActivity.shouldIdentify(activity) && user != null && !user.userInfo.isIdentified()) {
            Intent intent = new Intent(activity, UILessDomesticIdentifyActivity.class);
            intent.putExtra("from", 4);
            activity.startActivityForResult(intent, REQUEST_IDENTIFY_VERIFY);
        } else {
            LoginBroadcaster.sendBindSuccessBroadcastAndClose(activity, true);
        }
    }

    @Override
    public void onBindFailed(int code, Map<String, String> params, JSONObject response) {
        activity.hideLoading();
        if (code == ErrorConstants.ERR_SERVER_UIN_HAS_BOUND) {
            UILessDomesticPhoneActionActivity.showSwitchDialog(activity);
        } else {
            PayErrorHandler.handleError(activity, code, LoginType.TYPE_MOBILE_LOGIN);
        }
    }
}
