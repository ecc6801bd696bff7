package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.strategy.faceid.VerifyFaceServicerActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;

import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sh.galvadex.hgame.platform.Platform;

/**
 * Verifications: the game's own verify service (captcha or face check), the captcha that the
 * server asks of a login, and the GeeTest check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class VerifyTest {
    @Rule
    public final GameSession session = new GameSession();

    /**
     * The engine asks for a captcha, then a face check (whose scan the test lets pass), then a
     * captcha that the player cancels; each outcome reaches the native side.
     */
    @Test
    public void theVerifyServiceReportsEachOutcomeToTheGame() throws Exception {
        session.identifiedGuest();
        JniBridge.startVerifyService("qq", "10086", "600", "order-1");
        session.captcha(session.game, true);
        session.waitFor("[native] callVerifyService");
        assertTrue(session.printed().contains("[native] callVerifyService isVerify=true result=-1 verify_data="));

        WbCloudFaceVerifySdk.setNextResult(new WbFaceVerifyResult(true, null, "99", "98"));
        JniBridge.startVerifyService("match", "10086", "600", "order-2");
        session.nextForResult(session.game, VerifyFaceServicerActivity.class);
        SdkHost.idleUntil(() -> count("callVerifyService isVerify=true result=-1 verify_data=[0-9a-f]{32} ") == 1);
        assertEquals(1, count("callVerifyService isVerify=true result=-1 verify_data=[0-9a-f]{32} "));

        JniBridge.startVerifyService("qq", "10086", "600", "order-3");
        session.captcha(session.game, false);
        session.waitFor("[native] callVerifyService isVerify=false");
        assertTrue(session.printed().contains("[native] callVerifyService isVerify=false result=-1001"));
    }

    /** The server wants a captcha of a new device's first login; the passed captcha lets it in. */
    @Test
    public void aLoginThatTheServerAsksToVerifyPassesWithTheCaptcha() throws Exception {
        UILessDomesticAutoLoginActivity autoLogin = firstLoginAsked(135);
        session.captcha(autoLogin, true);
        assertLoggedIn(135);
    }

    /** The same with a face check, whose scan the test lets pass. */
    @Test
    public void aLoginThatTheServerAsksToVerifyPassesWithTheFaceCheck() throws Exception {
        WbCloudFaceVerifySdk.setNextResult(new WbFaceVerifyResult(true, null, "99", "98"));
        UILessDomesticAutoLoginActivity autoLogin = firstLoginAsked(201);
        session.handBack(autoLogin, session.nextForResult(autoLogin, VerifyFaceServicerActivity.class));
        assertLoggedIn(201);
    }

    /**
     * At the next start the server wants a captcha of the saved account's auto login; the passed
     * captcha logs that account in.
     */
    @Test
    public void aSavedAccountsLoginThatTheServerAsksToVerifyPassesWithTheCaptcha() throws Throwable {
        long uid = session.loginOnNewDevice(GameSession.newPhone()).getAppUid();
        session.restart();
        SdkHost.server().askVerification(135);
        IJavaInterface.sendMessage(Platform.MSG_LOGIN);
        session.captcha(session.next(UILessDomesticAutoLoginActivity.class), true);
        session.waitFor("[native] msgCallback event=login");
        assertTrue(session.printed().contains("POST /api/sdk/login -> error 135"));
        assertTrue(session.printed().contains("[native] msgCallback event=login msg1=success msg2=" + uid + " "));
    }

    private UILessDomesticAutoLoginActivity firstLoginAsked(int verification) throws Exception {
        SdkHost.server().askVerification(verification);
        IJavaInterface.sendMessage(Platform.MSG_LOGIN);
        UILessDomesticAutoLoginActivity autoLogin = session.next(UILessDomesticAutoLoginActivity.class);
        session.agreeTerms(autoLogin);
        return autoLogin;
    }

    /** The login went through: the guest that it made is asked to bind, as a first login is. */
    private void assertLoggedIn(int verification) throws Exception {
        assertEquals(6, session.next(UILessDomesticBindActivity.class).fromType);
        assertTrue(session.printed().contains("POST /api/sdk/login -> error " + verification));
        assertTrue(session.printed().contains("POST /api/sdk/login -> ok"));
    }

    /** The game's GeeTest check reaches its fixed host: a challenge, then the answer to it. */
    @Test
    public void theGeeTestCheckRegistersAndValidatesAChallenge() throws Exception {
        SdkHost.loginAsGuest();
        Bundle args = new Bundle();
        args.putString("action", "pay");
        args.putString("batch_time", "1");
        String registered = GameSession.answer(callback -> LilithSDK.getInstance().httpGeeTest(1, args, callback)).getString("response");
        args.putString("geetest_challenge", new JSONObject(registered).getString("challenge"));
        args.putString("geetest_validate", "v");
        args.putString("geetest_seccode", "v|jordan");
        assertNotNull(GameSession.answer(callback -> LilithSDK.getInstance().httpGeeTest(2, args, callback)));
    }

    private int count(String regex) {
        return (int) Pattern.compile(regex).matcher(session.printed()).results().count();
    }
}
