/*
 * Runs the game's login through a GameSession rule, which gives the app, the printed output and
 * helpers for stepping through screens. gameHasLogin looks for the native callback line with the
 * user's app uid and token, so it passes only when the native side received that exact account.
 * The first test logs a new phone in with the bridge started. The second logs in, restarts and
 * sends the login message again, expecting the auto-login screen to use the saved account and no
 * further screen to start.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sh.galvadex.hgame.platform.Platform;

/**
 * The game's login, from the launcher through the SDK's UI-less screens to the native side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class LoginFlowTest {
    @Rule
    public final GameSession session = new GameSession();

    private boolean gameHasLogin(User user) {
        // Uid and token must both appear in one line and in this order, so a login for another
        // account or with another token does not match.
        return session.printed().contains("[native] msgCallback event=login msg1=success msg2=" + user.getAppUid()
                + " msg3=" + user.getAppToken());
    }

    @Test
    public void firstLoginAgreesTheTermsThenTheGuestBindsAPhoneAndGivesARealName() throws Exception {
        // The engine starts the SDK's bridge, whose observer hands logins to the native side too.
        JniBridge.start();
        User user = session.loginOnNewDevice(GameSession.newPhone());
        assertTrue(user.userInfo.isIdentified());
        assertTrue(gameHasLogin(user));
        // The finish line must carry the user's login type, auth type and uid; errorStatus=0 and
        // errorMsg=null mark a login without error.
        assertTrue(session.printed().contains("[native] callLoginFinished status=true errorStatus=0 errorMsg=null loginType="
                + user.getLoginType().getLoginType() + " authType=" + user.getLoginType().getAuthType() + " uId=" + user.getAppUid()));
    }

    @Test
    public void nextStartLogsInWithTheSavedAccountWithoutAScreen() throws Throwable {
        long uid = session.loginOnNewDevice(GameSession.newPhone()).getAppUid();
        // After restart, the account saved by the first login is expected to still be found.
        session.restart();
        IJavaInterface.sendMessage(Platform.MSG_LOGIN);
        session.next(UILessDomesticAutoLoginActivity.class);
        session.waitFor("[native] msgCallback event=login");
        // The current user is read from the SDK's primary manager, not from the printed lines, so
        // the uid check does not depend on the native output.
        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        assertEquals(uid, user.getAppUid());
        assertTrue(gameHasLogin(user));
        // Nothing else may have been started after the auto-login screen: the player sees no
        // screen.
        assertNull(shadowOf(session.app).getNextStartedActivity());
    }
}
