/*
 * Reports login and bind results to receivers as broadcasts whose intents carry an integer "type",
 * usually a "success" flag, and, for a known user, uid, token and login type. The action strings
 * come from ActionNames.SessionStorage; the two login-result methods use getOutsideDirName, and
 * the others use getSdkDirName. The bind-success and logged-in paths read the current user from
 * the UserManager held by SdkContext. The bind-failure path chains into the login-failure
 * broadcast, and the bind-success path chains into the login-success one. Depending on a flag,
 * some paths then close every activity through BaseActivity.finishAllActivities.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

/**
 * 发送登录与绑定结果广播的辅助类。<br/>
 */
public final class LoginBroadcaster {
    public static final String TAG = "UiLessDomesticHelper";

    public static void sendLoginFailedBroadcast(Activity activity) {
        Intent mIntent = new Intent(ActionNames.SessionStorage.getOutsideDirName(activity));
        // Failure and success share type 1001; receivers tell them apart by the "success" flag.
        mIntent.putExtra("type", 1001);
        mIntent.putExtra("success", false);
        activity.sendBroadcast(mIntent);
    }

    public static void sendLoginSuccessBroadcast(Activity activity, User user) {
        Intent mIntent = new Intent(ActionNames.SessionStorage.getOutsideDirName(activity));
        mIntent.putExtra("type", 1001);
        mIntent.putExtra("success", true);
        mIntent.putExtra("uid", user.getAppUid());
        mIntent.putExtra("token", user.getAppToken());
        mIntent.putExtra("login_type", user.getLoginType());
        // setPackage limits delivery to receivers inside the calling app; the login-failure intent
        // sets no package.
        mIntent.setPackage(activity.getPackageName());
        activity.sendBroadcast(mIntent);
    }

    public static void sendLoginRequiredBroadcast(Activity activity, LoginType loginType, int bindType, boolean notFinishActivity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(activity));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        // Here the LoginType argument itself is stored, as a Serializable extra.
        intent.putExtra("login_type", loginType);
        intent.putExtra("", bindType);
        activity.sendBroadcast(intent);

        // All activities are closed when the flag is true.
        if (notFinishActivity) {
            BaseActivity.finishAllActivities();
        }
    }

    public static void sendBindFailedBroadcast(Activity activity, boolean notFinishActivity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(activity));
        intent.putExtra("type", 4);
        intent.putExtra("success", false);
        activity.sendBroadcast(intent);

        // A bind failure also reports a login failure on the other action.
        sendLoginFailedBroadcast(activity);

        if (notFinishActivity) {
            BaseActivity.finishAllActivities();
        }
    }

    public static void sendBindSuccessBroadcast(Activity activity) {
        // Defaults to closing every activity after a successful bind.
        sendBindSuccessBroadcastAndClose(activity, true);
    }

    public static void sendBindSuccessBroadcastAndClose(Activity activity, boolean close) {
        LLog.e(TAG, "sendBindSuccessBroadcast-->"+close);
        if (activity == null) {
            return;
        }

        // With no current user nothing is sent, and activities stay open even when close is true.
        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        if (user != null) {
            Intent domesticIntent = new Intent(ActionNames.SessionStorage.getSdkDirName(activity));
            domesticIntent.putExtra("type", 4);
            domesticIntent.putExtra("success", true);
            domesticIntent.putExtra("uid", user.getAppUid());
            domesticIntent.putExtra("token", user.getAppToken());
            domesticIntent.putExtra("login_type", user.getLoginType());
            domesticIntent.setPackage(activity.getPackageName());
            activity.sendBroadcast(domesticIntent);

            // 同时发送登录成功广播
            sendLoginSuccessBroadcast(activity, user);

            if (close) {
                BaseActivity.finishAllActivities();
            }
        }

    }

    /**
     * 当前有已登录用户时发送其信息，否则发送需要登录的广播
     *
     * @param activity
     */
    public static void sendLoggedInBroadcast(Activity activity) {
        if (activity == null) {
            return;
        }

        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        if (user != null) {
            Intent domesticIntent = new Intent(ActionNames.SessionStorage.getSdkDirName(activity));
            // This type-6 intent carries no "success" extra, unlike the one sent by
            // sendLoginRequiredBroadcast.
            domesticIntent.putExtra("type", 6);
            domesticIntent.putExtra("uid", user.getAppUid());
            domesticIntent.putExtra("token", user.getAppToken());
            domesticIntent.putExtra("login_type", user.getLoginType());
            domesticIntent.setPackage(activity.getPackageName());
            activity.sendBroadcast(domesticIntent);
            BaseActivity.finishAllActivities();
        } else {
            // Passes TYPE_NONE with bind type -1 and true, so both branches end by closing all
            // activities.
            sendLoginRequiredBroadcast(activity, LoginType.TYPE_NONE, -1, true);
        }
    }
}
