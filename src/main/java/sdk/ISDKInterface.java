package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import sh.galvadex.hgame.tools.HgameInterface;

/**
 * Base of the game's SDK adapter: one method for each thing the game asks of its account SDK, and
 * the activity that the SDK's screens start from. A build's adapter (SDKInterface) says what its
 * SDK does; the hooks that it extends with super calls do nothing here. The SDK's results reach
 * the game through the observer inherited from Observer.
 */
public abstract class ISDKInterface extends Observer {

    private Activity mActivity;

    /**
     * The game's activity, set by Platform before the activity's onCreate reaches the adapter.
     */
    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public abstract void initApp(Application app);

    public void lilithSDKInit() {
    }

    public void showPrivacy(Bundle savedInstanceState, Activity mActivity, HgameInterface hgameInterface) {
    }

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, String productId, String extraInfo);

    public abstract void showFaq(Activity activity, Bundle bd);

    public abstract void showConversation(Activity activity, Bundle bd);

    public abstract void showTerms(Activity activity);

    public abstract void switchOrLink(Activity activity);

    public abstract void onApplicationTerminate();

    public abstract void reportRevenue(String category, String eventName, String currency, double amount, String... params);

    public abstract void report(String category, String eventName, String... params);

    public abstract void reportToLilithImmediate(String eventName, String... params);

    public abstract void setConversationExtraInfo(Bundle bundle);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void reportOnCreate();

    public abstract void onDestroy();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onNewIntent(Intent intent);

    public abstract void onStart();

    public abstract void onStop();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public abstract void onKeyUp(int keyCode, KeyEvent event);

    public abstract void shareToWechat(Bundle args);

    public abstract void shareToFriend(Bundle args);

    public abstract void shareToQQ(Bundle args);

    public abstract void shareToWeibo(Bundle args);

    public abstract void genShareQRCode(Bundle args);

    public abstract void setLilithSDKInfo(Bundle args);

    public abstract void bindLoginType(String loginType);

    public abstract void startIdCertification();

    public abstract void getDeviceInfo();

    public abstract boolean getSdkDebugSwitch();
}
