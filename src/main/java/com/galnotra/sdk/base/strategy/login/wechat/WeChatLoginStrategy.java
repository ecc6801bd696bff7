/*
 * Drives WeChat login and sharing for the SDK through the WeChat OpenSDK. Login starts in
 * fillLoginParams, which sends a SendAuth request; the app's answer arrives at authListener, whose
 * success puts the auth code into authParams and goes to onLoginResult. After the server replies,
 * executeAfterLogin fetches the WeChat profile on a background thread and hands the reply to
 * UserInfoCallback. doAction shares web pages, text, video or images, storing the share settings
 * and ResultCallback in fields that onShareResponse and shareBitmap later read. onLoginResult
 * unregisters authListener and activityResultListener, and doAction registers them again before
 * each share.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galnotra.sdk.ActivityResultHandler;
import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.ImagePicker;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ThirdPartyInfo;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.WXResponseListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;
import com.galnotra.sdk.domestic.widget.CommonLoginButton2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLoginStrategy extends BaseLoginStrategy {

    public static final String LOG_TAG = "WeChatLoginStrategy";

    /**
     * Passed as both size bounds to the ImagePicker bitmap loaders, while THUMB_QUALITY is the
     * quality passed to compressBitmap.
     */
    public static final int THUMB_SIZE = 800;
    public static final int THUMB_QUALITY = 60;

    /**
     * Package name plus ".WeChatLoginStrategy", e.g. com.example.game.WeChatLoginStrategy; sent as
     * the state of each auth request.
     */
    public static final String STATE = SdkContext.getInstance().getPackageName() + "." + LOG_TAG;
    public int actionTarget; // share target: 1 (session), 2 (timeline)
    public String shareTitle;
    public String shareDesc;
    /**
     * Callback of the latest doAction call; every share response and share failure is reported to
     * it, and the next doAction replaces it.
     */
    public ResultCallback callback;

    public ActivityResultHandler activityResultListener;
    /**
     * Null when the activity was null or no app id is configured; login and sharing then fail with
     * -1.
     */
    public IWXAPI wxApi;
    public final WXResponseListener authListener;
    /**
     * Holds the params passed to fillLoginParams plus player_id and pass from a successful auth;
     * this class only adds entries and never removes them.
     */
    public final Map<String, String> authParams = new HashMap<>();
    /**
     * Request code for the image picker; onActivityResult acts only on results carrying it.
     */
    public static final int REQUEST_CODE = 2001;

    public WeChatLoginStrategy(Activity activity, LoginType loginType, LoginListener loginListener) {
        super(activity, loginType, loginListener);
        authListener = new WXResponseListener() {

            @Override
            public void onAuthResponse(SendAuth.Resp resp) {
                if (resp == null) return;
                switch (resp.errCode) {
                    // The auth code from WeChat is passed on as the pass parameter together with
                    // player_id "wechat"; only this branch sets mStrategyType to 1.
                    case BaseResp.ErrCode.ERR_OK:
                        authParams.put("player_id", "wechat");
                        authParams.put("pass", resp.code);
                        onLoginResult(true, 0, authParams);
                        mStrategyType = 1;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        onLoginResult(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_AUTH_DENIED, authParams);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        onLoginResult(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED, authParams);
                        break;
                    // Any other error code is logged under the login type's name, when a type is
                    // set, and reported as -1.
                    default:
                        if (WeChatLoginStrategy.this.type != null) {
                            LLog.re(WeChatLoginStrategy.this.type.name(), "Login failed, errCode = " + resp.errCode + ", errMsg = " + resp.errStr);
                        }
                        onLoginResult(false, -1, authParams);
                        break;
                }
            }

            @Override
            public void onShareResponse(SendMessageToWX.Resp resp) {
                if (resp == null) return;
                switch (resp.errCode) {
                    // Share outcomes map to result codes: 0 on success, -21 when denied, -20 when
                    // cancelled; each of these returns without a toast.
                    case BaseResp.ErrCode.ERR_OK:
                        if (callback != null) callback.onResult(true, 0, null);
                        return;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        if (callback == null) return;
                        callback.onResult(false, -21, null);
                        return;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (callback == null) return;
                        callback.onResult(false, -20, null);
                        return;
                    default:
                        break;
                }
                // Other error codes show WeChat's error text, if any, before reporting -1.
                if (resp.errStr != null) {
                    ToastHelper.makeText(WeChatLoginStrategy.this.getActivity(), resp.errStr, Toast.LENGTH_SHORT).show();
                }
                if (callback == null) return;
                callback.onResult(false, -1, null);
            }

        };
        // Without an activity neither wxApi nor the result listener is created and nothing is
        // registered here, so activityResultListener stays null.
        if (activity != null) {
            String appId = SdkContext.getInstance().getReadableConfig().getString("lilith_sdk_wechat_app_id");
            if (!TextUtils.isEmpty(appId)) {
                wxApi = WXAPIFactory.createWXAPI(activity, appId);
                wxApi.registerApp(appId);
            }
            // Keyed by the launching activity's class name; it receives the result of the image
            // picker started in handleFileShare.
            activityResultListener = new ActivityResultHandler(activity.getClass().getName()) {

                @Override
                public void onPrepare() {
                    // leave blank here
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, final Intent data) {
                    LLog.d(LOG_TAG, "onActivityResult " + requestCode);
                    if (requestCode == REQUEST_CODE) {
                        // The bitmap is decoded on the background executor and shareBitmap is
                        // called on that same thread, off the main thread.
                        SdkContext.getInstance().getThreadManager().getBackgroundExecutor().execute(new Runnable() {

                            @Override
                            public void run() {
                                Bitmap bitmap = ImagePicker.loadBitmapFromIntent(WeChatLoginStrategy.this.getActivity(), data, THUMB_SIZE, THUMB_SIZE);
                                shareBitmap(bitmap);
                            }

                        });
                    }
                }

            };
            SdkContext.getInstance().addListenerForType(authListener, 0); // add listener for wechat auth response
            SdkContext.getInstance().addListenerForType(activityResultListener, 1); // add listener for activity result
        }
    }

    /**
     * Builds a WeChat media message for event 11 (web page from share_url), 12 (text from
     * share_text) or 13 (video from share_url), adds the stored title and description when
     * non-empty, and sends it. A missing key, an unknown event, a null wxApi or a request failing
     * checkArgs all report -1; a sent request reports later through onShareResponse.
     */
    private void handleShare(int event, Bundle data) {
        WXMediaMessage.IMediaObject object = null;
        switch (event) {
            case 11: // web page
                if (data.containsKey("share_url")) {
                    object = new WXWebpageObject(data.getString("share_url"));
                }
                break;
            case 12: // text
                if (data.containsKey("share_text")) {
                    object = new WXTextObject(data.getString("share_text"));
                }
                break;
            case 13: // video
                if (data.containsKey("share_url")) {
                    object = new WXVideoObject();
                    ((WXVideoObject) object).videoUrl = data.getString("share_url");
                }
                break;
            default:
                break;
        }
        if (object != null) {
            final WXMediaMessage msg = new WXMediaMessage(object);
            if (!TextUtils.isEmpty(shareTitle)) msg.title = shareTitle;
            if (!TextUtils.isEmpty(shareDesc)) msg.description = shareDesc;
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            applyScene(req);
            if (wxApi != null && req.checkArgs()) {
                wxApi.sendReq(req);
                return;
            }
        }
        if (callback != null) {
            callback.onResult(false, -1, null);
        }
    }

    /**
     * Event 10 shares an image: an empty share_file_path opens the image picker, whose result
     * comes back through activityResultListener, while an existing regular file is decoded on the
     * background executor. A path that is missing or names a directory, and any other event,
     * report -1 at once.
     */
    private void handleFileShare(int event, Bundle data) {
        switch (event) {
            case 10: // image by file path
                final String filePath = data.getString("share_file_path");
                if (TextUtils.isEmpty(filePath)) ImagePicker.pickImage(getActivity(), REQUEST_CODE); else {
                    File file = new File(filePath);
                    if (file.exists() && !file.isDirectory()) {
                        SdkContext.getInstance().getThreadManager().getBackgroundExecutor().execute(new Runnable() {

                            @Override
                            public void run() {
                                Bitmap bitmap = ImagePicker.loadBitmapFromFile(filePath, THUMB_SIZE, THUMB_SIZE);
                                shareBitmap(bitmap);
                            }

                        });
                    } else if (callback != null) callback.onResult(false, -1, null);
                }
                break;
            default:
                if (callback != null) callback.onResult(false, -1, null);
                break;
        }
    }

    /**
     * Compresses the bitmap at THUMB_QUALITY into image bytes and sends them as an image message
     * with the stored scene. A null bitmap reports -20, the code onShareResponse uses for a
     * cancelled share, while a null wxApi or a failed checkArgs reports -1.
     */
    private void shareBitmap(Bitmap bitmap) {
        byte[] data = null;
        if (bitmap == null) {
            if (callback == null) return;
            callback.onResult(false, -20, null);
            return;
        } else data = ImagePicker.compressBitmap(bitmap, THUMB_QUALITY, true);
        if (data != null) LLog.d(LOG_TAG, "Wechat share bitmap data size is " + data.length);
        final WXImageObject object = new WXImageObject();
        object.imageData = data;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = object;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        applyScene(req);
        if (wxApi != null && req.checkArgs()) {
            wxApi.sendReq(req);
            return;
        }
        if (callback == null) return;
        callback.onResult(false, -1, null);
    }

    /**
     * Maps actionTarget 1 to a chat session and 2 to the timeline; any other value leaves
     * req.scene at its default.
     */
    private void applyScene(SendMessageToWX.Req req) {
        if (req == null) return;
        switch (actionTarget) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
    }

    /**
     * walk 0 gives a CommonLoginButton1 sized to its content, walk 1 a CommonLoginButton2 that
     * fills its parent's height; other values, or a missing activity, return null.
     */
    @Override
    public View createView(int walk) {
        Activity context = getActivity();
        if (context == null) return null;
        Resources resources = context.getResources();
        View button = null;
        switch (walk) {
            case 0:
                button = new CommonLoginButton1(getActivity())
                        .setIcon(resources.getDrawable(R.drawable.lilith_sdk_domestic_wechat_login_icon1))
                        .setLabel(resources.getString(R.string.lilith_sdk_domestic_wechat_login));
                button.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case 1:
                button = new CommonLoginButton2(getActivity())
                        .setIcon(resources.getDrawable(R.drawable.lilith_sdk_domestic_wechat_login_icon2))
                        .setLabel(resources.getString(R.string.lilith_sdk_domestic_wechat_login));
                button.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            default:
                break;
        }
        return button;
    }

    /**
     * Merges the caller's params into authParams, then asks WeChat for a snsapi_userinfo
     * authorization whose answer arrives at authListener.onAuthResponse. Without WeChat installed
     * the login fails with the not-installed error, and without wxApi it fails with -1.
     */
    @Override
    public void fillLoginParams(Map<String, String> paramsMap) {
        if (paramsMap != null) authParams.putAll(paramsMap);
        if (wxApi != null) {
            if (!wxApi.isWXAppInstalled()) {
                onLoginResult(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED, authParams);
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = STATE;
            wxApi.sendReq(req);
            return;
        }
        onLoginResult(false, -1, authParams);
    }

    @Override
    public void onLoginResult(boolean success, final int errorCode, Map<String, String> params) {
        // On failure with handlePreLoginError set, a toast is posted to the main looper: the
        // not-installed message for a missing app, nothing for a user cancel, and the generic
        // auth-error message otherwise.
        if (!success && handlePreLoginError) new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // The activity may be gone by the time the posted runnable runs, in which case no
                // toast is shown.
                Activity topActivity = getActivity();
                if (topActivity == null) {
                    return;
                }
                String target = topActivity.getString(R.string.lilith_sdk_domestic_wechat_login_name);
                String errorMessage = null;
                switch (errorCode) {
                    case ErrorConstants.ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED: // WeChat not installed
                        errorMessage = topActivity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed, target, target);
                        break;
                    case ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED: // cancelled by user
                        break;
                    default:
                        errorMessage = topActivity.getString(R.string.lilith_sdk_domestic_err_third_party_auth, target);
                        break;
                }
                if (errorMessage != null) ToastHelper.makeText(topActivity, errorMessage, Toast.LENGTH_SHORT).show();
            }

        });
        // Both listeners are dropped on every result, success or failure. Later WeChat responses,
        // including share responses, reach this strategy again once doAction registers them anew.
        SdkContext.getInstance().removeListener(authListener);
        SdkContext.getInstance().removeListener(activityResultListener);
        super.onLoginResult(success, errorCode, params);
    }

    /**
     * Stores the callback first so that every early failure reaches it. Sharing needs data, wxApi
     * and an installed WeChat app; then both listeners are registered again, since onLoginResult
     * removed them, and the share settings are read before dispatching by action.
     */
    @Override
    public void doAction(int action, Bundle data, ResultCallback callback) {
        this.callback = callback;
        if (data != null && wxApi != null) {
            if (!wxApi.isWXAppInstalled()) {
                Activity activity = getActivity();
                if (activity != null) {
                    String target = activity.getString(R.string.lilith_sdk_domestic_wechat_login_name);
                    ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed, target, target), Toast.LENGTH_SHORT).show();
                }
                if (this.callback != null) {
                    this.callback.onResult(false, -1, null);
                }
                return;
            }
            SdkContext.getInstance().addListenerForType(authListener, 0);
            SdkContext.getInstance().addListenerForType(activityResultListener, 1);
            // action_target defaults to 1, a chat session; shareTitle and shareDesc become null
            // when their keys are absent, and handleShare then skips them.
            actionTarget = data.getInt("action_target", 1);
            shareTitle = data.getString("share_title");
            shareDesc = data.getString("share_desc");
            switch (action) {
                case 11:
                case 12:
                case 13:
                    handleShare(action, data);
                    break;
                case 10:
                    handleFileShare(action, data);
                    break;
                default:
                    if (this.callback != null) this.callback.onResult(false, -1, null);
                    break;
            }
            return;
        }
        if (this.callback != null) this.callback.onResult(false, -1, null);
    }

    /**
     * Reads wx_id and wx_token from the login response and, if both are non-empty, fetches the
     * WeChat profile on the background executor and returns true, so the caller waits for
     * UserInfoCallback to report through callback. A missing key throws JSONException, which is
     * logged; in that case, or with any null argument, it returns false and no request is made.
     */
    @Override
    public boolean executeAfterLogin(User user, JSONObject response, UserResultCallback callback) {
        if (user == null || response == null || callback == null) return false;
        String openId = null, openToken = null;
        try {
            openId = response.getString("wx_id"); // openid from wechat
            openToken = response.getString("wx_token"); // access token from wechat
        } catch (JSONException e) {
            LLog.w(LOG_TAG, "executeAfterLogin:", e);
        }
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openToken)) {
            // The ThirdPartyInfo travels in the bundle that UserInfoCallback passes to the result
            // callback on success and on an empty or unmatched reply.
            ThirdPartyInfo thirdParty = new ThirdPartyInfo(user.getAppUid(), type, openId, openToken);
            Bundle resourceBundle = new Bundle();
            resourceBundle.putSerializable("ThirdPartyInfo", thirdParty);
            final Map<String, String> params = new HashMap<>();
            // UserInfoCallback compares the openid in the reply with this entry.
            params.put("openid", openId);
            params.put("access_token", openToken);
            final HttpClient.ResponseCallback responseCallback = new UserInfoCallback(this, resourceBundle, params, user, callback);
            SdkContext.getInstance().getThreadManager().getBackgroundExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    // Sends openid and access_token to WeChat's /sns/userinfo path over HTTPS on
                    // port 443.
                    SdkContext.getInstance().getHttpsEngine().getHttpsAsync("api.weixin.qq.com", 443, "/sns/userinfo", params, null, responseCallback);
                }

            });
            // call callback after response and parse...
            return true;
        }
        return false;
    }

}
