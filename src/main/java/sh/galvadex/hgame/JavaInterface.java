/*
 * Answers requests from the IJavaInterface base class by forwarding them to the SDK singletons and
 * to the activity held by Platform, and always hands back a string except in the download call.
 * The extra-call, notify and cancel handlers catch any exception, print it and return an empty
 * string, so a caller cannot tell failure from an empty result.
 */
package sh.galvadex.hgame;

import android.content.Context;

import org.json.JSONObject;

import sdk.JPush.JPushMessage;
import sdk.JPush.LocalNotification;
import sdk.SDKInterface;

import sh.galvadex.hgame.download.ApkUtils;
import sh.galvadex.hgame.platform.Platform;

public class JavaInterface extends IJavaInterface {

    public static final String TAG = JavaInterface.class.getSimpleName();

    @Override
    protected String extraCallApp( String code, JSONObject data){
        try {
            // An unknown code matches no case and falls through to the empty string below; note
            // that "getAccountInfo" is served by getUserInfo.
            switch (code) {
                case "getDapParams":
                    return SDKInterface.getDapParams();
                case "getAssocaitePhone":
                    return SDKInterface.getAssocaitePhone();
                case "getAccountInfo":
                    return SDKInterface.getUserInfo();
                case "getOfficePrivacyAgree":
                    // The flag is turned into "True" or "False" with a capital first letter.
                    return SDKInterface.isOfficePrivacyAgree ? "True" : "False";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

   @Override
    protected String sendNotify(JSONObject data){
        try {
            Context activity = Platform.getInstance().getActivity();
            String defTitle = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
            // Each missing key gets a default: the title falls back to the app's label, the text
            // to empty, the delay to 0 and the id to 1.
            String title = data.has("title")?data.getString("title"):defTitle;
            String text = data.has("text")?data.getString("text"):"";
            int delay = data.has("delay")?data.getInt("delay"):0;
            int notifyId = data.has("notifyId")?data.getInt("notifyId"):1;
            // The delay arrives in seconds and is passed on in milliseconds, so a delay of 5
            // becomes 5000.
            LocalNotification.getInstance().sendNotify(notifyId,title,text,delay*1000);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected String cancelNotify(JSONObject data){
        try {
            // The default id of 1 matches the one in sendNotify, so a cancel without an id removes
            // a notification that was sent without one.
            int notifyId = data.has("notifyId")?data.getInt("notifyId"):1;
            LocalNotification.getInstance().cancelNofity(notifyId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getPushClientId(JSONObject data){
       return JPushMessage.getInstance().getJPushClientId();
    }
    @Override
    protected void downloadApk(String url) {
        ApkUtils.goToDownload(Platform.getInstance().getActivity(),url);
    }
    @Override
    protected String checkNotificationPer(){
        // String concatenation gives a lowercase "true" or "false", unlike the capitalised flag in
        // extraCallApp.
        return ""+ApkUtils.isNotificationEnabled(Platform.getInstance().getActivity());
    }
}
