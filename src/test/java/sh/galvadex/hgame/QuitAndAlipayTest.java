package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sh.galvadex.hgame.GameSession.tap;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.domestic.activity.QuitActivity;
import com.galnotra.sdk.domestic.activity.UpdateAliAccountActivity;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The screens that the game opens through the SDK's facade for one job each: the quit dialog and
 * the Alipay account form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class QuitAndAlipayTest {
    @Rule
    public final GameSession session = new GameSession();

    private final LilithUILessDomestic sdk = LilithSDK.getInstance(LilithUILessDomestic.class);

    /** Cancel closes the quit dialog and the game goes on; confirm ends the SDK's process. */
    @Test
    public void quitEndsTheSdksProcessOnlyOnConfirm() throws Exception {
        sdk.quit(session.game);
        QuitActivity quit = session.next(QuitActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(quit.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        sdk.quit(session.game);
        session.next(QuitActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkHost.idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The form sends no nameless account; a named one is kept by the server and closes the form. */
    @Test
    public void theAlipayFormUpdatesTheAccount() throws Exception {
        SdkHost.loginAsGuest();
        sdk.updateAliAccountInfo(session.game);
        UpdateAliAccountActivity form = session.next(UpdateAliAccountActivity.class);
        form.accountText.setText("zhangsan@alipay.example");
        tap(form.submitButton);
        form.nameText.setText("张三");
        tap(form.submitButton);
        session.waitFor("/api/sdk/account/update_alipay_info -> ok");
        SdkHost.idleUntil(form::isFinishing);
        assertTrue(form.isFinishing());
        assertEquals(1, session.printed().split("update_alipay_info").length - 1);
    }
}
