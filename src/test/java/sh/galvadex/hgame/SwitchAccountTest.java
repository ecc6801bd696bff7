/*
 * Drives the SDK's account switch and logout from the game's side under Robolectric. The
 * GameSession rule hands over each screen in the order it opens (next), gives the SMS codes sent
 * to a number, and keeps the printed log that the asserts search for native callbacks. The two
 * switch tests reach the switch screen through the engine's bridge after a guest login. The logout
 * test goes back in through the auto-login screen. Uids are always read from the primary
 * UserManager's current user.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galnotra.sdk.MobileCodeSender;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticSwitchActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticVerificationCodeActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sh.galvadex.hgame.platform.Platform;

/**
 * Account changes that the game asks for: a switch to another account, and a logout that makes
 * the next login a new one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class SwitchAccountTest {
    /**
     * Made once per test instance, and JUnit builds a new instance for each test method.
     */
    private final String PHONE = GameSession.newPhone();

    /**
     * As a JUnit rule, the session wraps every test, and the log, codes and screens used below all
     * come from it.
     */
    @Rule
    public final GameSession session = new GameSession();

    /**
     * The switch screen is paused under the code screen, so the code screen's login result is
     * what the game hears: a switch to the phone's account.
     */
    @Test
    public void switchingToAPhoneAccountReachesTheNativeSideAsASwitchToThatAccount() throws Exception {
        // An account that the phone opens, made by a phone login; then a guest plays.
        ((MobileCodeSender) SdkContext.getInstance().getHandler(3)).sendLoginCode(PHONE);
        Map<String, String> phoneLogin = new HashMap<>();
        phoneLogin.put("type", "1");
        phoneLogin.put("auth_type", "1");
        phoneLogin.put("player_id", PHONE);
        phoneLogin.put("pass", session.smsCode(PHONE, 1));
        SdkHost.login(phoneLogin);
        // Taken before the guest login replaces the current user, so the final assert can tell
        // that the switch landed on this account and not on the guest.
        long phoneUid = currentUid();
        UILessDomesticSwitchActivity switchScreen = guestOnSwitchScreen();
        switchScreen.checkBox.setChecked(true);
        switchScreen.phoneInput.setText(PHONE);
        GameSession.tap(switchScreen.submitButton);
        UILessDomesticVerificationCodeActivity code = session.next(UILessDomesticVerificationCodeActivity.class);
        code.verifyCodeController.views.codeInput.setText(session.smsCode(PHONE, 2));
        GameSession.tap(code.verifyCodeController.views.submitButton);
        // Blocks until the printed log holds this text, so the contains check below reads a log
        // that already has the callback's line.
        session.waitFor("[native] callSwitchFinished");

        // The trailing space keeps a uid from matching as the prefix of a longer uid.
        assertTrue(session.printed().contains("[native] callSwitchFinished status=true errorStatus=0 errorMsg=null errorType=1 switchType=1 uId=" + phoneUid + " "));
    }

    @Test
    public void badNumberShowsTheTipOfTheSwitchScreen() throws Exception {
        UILessDomesticSwitchActivity switchScreen = guestOnSwitchScreen();
        switchScreen.checkBox.setChecked(true);
        // Seven digits, not a whole phone number, so the submit stays on this screen and fills
        // phoneErrorView instead of opening the code screen.
        switchScreen.phoneInput.setText("1234567");
        GameSession.tap(switchScreen.submitButton);

        assertEquals(View.VISIBLE, switchScreen.phoneErrorView.getVisibility());
        assertEquals(switchScreen.getString(R.string.lilith_sdk_domestic_check_phone_number),
                switchScreen.phoneErrorView.getText().toString());
    }

    @Test
    public void afterTheGameLogsOutTheNextLoginIsANewQuickLogin() throws Exception {
        SdkHost.loginAsGuest();
        long savedUid = currentUid();

        // After the logout, the MSG_LOGIN below opens the auto-login screen and its terms again,
        // so it makes a new account instead of restoring savedUid.
        JniBridge.logout();
        IJavaInterface.sendMessage(Platform.MSG_LOGIN);
        UILessDomesticAutoLoginActivity autoLogin = session.next(UILessDomesticAutoLoginActivity.class);
        session.agreeTerms(autoLogin);
        // Runs the main looper until the current user's uid differs from the one saved before the
        // logout.
        SdkHost.idleUntil(() -> currentUid() != savedUid);

        assertNotEquals(savedUid, currentUid());
    }

    /** A guest plays; the engine starts the SDK's bridge and asks for the switch screen. */
    private UILessDomesticSwitchActivity guestOnSwitchScreen() throws Exception {
        SdkHost.loginAsGuest();
        IJavaInterface.invoke("callApp", "{\"msg\":\"sdkOnCreate\"}");
        JniBridge.start();
        JniBridge.switchLogin();
        return session.next(UILessDomesticSwitchActivity.class);
    }

    private static long currentUid() {
        // The current user's app uid; the tests compare these values from before and after a
        // login.
        return ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser().getAppUid();
    }
}
