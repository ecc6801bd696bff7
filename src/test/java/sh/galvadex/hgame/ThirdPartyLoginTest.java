package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sh.galvadex.hgame.GameSession.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.QQApi;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;
import com.galnotra.sdk.domestic.activity.MobileLoginActivity;
import com.galnotra.sdk.domestic.activity.TypeAutoLoginActivity;
import com.galnotra.sdk.domestic.activity.TypeLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticLoginActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sh.galvadex.hgame.platform.Platform;

/**
 * Logins by the apps, which answer as they do: from the login screen of a device whose account
 * bound QQ or Weibo, and from the engine's login with a type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class ThirdPartyLoginTest {
    private final String OPEN_ID = "qq-" + System.nanoTime();

    @Rule
    public final GameSession session = new GameSession();

    @Before
    public void installTheApps() throws Exception {
        GameSession.installApp(QQApi.QQ_PACKAGE, QQApi.ACTION_LOGIN);
        GameSession.installApp("com.sina.weibo", "com.sina.weibo.action.AUTHORIZE");
        GameSession.installWeChat();
    }

    /**
     * The game's first login on a new device binds QQ to its guest; after a logout the next login
     * is refused for the bound device and opens the login screen, where a QQ or WeChat of no
     * account gets the screen's message and the bound QQ logs the account in.
     */
    @Test
    public void aBoundQqLogsInFromTheLoginScreen() throws Exception {
        UILessDomesticBindActivity bind = bindScreenOfTheFirstLogin();
        tap(bind.qqBindButton);
        signInWithQq(bind, OPEN_ID);
        long uid = identifiedUser();
        UILessDomesticLoginActivity login = session.loginScreenAfterALogout();

        tap(login.qqButton);
        signInWithQq(login, "qq-of-no-account-" + System.nanoTime());
        showsNoAccount(login, R.string.lilith_sdk_sp_uiless_domestic_swith_qq_no_account_err);
        tap(login.wechatButton);
        session.signInWithWeChat("wx-code-of-no-account-" + System.nanoTime());
        showsNoAccount(login, R.string.lilith_sdk_sp_uiless_domestic_swith_wechat_no_account_err);

        tap(login.qqButton);
        signInWithQq(login, OPEN_ID);
        logsInAgain(uid);
    }

    /**
     * The login screen's Weibo strategy hears every sign-in: after a Weibo of no account gets its
     * message, a second Weibo sign-in with the Weibo that the device's account bound logs it in.
     */
    @Test
    public void aSecondWeiboSignInOnTheLoginScreenLogsIn() throws Exception {
        String weiboUid = "wb-" + System.nanoTime();
        UILessDomesticBindActivity bind = bindScreenOfTheFirstLogin();
        tap(bind.weiboBindButton);
        signInWithWeibo(bind, weiboUid);
        long uid = identifiedUser();
        UILessDomesticLoginActivity login = session.loginScreenAfterALogout();

        tap(login.weiboButton);
        signInWithWeibo(login, "wb-of-no-account-" + System.nanoTime());
        showsNoAccount(login, R.string.lilith_sdk_sp_uiless_domestic_swith_weibo_no_account_err);
        tap(login.weiboButton);
        signInWithWeibo(login, weiboUid);
        logsInAgain(uid);
    }

    /**
     * The engine's WeChat login on a new device: the SDK asks WeChat's server for the user's info
     * with the openid and token that the login gave, and the game hears the login once, with the
     * account's uid.
     */
    @Test
    public void engineLoginWithTheWeChatTypeReachesTheGameOnce() throws Exception {
        GameSession.startBridge();
        JniBridge.loginWithType(5, -1);
        session.next(TypeAutoLoginActivity.class);
        session.next(TypeLoginActivity.class);
        session.signInWithWeChat("wx-code-" + System.nanoTime());
        session.waitFor("[native] callLoginFinished");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long uid = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser().getAppUid();
        assertTrue(session.printed().contains("[stub-server] GET /sns/userinfo -> ok"));
        assertEquals(1, session.printed().split("\\[native\\] callLoginFinished ").length - 1);
        assertTrue(session.printed().contains("[native] callLoginFinished status=true errorStatus=0 errorMsg=null loginType=5 authType=-1 uId=" + uid + " "));
    }

    /** On a new device the engine's QQ login goes on to QQ, which makes a new account. */
    @Test
    public void engineLoginWithTheQqTypeMakesANewAccount() throws Exception {
        GameSession.startBridge();
        JniBridge.loginWithType(6, -1);
        session.next(TypeAutoLoginActivity.class);
        signInWithQq(session.next(TypeLoginActivity.class), OPEN_ID);
        session.waitFor("[native] callLoginFinished");
        assertTrue(session.printed().contains("[native] callLoginFinished status=true errorStatus=0 errorMsg=null loginType=6 authType=-1"));
    }

    /** The engine's login with the phone type opens the phone screen, where phone and code log in. */
    @Test
    public void engineLoginWithThePhoneTypeOpensThePhoneScreen() throws Exception {
        String phone = GameSession.newPhone();
        GameSession.startBridge();
        JniBridge.loginWithType(1, 1);
        session.next(TypeAutoLoginActivity.class);
        MobileLoginActivity screen = session.next(MobileLoginActivity.class);
        screen.phoneInput.setText(phone);
        tap(screen.verifyWidget.acquireButton);
        screen.verifyWidget.codeEdit.setText(session.smsCode(phone, 1));
        screen.protocolWidget.setChecked(true);
        tap(screen.submitButton);
        session.next(LoginSuccessActivity.class);
        session.waitFor("[native] callLoginFinished");
        assertTrue(session.printed().contains("[native] callLoginFinished status=true errorStatus=0 errorMsg=null loginType=1 authType=1"));
    }

    /** The game's first login on a new device: its terms agreed, the bind screen's terms checked. */
    private UILessDomesticBindActivity bindScreenOfTheFirstLogin() throws InterruptedException {
        IJavaInterface.sendMessage(Platform.MSG_LOGIN);
        session.agreeTerms(session.next(UILessDomesticAutoLoginActivity.class));
        UILessDomesticBindActivity bind = session.next(UILessDomesticBindActivity.class);
        tap(bind.findViewById(R.id.check_protocol));
        return bind;
    }

    /** After the bind, a real name: the game has its login, and this is the account's uid. */
    private long identifiedUser() throws InterruptedException {
        GameSession.giveRealName(session.next(UILessDomesticIdentifyActivity.class));
        session.waitFor("[native] msgCallback event=login");
        return ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser().getAppUid();
    }

    /** The game hears a second login of the account. */
    private void logsInAgain(long uid) throws InterruptedException {
        String loggedIn = "[native] msgCallback event=login msg1=success msg2=" + uid + " ";
        SdkHost.idleUntil(() -> session.printed().lastIndexOf(loggedIn) > session.printed().indexOf(loggedIn));
        assertTrue(session.printed().lastIndexOf(loggedIn) > session.printed().indexOf(loggedIn));
    }

    /** Weibo signs in its user of this uid, answering the screen that asked. */
    private void signInWithWeibo(Activity screen, String uid) throws InterruptedException {
        Intent request = session.appRequest(screen);
        GameSession.appAnswers(screen, request, new Intent().putExtra("uid", uid).putExtra("access_token", "token-" + uid));
    }

    /** The dialog of the login screen's message for a sign-in that opens no account. */
    private static void showsNoAccount(Activity screen, int message) throws InterruptedException {
        String expected = screen.getString(message);
        SdkHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** QQ signs in the account of that openid, answering the screen that asked. */
    private void signInWithQq(Activity screen, String openId) throws InterruptedException {
        Intent request = session.appRequest(screen);
        assertEquals(QQApi.ACTION_LOGIN, request.getAction());
        GameSession.appAnswers(screen, request, new Intent().putExtra("key_action", "action_login")
                .putExtra("key_response", "{\"openid\":\"" + openId + "\",\"access_token\":\"token-" + openId + "\",\"expires_in\":7776000}"));
    }
}
