/*
 * Connects the platform's Weibo SDK to the base login strategy for both authorization and sharing.
 * The constructor builds the SDK handle and an activity-result handler; that handler must be
 * registered with SdkContext before each authorize or share call, because onLoginResult
 * unregisters it. Login fills extraParams from the OAuth token and reports through onLoginResult.
 * doAction either assembles a WeiboMultiMessage from Bundle keys or launches an image picker whose
 * result is decoded on a worker thread and shared. Share outcomes reach the most recent
 * ResultCallback kept in pendingCallback, with code 0 on success, -20 on cancel or an undecodable
 * image, and -1 otherwise.
 */
package com.galnotra.sdk.base.strategy.login.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;
import com.galnotra.sdk.domestic.widget.CommonLoginButton2;
import com.galnotra.sdk.ImagePicker;
import com.galnotra.sdk.ActivityResultHandler;
import com.galnotra.sdk.SdkContext;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 微博登录与分享逻辑处理
 */
public class WeiboLoginStrategy extends BaseLoginStrategy {
    public static final String TAG = "WeiBoLoginStrategy";
    /**
     * Request code that the activity-result handler uses to tell an image-picker result apart from
     * Weibo SDK results.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 2002;
    /**
     * Passed as both the width and height arguments when the picked image is decoded.
     */
    public static final int IMAGE_MAX_SIZE = 800;
    /**
     * Set from the "action_target" key on each doAction call, defaulting to 3.
     */
    public int actionTarget;
    /**
     * Replaced on every doAction call, so share and image-picker results go only to the latest
     * caller.
     */
    public ResultCallback pendingCallback;

    /**
     * 微博API
     */
    public IWBAPI wbApi;
    /**
     * Remains null if the constructor receives a null activity.
     */
    public ActivityResultHandler activityResultHandler = null;
    //需要传到返回结果给服务端的参数
    public final Map<String, String> extraParams = new HashMap<>();

    /**
     * With a null activity, wbApi stays null, so later login and share requests fail with -1.
     */
    public WeiboLoginStrategy(Activity activity, LoginType loginType, LoginListener listener) {
        super(activity, loginType, listener);
        LLog.d(TAG, "WeiboLoginStrategy init");
        Activity mActivity = activity;
        if (mActivity != null) {
            boolean betaMode = AppUtils.getConfigValue(activity,"lilith_sdk_weibo_app_key",false);
            String appKey = AppUtils.getConfigValue(activity,"lilith_sdk_weibo_app_key",null);
            String redirectUrl = AppUtils.getConfigValue(activity,"lilith_sdk_weibo_redirect_url",null);
            String scope = "all";

            // A missing key or URL is only logged; the SDK is still registered with the empty
            // values.
            if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(scope) || TextUtils.isEmpty(redirectUrl)){
                LLog.d(TAG, "appkey or scope or redirectUrl is empty");
            }

            //初始化微博sdk配置
            AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, scope);
            wbApi = WBAPIFactory.createWBAPI(activity);
            wbApi.registerApp(activity, authInfo);
            wbApi.setLoggerEnable(betaMode);

            LLog.d(TAG,"activity = " + activity.getClass().getName());
            //注册对应的ActivityResultHandler
            activityResultHandler = new ActivityResultHandler(activity.getClass().getName()) {
                @Override
                public void onActivityResult(int requestCode, int resultCode, final Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    LLog.d(TAG,"onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
                    // Picker results are not forwarded to the Weibo SDK; every other request code
                    // goes to both the auth and share result handlers.
                    if(requestCode == REQUEST_CODE_PICK_IMAGE){
                        //在后台线程解码所选图片并分享
                        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                WeiboLoginStrategy weiboLoginStrategy = WeiboLoginStrategy.this;
                                weiboLoginStrategy.shareImage(ImagePicker.loadBitmapFromIntent(weiboLoginStrategy.getActivity(), data, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE));
                            }
                        });
                    } else {
                        //微博授权及分享回调
                        if (wbApi != null) {
                            wbApi.authorizeCallback(requestCode, resultCode, data);
                            wbApi.doResultIntent(data, new WeiboShareCallback());
                        }
                    }
                }
            };
            // Type 1 is the listener type re-registered in fillLoginParams and doAction and
            // removed in onLoginResult.
            SdkContext.getInstance().addListenerForType(activityResultHandler, 1);
        }
    }

    /**
     * Runs on the executor thread after an image is picked; a null bitmap (nothing decodable
     * chosen) is reported as -20, the same code as a cancelled share.
     */
    private void shareImage(Bitmap bitmap) {
        if(bitmap == null){
            if(pendingCallback != null){
                pendingCallback.onResult(false,-20,null);
            }
        } else {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            ImageObject imageObject = new ImageObject();
            //图片内容
            imageObject.setImageData(bitmap);
            weiboMessage.imageObject = imageObject;
            //发送多媒体消息
            wbApi.shareMessage(weiboMessage,true);
        }
    }

    /**
     * 文件是否存在
     */
    private boolean fileExists(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return false;
        }

        File file = new File(filePath);
        if(file.isDirectory() || !file.exists()){
            LLog.d(TAG,"file " + filePath + " not exists");
            return false;
        }
        return true;
    }

    /**
     * 集合中任意一个文件存在
     */
    private boolean anyFileExists(ArrayList<String> filePaths){
        if(filePaths == null){
            return false;
        }

        int fileCount = 0;
        for(String filePath : filePaths){
            if(fileExists(filePath)){
                fileCount++;
            }
        }
        return fileCount != 0;
    }

    /**
     * 添加图片信息
     * @return 是否成功添加
     */
    private boolean attachFileImage(WeiboMultiMessage weiboMessage, Bundle params){
        if (params.containsKey("share_file_path")){
            String filePath = params.getString("share_file_path");
            LLog.d(TAG,"filePath = " + filePath);
            LLog.d(TAG,"storageDirectory = " + Environment.getExternalStorageDirectory().getPath());
            //如果文件不存在 那么就不处理
            if(fileExists(filePath)){
                ImageObject imageObject = new ImageObject();
                //设置图片 本地路径
                imageObject.setImageData(BitmapFactory.decodeFile(filePath));
                weiboMessage.imageObject = imageObject;
                LLog.d(TAG,"set image object");
                return true;
            }
        }
        return false;
    }

    /**
     * 增加多张图片
     */
    private boolean attachMultiImages(WeiboMultiMessage weiboMessage, Bundle params){
        //判断支持多张图片分享
        if(wbApi.isWBAppSupportMultipleImage()){
            // Is null when the key is absent, which anyFileExists turns into false.
            ArrayList<String> filePaths = params.getStringArrayList("share_multi_image_path");
            if(!anyFileExists(filePaths)){
                return false;
            }
            MultiImageObject multiImageObject = new MultiImageObject();
            ArrayList<Uri> uris = new ArrayList<>();
            //准备图片数据
            for(int i=0;i<filePaths.size();i++){
                try {
                    Uri uri = Uri.fromFile(new File(filePaths.get(i)));
                    uris.add(uri);
                } catch (Exception e) {
                    LLog.w(TAG,"fail to parse image file " + filePaths.get(i),e);
                }
            }

            multiImageObject.imageList = uris;
            weiboMessage.multiImageObject = multiImageObject;
            return true;
        }
        LLog.d(TAG,"isWBAppSupportMultipleImage false");
        return false;
    }

    /**
     * 增加文本信息
     * @return 是否成功
     */
    private boolean attachText(WeiboMultiMessage weiboMessage, Bundle params){
        if(params.containsKey("share_text")){
            TextObject textObject = new TextObject();
            textObject.text = params.getString("share_text");
            LLog.d(TAG,"text = " + textObject.text);
            weiboMessage.textObject = textObject;
            return true;
        }
        return false;
    }

    /**
     * Reads a WBWebObject parcelable and converts it into the SDK's WebpageObject. A missing key
     * or a null parcel returns false, so no link card is attached.
     */
    private boolean attachWebpage(WeiboMultiMessage weiboMessage, Bundle params){
        if(params.containsKey("share_web_object")){
            WBWebObject webObject = params.getParcelable("share_web_object");
            if(webObject == null){
                return false;
            }

            LLog.d(TAG,"init WebpageObject");
            WebpageObject mediaObject = new WebpageObject();
            // A fresh random identifier is generated for every share.
            mediaObject.identify = UUID.randomUUID().toString();
            mediaObject.title = webObject.getTitle();
            mediaObject.description = webObject.getDescription();

            // 设置网页对象的缩略图
            String describeImagePath = webObject.getDescribeImagePath();
            if(fileExists(describeImagePath)){
                LLog.d(TAG,"describeImagePath exist " + describeImagePath);
                // If decoding fails and returns null, compress throws inside the try. The
                // exception is printed and thumbData stays unset, but the webpage is still
                // attached.
                Bitmap bitmap = BitmapFactory.decodeFile(describeImagePath);
                ByteArrayOutputStream ms = null;
                try {
                    ms = new ByteArrayOutputStream();
                    // The thumbnail is re-encoded as JPEG at quality 85 into an in-memory buffer.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, ms);
                    mediaObject.thumbData = ms.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (ms != null) {
                            ms.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            mediaObject.actionUrl = webObject.getActionUrl();
            LLog.d(TAG,"actionUrl = " + mediaObject.actionUrl);
            mediaObject.defaultText = webObject.getDefaultText();
            weiboMessage.mediaObject = mediaObject;
            return true;
        }
        return false;
    }

    /**
     * 增加超话
     */
    private boolean attachSuperGroup(WeiboMultiMessage weiboMessage, Bundle params){
        if(params.containsKey("share_super_group")){
            WBSuperGroupObject groupObject = params.getParcelable("share_super_group");
            if(groupObject != null){
                SuperGroupObject superGroupObject = new SuperGroupObject();
                superGroupObject.sgName = groupObject.sgName;
                superGroupObject.secName = groupObject.secName;
                superGroupObject.sgExtParam = groupObject.sgExtParam;
                weiboMessage.superGroupObject = superGroupObject;
            }
            return true;
        }
        return false;
    }

    /**
     * Despite the key name, the value is treated as a local file path and turned into a file Uri,
     * and only an existing file is attached.
     */
    private boolean attachVideo(WeiboMultiMessage weiboMessage, Bundle params){
        if(params.containsKey("share_video_url")){
            String videoPath = params.getString("share_video_url");
            if(fileExists(videoPath)){
                VideoSourceObject videoSourceObject = new VideoSourceObject();
                // 设置视频本地路径
                LLog.d(TAG,"video path = " + videoPath);
                videoSourceObject.videoPath = Uri.fromFile(new File(videoPath));
                weiboMessage.videoSourceObject = videoSourceObject;
                return true;
            }
        }
        return false;
    }

    /**
     * 填充消息
     * 支持组合消息
     * @return 是否成功
     */
    private boolean fillMessage(WeiboMultiMessage weiboMessage, Bundle params) {
        try {
            //需要对结果集进行或运算 否则当出现组合消息时 结果不正确
            boolean result = false;
            result |= attachText(weiboMessage, params);// 设置分享的文本内容

            result |= attachWebpage(weiboMessage, params);// 设置网页

            result |= attachFileImage(weiboMessage,params);// 设置单张图片

            result |= attachVideo(weiboMessage,params);// 设置视频

            result |= attachMultiImages(weiboMessage,params);// 设置多张图片

            result |= attachSuperGroup(weiboMessage,params);// 设置超话
            return result;
        } catch (Exception e) {
            LLog.d(TAG, "handleShareMessage fail ", e);
            return false;
        }
    }

    @Override
    public View createView(int style) {
        Activity mActivity = getActivity();
        if (mActivity != null) {
            Resources resources =  mActivity.getResources();
            View resultView = null;
            switch (style) {
                case 0:
                    resultView = new CommonLoginButton1(getActivity())
                            .setIcon(resources.getDrawable(R.drawable.lilith_sdk_domestic_weibo_login_icon1))
                            .setLabel(resources.getString(R.string.lilith_sdk_domestic_weibo_login));
                    resultView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 1:
                    resultView = new CommonLoginButton2(getActivity())
                            .setIcon(resources.getDrawable(R.drawable.lilith_sdk_domestic_weibo_login_icon2))
                            .setLabel(resources.getString(R.string.lilith_sdk_domestic_weibo_login));
                    resultView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
            }
            return resultView;
        }
        return null;
    }

    @Override
    public void fillLoginParams(Map<String, String> params){
        if(params != null){
            extraParams.putAll(params);
        }
        LLog.d(TAG, "weibo doPreLogin");
        SdkContext.getInstance().addListenerForType(activityResultHandler, 1);
        if (wbApi != null) {
            try {
                wbApi.authorize(new WbAuthListener() {

                    @Override
                    public void onError(UiError error) {
                        if(error != null) {
                            LLog.d(TAG, "weibo login onError " + error.errorCode + ", msg = " + error.errorMessage
                                    + ", detail = " + error.errorDetail);
                        }
                        // Errors are reported as -1 whether or not the SDK supplied a UiError.
                        WeiboLoginStrategy.this.onLoginResult(false,-1,extraParams);
                    }

                    @Override
                    public void onComplete(Oauth2AccessToken token) {
                        if(token != null){
                            LLog.d(TAG, "weibo login onComplete " + token.getScreenName()
                                    + ", uid = " + token.getUid());
                            // The Weibo uid and access token are passed on as "player_id" and
                            // "pass" for the server, and the screen name goes into loginBundle.
                            extraParams.put("player_id", token.getUid());
                            extraParams.put("pass", token.getAccessToken());
                            loginBundle.putString("user_name", token.getScreenName());
                            WeiboLoginStrategy.this.onLoginResult(true, 0, extraParams);
                            // This is set only after onLoginResult has already run with success.
                            mStrategyType = 1;
                        } else {
                            WeiboLoginStrategy.this.onLoginResult(false,-1,extraParams);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LLog.d(TAG, "onCancel");
                        WeiboLoginStrategy.this.onLoginResult(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED, extraParams);
                    }

                });
                // Returning here leaves the outcome to the listener; the failure below is reached
                // only when wbApi is null or authorize throws.
                return;
            } catch (Exception e) {
                LLog.w(TAG, "wb authorize fail", e);
            }
        }
        onLoginResult(false, -1, extraParams);
    }

    @Override
    public void onLoginResult(final boolean success, final int errorCode, Map<String, String> extraParams){
        if(!success && handlePreLoginError){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity mActivity = getActivity();
                    if(mActivity != null) {
                        String name = mActivity.getString(R.string.lilith_sdk_domestic_weibo_login_name);
                        if (errorCode != ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED) {
                            ToastHelper.makeText(mActivity, mActivity.getString(R.string.lilith_sdk_domestic_err_third_party_auth, name), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        // The handler is unregistered on every outcome, which is why each new login or share
        // registers it again.
        SdkContext.getInstance().removeListener(activityResultHandler);
        super.onLoginResult(success,errorCode,extraParams);
    }

    /**
     * 分享结果的回调
     */
    public class WeiboShareCallback implements WbShareCallback {

        @Override
        public void onComplete() {
            LLog.d(TAG, "share onComplete");
            if (pendingCallback != null) {
                pendingCallback.onResult(true, 0, null);
            }
        }

        @Override
        public void onCancel() {
            LLog.d(TAG, "share onCancel");
            if (pendingCallback != null) {
                pendingCallback.onResult(false, -20, null);
            }
        }

        @Override
        public void onError(UiError error) {
            if(error != null) {
                LLog.d(TAG, "share onError " + error.errorCode + ", msg = " + error.errorMessage
                        + ", detail = " + error.errorDetail);
            }
            if (pendingCallback != null) {
                pendingCallback.onResult(false, -1, null);
            }
        }
    }

    @Override
    public void doAction(int action, Bundle params, ResultCallback callback) {
        super.doAction(action, params, callback);
        LLog.d(TAG, "doAction");
        pendingCallback = callback;

        if (params != null && wbApi != null) {
            LLog.d(TAG, "params = " + params.toString());
            // Registered before any share so that the SDK result intent, or the picker result,
            // reaches the handler.
            SdkContext.getInstance().addListenerForType(activityResultHandler, 1);

            if (!wbApi.isWBAppInstalled()) {
                Activity activity = getActivity();
                if (activity != null) {
                    String name = activity.getString(R.string.lilith_sdk_domestic_weibo_login_name);
                    // The app name is passed twice as format arguments to the "not installed"
                    // message.
                    ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed, name, name),
                            Toast.LENGTH_SHORT).show();
                }
                if (pendingCallback != null) {
                    pendingCallback.onResult(false, -1, null);
                }
                return;
            }

            actionTarget = params.getInt("action_target", 3);

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            switch(action){
                // These action codes all share one path: the message is built from whatever keys
                // are present in params.
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 16:
                case 18:
                    if(fillMessage(weiboMessage, params)){
                        wbApi.shareMessage(weiboMessage, true);
                        LLog.d(TAG,"shareMessage start");
                    } else {
                        if(pendingCallback != null){
                            pendingCallback.onResult(false,-1,null);
                        }
                    }
                    break;
                case 17://选择图片后分享
                    // Nothing is reported here; the result arrives later through the
                    // activity-result handler and shareImage.
                    ImagePicker.pickImage(getActivity(),REQUEST_CODE_PICK_IMAGE);
                    break;
                default:
                    if(pendingCallback != null){
                        pendingCallback.onResult(false, -1, null);
                    }
                    break;
            }
        } else {
            if(pendingCallback != null){
                pendingCallback.onResult(false,-1,null);
            }
        }
    }

}
