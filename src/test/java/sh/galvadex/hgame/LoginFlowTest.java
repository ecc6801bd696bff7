package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticVerificationCodeActivity;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * The game's login on a new device: the auto-login screen asks for the terms, a guest logs
     * in and is sent to bind a phone, which takes the code that the server sends, and then to
     * give a real name; the game then has its login.
     */
    private User loginOnNewDevice() throws Exception {
        Platform.getInstance().getSDKInterface().login(session.game);
        UILessDomesticAutoLoginActivity autoLogin = session.next(UILessDomesticAutoLoginActivity.class);
        session.agreeTerms(autoLogin);
        UILessDomesticBindActivity bind = session.next(UILessDomesticBindActivity.class);
        assertEquals(6, bind.fromType);
        assertTrue(session.printed().contains("[stub-server] POST /api/sdk/login -> ok"));

        // The guest binds a phone with the code that the server sends, then gives a real name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bind.checkBox.setChecked(true);
        // A number of its own: the stand-in server lives as long as the test run.
        String phone = String.valueOf(13800000000L + System.nanoTime() % 100000000L);
        bind.phoneInput.setText(phone);
        bind.submitButton.performClick();
        UILessDomesticVerificationCodeActivity code = session.next(UILessDomesticVerificationCodeActivity.class);
        session.waitFor("SMS to " + phone + ": code ");
        Matcher sent = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(session.printed());
        assertTrue(sent.find());
        ((EditText) code.findViewById(R.id.et_domestic_vercode)).setText(sent.group(1));
        code.findViewById(R.id.btn_domestic_submit).performClick();
        UILessDomesticIdentifyActivity identify = session.next(UILessDomesticIdentifyActivity.class);
        identify.nameInput.setText("张三");
        identify.idNumberInput.setText("11010519491231002X");
        identify.submitButton.performClick();
        session.waitFor("[native] msgCallback event=login");
        return ((UserManager) SdkContext.getInstance().getManager(0)).getCurrentUser();
    }

    private boolean gameHasLogin(User user) {
        return session.printed().contains("[native] msgCallback event=login msg1=success msg2=" + user.getAppUid()
                + " msg3=" + user.getAppToken());
    }

    @Test
    public void firstLoginAgreesTheTermsThenTheGuestBindsAPhoneAndGivesARealName() throws Exception {
        User user = loginOnNewDevice();
        assertTrue(user.userInfo.isIdentified());
        assertTrue(gameHasLogin(user));
    }

    @Test
    public void nextStartLogsInWithTheSavedAccountWithoutAScreen() throws Throwable {
        long uid = loginOnNewDevice().getAppUid();
        session.restart();
        Platform.getInstance().getSDKInterface().login(session.game);
        session.next(UILessDomesticAutoLoginActivity.class);
        session.waitFor("[native] msgCallback event=login");
        User user = ((UserManager) SdkContext.getInstance().getManager(0)).getCurrentUser();
        assertEquals(uid, user.getAppUid());
        assertTrue(gameHasLogin(user));
        assertNull(shadowOf(session.app).getNextStartedActivity());
    }
}
