package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;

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

    @Test
    public void firstLoginAgreesTheTermsAndLogsInAsGuest() throws Exception {
        Platform.getInstance().getSDKInterface().login(session.game);
        UILessDomesticAutoLoginActivity autoLogin = session.next(UILessDomesticAutoLoginActivity.class);
        SdkHost.idleUntil(() -> shadowOf(autoLogin).peekNextStartedActivityForResult() != null);
        session.agreeTerms(autoLogin);
        SdkHost.idleUntil(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        UILessDomesticBindActivity bind = session.next(UILessDomesticBindActivity.class);
        assertEquals(6, bind.fromType);
        assertTrue(session.printed().contains("[stub-server] POST /api/sdk/login -> ok"));
    }
}
