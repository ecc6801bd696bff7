package sdk.JPush;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

/**
 * The game's push messages through JPush: started once the player has agreed to the privacy terms
 * (SDKInterface.lilithSDKInit); the registration id is the push client id native code asks for.
 */
public class JPushMessage {

    private static JPushMessage sInstance;
    private Application mApplication;

    public static synchronized JPushMessage getInstance() {
        if (sInstance == null) {
            sInstance = new JPushMessage();
        }
        return sInstance;
    }

    public void init(Application app) {
        mApplication = app;
        JPushInterface.init(app);
    }

    /**
     * "" until JPush has registered this device, as JPush answers.
     */
    public String getJPushClientId() {
        if (mApplication == null) {
            return "";
        }
        return JPushInterface.getRegistrationID(mApplication);
    }
}
