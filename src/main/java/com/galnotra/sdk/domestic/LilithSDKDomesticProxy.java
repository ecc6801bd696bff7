/*
 * Turns SDK calls into either an Activity launch or a call on the remote service, with no other
 * work done in process. Login, account switching, binding, payment, quitting, protocol and
 * identity screens each get one explicit Intent with their parameters as extras. The share methods
 * all build the same shape of Intent for ActionHandleActivity: an action_type naming the target
 * platform, a numeric action_id, and an action_bundle with the content. When both a service and a
 * callback exist, the callback is first registered to get a key that goes with the Intent. Account
 * association methods check their input locally, then hand the callback to the service, and report
 * failures through that callback.
 */
package com.galnotra.sdk.domestic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.IRemoteService;
import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.activity.DomesticAutoLoginActivity;
import com.galnotra.sdk.domestic.activity.DomesticPrePayActivity;
import com.galnotra.sdk.domestic.activity.MobileLoginActivity;
import com.galnotra.sdk.domestic.activity.ProtocolV2Activity;
import com.galnotra.sdk.domestic.activity.QuitActivity;
import com.galnotra.sdk.domestic.activity.RegisterActivity;
import com.galnotra.sdk.domestic.activity.SwitchLoginActivity;
import com.galnotra.sdk.domestic.activity.ThirdPartyBindActivity;
import com.galnotra.sdk.domestic.activity.TypeAutoLoginActivity;
import com.galnotra.sdk.domestic.activity.TypeLoginActivity;
import com.galnotra.sdk.domestic.activity.UnBindActivity;
import com.galnotra.sdk.domestic.activity.UpdateAliAccountActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LilithSDKDomesticProxy extends LilithSDKProxy {

    /**
     * Set only by reportStart and read only through getActivity; the weak reference lets the
     * Activity be collected, after which dialogs are quietly skipped.
     */
    public WeakReference<Activity> currentActivity;

    /**
     * Shows a cancelable one-button message built from a string resource formatted with args; with
     * no args the varargs array is empty and the string is used as written. Does nothing if no
     * Activity has been reported or it has been collected, so reportStart must run before any
     * alert can appear.
     */
    private void showMessageDialog(final int messageId, final Object... args) {
        final Activity a = getActivity();
        if (a != null) {
            final Dialog dialog = DialogFactory.createBuilder(a)
                .setMessage(a.getString(messageId, args))
                .setCancelable(true)
                .setPositiveButton(R.string.lilith_sdk_domestic_quit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
            // Back-button cancel still works through setCancelable(true); only taps outside the
            // dialog are ignored.
            dialog.setCanceledOnTouchOutside(false);
            // Any exception from show() is printed and swallowed, so a failed display never
            // reaches the alert caller.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by every weibo share method: each fills only the content it has and passes null for
     * the rest, and this method turns those into one Intent. action_type is always
     * TYPE_WEIBO_LOGIN; only actionId and the bundle contents tell the share kinds apart.
     */
    private void startShareAction(Activity activity
        , int actionId
        , String shareText, String shareBitmapPath
        , String shareVideoUrl, WBWebObject shareWBWebObject
        , WBSuperGroupObject shareSuperGroup
        , ArrayList<String> shareMultiImage
        , SDKRemoteCallback remoteCallback) {
        if (activity == null) {
            return ;
        }
        LLog.d("actionId = " + actionId);
        LLog.d("text = " + shareText);
        LLog.d("imagePath = " + shareBitmapPath);
        LLog.d("videoPath = " + shareVideoUrl);
        LLog.d("webObject = " + shareWBWebObject);
        LLog.d("multiImageList = " + shareMultiImage);
        LLog.d("superGroupObject = " + shareSuperGroup);
        // Stays null when there is no service, no callback, or registration throws; the share
        // screen is still launched in those cases, just without a callback key.
        String callbackKey = null;
        IRemoteService service = getRemoteService();
        if (service != null && remoteCallback != null) {
            try {
                callbackKey = service.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        // An empty or null key is left out, so the started Activity gets no action_callback_key
        // extra at all.
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_id", actionId);
        intent.putExtra("action_type", LoginType.TYPE_WEIBO_LOGIN);
        // Each key is added only when its value is non-empty or non-null, so the receiver sees
        // exactly the fields the caller supplied. For example weiboShareText(a, "hi", cb) produces
        // a bundle holding only share_text.
        Bundle shareBundle = new Bundle();
        if (!TextUtils.isEmpty(shareText)) {
            shareBundle.putString("share_text", shareText);
        }
        if (!TextUtils.isEmpty(shareBitmapPath)) {
            shareBundle.putString("share_file_path", shareBitmapPath);
        }
        if (!TextUtils.isEmpty(shareVideoUrl)) {
            shareBundle.putString("share_video_url", shareVideoUrl);
        }
        if (shareWBWebObject != null) {
            shareBundle.putParcelable("share_web_object", shareWBWebObject);
        }
        // An empty list is treated the same as null and adds no key.
        if (shareMultiImage != null && !shareMultiImage.isEmpty()) {
            shareBundle.putStringArrayList("share_multi_image_path", shareMultiImage);
        }
        if (shareSuperGroup != null) {
            shareBundle.putParcelable("share_super_group", shareSuperGroup);
        }
        intent.putExtra("action_bundle", shareBundle);
        activity.startActivity(intent);
    }

    /**
     * Returns null both when reportStart was never called and when the referenced Activity has
     * been collected.
     */
    private Activity getActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Works as a two-step report through the callback. Bad email or verify code gives
     * onResult(false, 3) with errMsg "Invalid parameter", and the service is never contacted.
     * Otherwise the callback goes to the service, which answers it. A missing service or a
     * RemoteException gives onResult(false, -1) with "Service unavailable". A null callback means
     * failures are dropped silently.
     */
    @Override
    public void associateEmail(String email, String verifyCode, SDKRemoteCallback callback) {
        if (!PayErrorHandler.isValidEmail(null, email) || !PayErrorHandler.isValidVerifyCode(null, verifyCode)) {
            if (callback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg", "Invalid parameter");
                try {
                    callback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return ;
        }
        IRemoteService service = getRemoteService();
        if (service != null) {
            try {
                // Email association passes 1 as the account kind; associatePhoneNumber passes 0
                // for the same service method.
                service.associateAccount(email, verifyCode, 1, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                // Clearing the local reference sends a failed remote call into the same "Service
                // unavailable" path below as a missing service.
                service = null;
            }
        }
        // Reached with a non-null service only when the call succeeded; in that case nothing is
        // reported here, since the service holds the callback.
        if (service == null) {
            if (callback == null) {
                return ;
            }
            Bundle result = new Bundle();
            result.putString("errMsg", "Service unavailable");
            try {
                callback.onResult(false, -1, result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same validate, delegate, report-failure sequence as associateEmail, but it checks a phone
     * number and passes 0 as the account kind.
     */
    @Override
    public void associatePhoneNumber(String phoneNumber, String verifyCode, SDKRemoteCallback callback) {
        if (!PayErrorHandler.isValidPhoneNumber(null, phoneNumber) || !PayErrorHandler.isValidVerifyCode(null, verifyCode)) {
            if (callback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg", "Invalid parameter");
                try {
                    callback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return ;
        }
        IRemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.associateAccount(phoneNumber, verifyCode, 0, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                service = null;
            }
        }
        if (service == null) {
            if (callback == null) {
                return ;
            }
            Bundle result = new Bundle();
            result.putString("errMsg", "Service unavailable");
            try {
                callback.onResult(false, -1, result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the bind screen from the login type. Mobile opens MobileLoginActivity with
     * activity_type 3. TYPE_LILITH_LOGIN opens RegisterActivity with 2. The two third-party types
     * share ThirdPartyBindActivity and differ only by activity_type: 2 for QQ, 1 for WeChat. Any
     * other type returns without starting anything.
     */
    @Override
    public void bindLogin(Activity activity, LoginType loginType) {
        if (activity == null || loginType == null) {
            return ;
        }
        Intent intent = null;
        switch (loginType) {
            case TYPE_MOBILE_LOGIN:
                intent = new Intent(activity, MobileLoginActivity.class);
                intent.putExtra("activity_type", 3);
                break;
            case TYPE_LILITH_LOGIN:
                intent = new Intent(activity, RegisterActivity.class);
                intent.putExtra("activity_type", 2);
                break;
            case TYPE_QQ_LOGIN:
                intent = new Intent(activity, ThirdPartyBindActivity.class);
                intent.putExtra("activity_type", 2);
                break;
            case TYPE_WECHAT_LOGIN:
                intent = new Intent(activity, ThirdPartyBindActivity.class);
                intent.putExtra("activity_type", 1);
                break;
            default:
                return ;
        }
        activity.startActivity(intent);
    }

    /**
     * Mirrors associateEmail without a verify code: invalid email gives code 3, an unreachable
     * service gives code -1, and otherwise the service answers the callback.
     */
    @Override
    public void dissociateEmail(String email, SDKRemoteCallback callback) {
        if (!PayErrorHandler.isValidEmail(null, email)) {
            if (callback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg", "Invalid parameter");
                try {
                    callback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return ;
        }
        IRemoteService service = getRemoteService();
        if (service != null) {
            try {
                // 1 again marks the email kind, as in associateEmail; dissociatePhone passes 0.
                service.dissociateAccount(email, 1, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                service = null;
            }
        }
        if (service == null) {
            if (callback == null) {
                return ;
            }
            Bundle result = new Bundle();
            result.putString("errMsg", "Service unavailable");
            try {
                callback.onResult(false, -1, result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Phone counterpart of dissociateEmail: same error codes and messages, with account kind 0.
     */
    @Override
    public void dissociatePhone(String phoneNumber, SDKRemoteCallback callback) {
        if (!PayErrorHandler.isValidPhoneNumber(null, phoneNumber)) {
            if (callback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg", "Invalid parameter");
                try {
                    callback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return ;
        }
        IRemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.dissociateAccount(phoneNumber, 0, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                service = null;
            }
        }
        if (service == null) {
            if (callback == null) {
                return ;
            }
            Bundle result = new Bundle();
            result.putString("errMsg", "Service unavailable");
            try {
                callback.onResult(false, -1, result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts ActionHandleActivity with only the weibo action_type: no action_id, no bundle and no
     * callback key, unlike the share paths.
     */
    @Override
    public void initWeibo(Activity activity) {
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_type", LoginType.TYPE_WEIBO_LOGIN);
        activity.startActivity(intent);
    }

    /**
     * Both time arguments are ignored; the message resource takes no format arguments.
     */
    @Override
    public void onEarningClearedAlert(long earningTime, long totalEarningTime) {
        showMessageDialog(R.string.lilith_sdk_domestic_abuse_prevention_notice_earn_clear);
    }

    @Override
    public void onEarningHalfedAlert(long earningTime, long totalEarningTime) {
        showMessageDialog(R.string.lilith_sdk_domestic_abuse_prevention_notice_earn_halfed);
    }

    /**
     * Only earningTime is used. Dividing by 60*60*1000 turns the millisecond value into whole
     * hours, truncating toward zero. For example 5,400,000 gives 1 and 7,200,000 gives 2. The
     * result is the single format argument of the message.
     */
    @Override
    public void onEarningNormalAlert(long earningTime, long totalEarningTime) {
        showMessageDialog(R.string.lilith_sdk_domestic_abuse_prevention_notice_earn_normal, (int) (earningTime / (60 * 60 * 1000)));
    }

    /**
     * Uses action_id 14 under the QQ action type. Only the title is left out when empty;
     * description, image path, back app name and the icon int are put even when null. The icon
     * goes under request_ext.
     */
    @Override
    public void qqShareApp(Activity activity
        , String appTitle, String content, String imageUrl
        , String appName, int appIcon, SDKRemoteCallback remoteCallback) {
        if (activity == null) {
            LLog.e("qqShareApp", "activity is null");
            return ;
        }
        // Same optional callback registration as startShareAction: the Intent is still started if
        // there is no key.
        String callbackKey = null;
        IRemoteService service = getRemoteService();
        if (service != null && remoteCallback != null) {
            try {
                callbackKey = service.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN);
        intent.putExtra("action_id", 14);
        Bundle shareBundle = new Bundle();
        if (!TextUtils.isEmpty(appTitle)) {
            shareBundle.putString("share_title", appTitle);
        }
        shareBundle.putString("share_desc", content);
        shareBundle.putString("share_file_path", imageUrl);
        shareBundle.putString("back_appname", appName);
        shareBundle.putInt("request_ext", appIcon);
        intent.putExtra("action_bundle", shareBundle);
        activity.startActivity(intent);
    }

    /**
     * Requires a non-empty targetUrl and uses action_id 9 under the QQ action type. As in
     * qqShareApp, summary, image, app name and the appIconUrl int are stored without checks. Only
     * the title is conditional.
     */
    @Override
    public void qqShareDefault(Activity activity
        , String targetUrl, String title, String summary, String imageUrl
        , String appName, int appIconUrl, SDKRemoteCallback remoteCallback) {
        if (activity == null || TextUtils.isEmpty(targetUrl)) {
            LLog.e("qqShareDefault", "activity or targetUrl is null");
            return ;
        }
        String callbackKey = null;
        IRemoteService service = getRemoteService();
        if (service != null && remoteCallback != null) {
            try {
                callbackKey = service.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN);
        intent.putExtra("action_id", 9);
        Bundle shareBundle = new Bundle();
        if (!TextUtils.isEmpty(targetUrl)) {
            shareBundle.putString("share_url", targetUrl);
        }
        if (!TextUtils.isEmpty(title)) {
            shareBundle.putString("share_title", title);
        }
        shareBundle.putString("share_desc", summary);
        shareBundle.putString("share_file_path", imageUrl);
        shareBundle.putString("back_appname", appName);
        shareBundle.putInt("request_ext", appIconUrl);
        intent.putExtra("action_bundle", shareBundle);
        activity.startActivity(intent);
    }

    /**
     * Requires a non-empty imageUrl and uses action_id 10. The same id is used by wechatSharePhoto
     * and weiboSharePhoto(path), and only action_type separates the three. content is stored as
     * share_text even when null.
     */
    @Override
    public void qqSharePhoto(Activity activity, String imageUrl, String content, int shareContentType, SDKRemoteCallback remoteCallback) {
        if (activity == null || TextUtils.isEmpty(imageUrl)) {
            return ;
        }
        String callbackKey = null;
        IRemoteService service = getRemoteService();
        if (service != null && remoteCallback != null) {
            try {
                callbackKey = service.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_id", 10);
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(imageUrl)) {
            bundle.putString("share_file_path", imageUrl);
        }
        bundle.putString("share_text", content);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Both title and targetUrl must be non-empty, otherwise an error is logged and nothing starts.
     * action_id is 15. The image list is stored under share_arryimg as given, including null or
     * empty.
     */
    @Override
    public void qqShareQZONE(Activity activity
        , String title, String summary, String targetUrl
        , ArrayList<String> imageUrls, SDKRemoteCallback remoteCallback) {
        if (activity == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(targetUrl)) {
            LLog.e("qqShareQZONE", "activity or title or url is null");
            return ;
        }
        String callbackKey = null;
        IRemoteService service = getRemoteService();
        if (service != null && remoteCallback != null) {
            try {
                callbackKey = service.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN);
        intent.putExtra("action_id", 15);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        bundle.putString("share_desc", summary);
        bundle.putString("share_url", targetUrl);
        bundle.putStringArrayList("share_arryimg", imageUrls);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * NEW_TASK together with CLEAR_TOP means an existing QuitActivity in the target task is
     * brought forward with the activities above it finished, instead of stacking a second copy.
     */
    @Override
    public void quit(Activity activity) {
        if (activity == null) {
            return ;
        }
        Intent intent = new Intent(activity, QuitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * The only writer of currentActivity. A null argument leaves the previously reported Activity
     * in place instead of clearing it.
     */
    @Override
    public void reportStart(Activity activity) {
        if (activity != null) {
            currentActivity = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Sends an email verification code for later association. Invalid email gives code 3 and an
     * unreachable service gives code -1. On success the service answers the callback.
     */
    @Override
    public void sendAssociateEmailVerifyCode(String email, SDKRemoteCallback callback) {
        if (!PayErrorHandler.isValidEmail(null, email)) {
            if (callback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg", "Invalid parameter");
                try {
                    callback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return ;
        }
        IRemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.sendEmailCode(email, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                service = null;
            }
        }
        if (service == null) {
            if (callback == null) {
                return ;
            }
            Bundle result = new Bundle();
            result.putString("errMsg", "Service unavailable");
            try {
                callback.onResult(false, -1, result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Phone variant of sendAssociateEmailVerifyCode, with the same error codes and messages.
     */
    @Override
    public void sendAssociatePhoneNumberVerifyCode(String phoneNumber, SDKRemoteCallback callback) {
        if (!PayErrorHandler.isValidPhoneNumber(null, phoneNumber)) {
            if (callback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg", "Invalid parameter");
                try {
                    callback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return ;
        }
        IRemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.sendPhoneCode(phoneNumber, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                service = null;
            }
        }
        if (service == null) {
            if (callback == null) {
                return ;
            }
            Bundle result = new Bundle();
            result.putString("errMsg", "Service unavailable");
            try {
                callback.onResult(false, -1, result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty or null URLs are ignored. A missing service or a RemoteException is only printed;
     * nothing is reported to the caller.
     */
    @Override
    public void setPayNotifyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return ;
        }
        IRemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.setNotifyUrl(url);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The identity screen is looked up by name at run time. When that class is not on the
     * classpath, the stack trace is printed and no Activity is started.
     */
    @Override
    public void startIdCertification(final Activity activity) {
        if (activity == null) {
            return ;
        }
        Class<?> cls = null;
        try {
            cls = Class.forName("com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return ;
        }
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
    }

    /**
     * Same launch flags as quit, so an existing DomesticAutoLoginActivity is reused with the
     * activities above it cleared.
     */
    @Override
    public void startLogin(Activity activity) {
        if (activity == null) {
            return ;
        }
        Intent intent = new Intent(activity, DomesticAutoLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Like startLogin(Activity), with loginInterface added as an int extra under the key
     * "loginInterface".
     */
    @Override
    public void startLogin(Activity activity, int loginInterface) {
        if (activity == null) {
            return ;
        }
        Intent intent = new Intent(activity, DomesticAutoLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loginInterface", loginInterface);
        activity.startActivity(intent);
    }

    /**
     * Passes the enum itself as a Serializable extra under login_type. No task flags are set, so
     * TypeAutoLoginActivity stacks on the caller's task.
     */
    @Override
    public void startLogin(Activity activity, LoginType loginType) {
        if (activity == null || loginType == null) {
            return ;
        }
        Intent intent = new Intent(activity, TypeAutoLoginActivity.class);
        intent.putExtra("login_type", loginType);
        activity.startActivity(intent);
    }

    /**
     * Delegates with "CNY" as the currency.
     */
    @Override
    public void startPay(Activity activity, int amount, String productId, String productName, String extension) {
        startPay(activity, amount, productId, productName, extension, "CNY");
    }

    /**
     * Keys do not match parameter names. productId goes under pay_name, productName under
     * pay_desc, and extension under context. Amount and currency go under pay_value and
     * pay_currency.
     */
    @Override
    public void startPay(Activity activity, int amount, String productId, String productName, String extension, String currency) {
        if (activity == null) {
            return ;
        }
        Intent intent = new Intent(activity, DomesticPrePayActivity.class);
        intent.putExtra("pay_value", amount);
        intent.putExtra("pay_name", productId);
        intent.putExtra("pay_desc", productName);
        intent.putExtra("pay_currency", currency);
        intent.putExtra("context", extension);
        activity.startActivity(intent);
    }

    /**
     * Uses style 1, so it opens the same screen as startProtocolViewV2Ok.
     */
    @Override
    public void startProtocolView(Activity activity) {
        if (activity == null) {
            return ;
        }
        startProtocolViewV2(activity, 1);
    }

    /**
     * The only launcher of ProtocolV2Activity. The callers here pass style 1 or 2 as
     * protocol_style.
     */
    public void startProtocolViewV2(final Activity activity, int style) {
        if (activity == null) {
            return ;
        }
        Intent intent = new Intent(activity, ProtocolV2Activity.class);
        intent.putExtra("protocol_style", style);
        activity.startActivity(intent);
    }

    @Override
    public void startProtocolViewV2Confirm(final Activity activity) {
        startProtocolViewV2(activity, 2);
    }

    @Override
    public void startProtocolViewV2Ok(final Activity activity) {
        startProtocolViewV2(activity, 1);
    }

    /**
     * Uses the same NEW_TASK and CLEAR_TOP pair as startLogin and quit.
     */
    @Override
    public void startSwitchAccount(Activity activity) {
        if (activity == null) {
            return ;
        }
        Intent intent = new Intent(activity, SwitchLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Mobile goes to MobileLoginActivity with activity_type 1 (bindLogin uses 3 for the same
     * screen). Every other type, including ones bindLogin rejects, goes to TypeLoginActivity with
     * the enum as login_type.
     */
    @Override
    public void startSwitchAccount(Activity activity, LoginType loginType) {
        if (activity == null || loginType == null) {
            return ;
        }
        final Intent intent = new Intent();
        switch (loginType) {
            case TYPE_MOBILE_LOGIN:
                intent.setComponent(new ComponentName(activity, MobileLoginActivity.class));
                intent.putExtra("activity_type", 1);
                break;
            default:
                intent.setComponent(new ComponentName(activity, TypeLoginActivity.class));
                intent.putExtra("login_type", loginType);
                break;
        }
        activity.startActivity(intent);
    }

    /**
     * Starts UnBindActivity with no extras; the login type is only checked for null.
     */
    @Override
    public void unBind(Activity activity, LoginType type) {
        if (activity == null || type == null) {
            return ;
        }
        Intent intent = new Intent(activity, UnBindActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starts UpdateAliAccountActivity with no extras and no flags.
     */
    @Override
    public void updateAliAccountInfo(Activity activity) {
        if (activity == null) {
            return ;
        }
        Intent intent = new Intent(activity, UpdateAliAccountActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The three short overloads all funnel into the four-argument version, passing null for a
     * missing path or callback.
     */
    @Override
    public void wechatSharePhoto(Activity activity, int wechatTarget) {
        wechatSharePhoto(activity, wechatTarget, null, null);
    }

    @Override
    public void wechatSharePhoto(Activity activity, int wechatTarget, SDKRemoteCallback remoteCallback) {
        wechatSharePhoto(activity, wechatTarget, null, remoteCallback);
    }

    @Override
    public void wechatSharePhoto(Activity activity, int wechatTarget, String imagePath) {
        wechatSharePhoto(activity, wechatTarget, imagePath, null);
    }

    /**
     * Uses action_id 10 under the WeChat action type. action_target always carries the target int.
     * share_file_path is added only for a non-empty path, so the overloads without a path send a
     * bundle holding just action_target.
     */
    @Override
    public void wechatSharePhoto(Activity activity, int wechatTarget, String imagePath, SDKRemoteCallback remoteCallback) {
        if (activity == null) {
            return ;
        }
        String callbackKey = null;
        IRemoteService service = getRemoteService();
        if (service != null && remoteCallback != null) {
            try {
                callbackKey = service.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 10);
        intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action_target", wechatTarget);
        if (!TextUtils.isEmpty(imagePath)) {
            bundle.putString("share_file_path", imagePath);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Delegates with no callback; a null callback skips registration.
     */
    @Override
    public void wechatShareText(Activity activity, String appTitle, String content, String text, int wechatTarget) {
        wechatShareText(activity, appTitle, content, text, wechatTarget, null);
    }

    /**
     * Requires non-empty text and uses action_id 12. Title and description are added only when
     * non-empty, while share_text is always present.
     */
    @Override
    public void wechatShareText(Activity activity, String title, String description, String text, int wechatTarget, SDKRemoteCallback remoteCallback) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return ;
        }
        String callbackKey = null;
        IRemoteService service = getRemoteService();
        if (service != null && remoteCallback != null) {
            try {
                callbackKey = service.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 12);
        intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action_target", wechatTarget);
        bundle.putString("share_text", text);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        if (!TextUtils.isEmpty(description)) {
            bundle.putString("share_desc", description);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Delegates with no callback.
     */
    @Override
    public void wechatShareUrl(Activity activity, String appTitle, String content, String url, int wechatTarget) {
        wechatShareUrl(activity, appTitle, content, url, wechatTarget, null);
    }

    /**
     * Requires a non-empty url and uses action_id 11. The bundle always holds action_target and
     * share_url; title and description are optional.
     */
    @Override
    public void wechatShareUrl(Activity activity, String title, String description, String url, int wechatTarget, SDKRemoteCallback remoteCallback) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return ;
        }
        String callbackKey = null;
        IRemoteService service = getRemoteService();
        if (service != null && remoteCallback != null) {
            try {
                callbackKey = service.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 11);
        intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action_target", wechatTarget);
        bundle.putString("share_url", url);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        if (!TextUtils.isEmpty(description)) {
            bundle.putString("share_desc", description);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Delegates with no callback.
     */
    @Override
    public void wechatShareVideo(Activity activity, String title, String description, String url, int target) {
        wechatShareVideo(activity, title, description, url, target, null);
    }

    /**
     * Requires a non-empty videoUrl and uses action_id 13. The video address is stored under
     * share_url, the same key wechatShareUrl uses, so the action id is what separates the two.
     */
    @Override
    public void wechatShareVideo(Activity activity, String title, String description,
                                 String videoUrl, int target, SDKRemoteCallback remoteCallback) {
        if (activity == null || TextUtils.isEmpty(videoUrl)) {
            return ;
        }
        String callbackKey = null;
        IRemoteService service = getRemoteService();
        if (service != null && remoteCallback != null) {
            try {
                callbackKey = service.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 13);
        intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action_target", target);
        bundle.putString("share_url", videoUrl);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        if (!TextUtils.isEmpty(description)) {
            bundle.putString("share_desc", description);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Uses action_id 9 and forwards every content field. startShareAction drops the empty ones, so
     * any mix of text, image, video, web object, super group and image list can be sent.
     */
    @Override
    public void weiboShareDefault(Activity activity, String text, String shareBitmapPath
        , String videoPath, WBWebObject super_web_object
        , WBSuperGroupObject supergroup_object
        , ArrayList<String> mutiImageList, SDKRemoteCallback callback) {
        startShareAction(activity, 9, text, shareBitmapPath
            , videoPath, super_web_object, supergroup_object, mutiImageList, callback);
    }

    /**
     * Uses action_id 16 with only the image list; an empty or null list yields an empty bundle.
     */
    @Override
    public void weiboShareMultiImage(Activity activity, ArrayList<String> mutiImageList, SDKRemoteCallback callback) {
        startShareAction(activity, 16
            , null, null, null, null, null, mutiImageList, callback);
    }

    /**
     * Uses action_id 17 and sends no content, so the bundle is empty.
     */
    @Override
    public void weiboSharePhoto(Activity activity, SDKRemoteCallback remoteCallback) {
        startShareAction(activity, 17
            , null, null, null, null, null, null, remoteCallback);
    }

    /**
     * Uses action_id 10 with only share_file_path, and that key only if the path is non-empty.
     */
    @Override
    public void weiboSharePhoto(Activity activity, String imagePath, SDKRemoteCallback remoteCallback) {
        startShareAction(activity, 10
            , null, imagePath, null, null, null, null, remoteCallback);
    }

    /**
     * Uses action_id 18 with only the super group object.
     */
    @Override
    public void weiboShareSuperGroup(Activity activity, WBSuperGroupObject supergroup_object, SDKRemoteCallback remoteCallback) {
        startShareAction(activity, 18
            , null, null, null, null, supergroup_object, null, remoteCallback);
    }

    /**
     * Uses action_id 12 with only share_text.
     */
    @Override
    public void weiboShareText(Activity activity, String text, SDKRemoteCallback remoteCallback) {
        startShareAction(activity, 12
            , text, null, null, null, null, null, remoteCallback);
    }

    /**
     * Uses action_id 11 with only the web object.
     */
    @Override
    public void weiboShareUrl(Activity activity, WBWebObject super_web_object, SDKRemoteCallback remoteCallback) {
        startShareAction(activity, 11
            , null, null, null, super_web_object, null, null, remoteCallback);
    }

    /**
     * Uses action_id 13 with only share_video_url, under the weibo action type.
     */
    @Override
    public void weiboShareVideo(Activity activity, String videoPath, SDKRemoteCallback remoteCallback) {
        startShareAction(activity, 13
            , null, null, videoPath, null, null, null, remoteCallback);
    }

}
