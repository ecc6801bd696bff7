package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galnotra.sdk.AbusePreventionManager;
import com.galnotra.sdk.BaseCallback;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.MobileCodeSender;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sh.galvadex.hgame.platform.Platform;

/**
 * The real-name form that the game opens, and the one that a guest whose time is up is sent to;
 * the anti-addiction heart beat that counts the time played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class RealNameTest {
    @Rule
    public final GameSession session = new GameSession();

    /**
     * Back closes the form with no result; the form refuses an empty name and a malformed ID
     * number, is left open by another request's result, and takes a valid pair.
     */
    @Test
    public void theFormTakesOnlyAValidNameAndIdNumber() throws Exception {
        SdkHost.loginAsGuest();
        JniBridge.start();
        IJavaInterface.sendMessage(Platform.MSG_START_ID_CERTIFICATION);
        UILessDomesticIdentifyActivity form = session.next(UILessDomesticIdentifyActivity.class);
        form.onBackPressed();
        assertTrue(form.isFinishing());

        IJavaInterface.sendMessage(Platform.MSG_START_ID_CERTIFICATION);
        form = session.next(UILessDomesticIdentifyActivity.class);
        form.nameInput.setText("");
        form.idNumberInput.setText("11010519491231002X");
        GameSession.tap(form.submitButton);
        assertEquals(form.getString(R.string.lilith_sdk_domestic_check_name), ShadowToast.getTextOfLatestToast());
        form.nameInput.setText("张三");
        form.idNumberInput.setText("110105194912310021");
        GameSession.tap(form.submitButton);
        assertEquals(View.VISIBLE, form.errorTip.getVisibility());

        boolean[] answered = {false};
        BaseCallback codeAnswer = new BaseCallback() {
            @Override
            public void onUpdate(int id, Object[] args) {
                answered[0] |= id == 20;
            }
        };
        SdkContext.getInstance().addListenerOnHandler(codeAnswer, new Handler(Looper.getMainLooper()));
        ((MobileCodeSender) SdkContext.getInstance().getHandler(3)).sendLoginCode(GameSession.newPhone());
        SdkHost.idleUntil(() -> answered[0]);
        assertFalse(form.isFinishing());

        GameSession.giveRealName(form);
        session.waitFor("[native] callIdentified");
        assertTrue(form.isFinishing());
        assertEquals(1, session.printed().split("update_rn_info").length - 1);
        assertFalse(session.printed().contains("event=switch"));
    }

    /**
     * A guest who has played the time that a guest may: at the next start the heart beat's answer
     * shows the guest-timeout notice, whose confirm opens the real-name form.
     */
    @Test
    public void aGuestWhoseTimeIsUpIsSentToTheRealNameForm() throws Throwable {
        Map<String, String> guest = SdkHost.loginAsGuest();
        SdkHost.server().addPlayTime(((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser().getAppUid(), 3600);
        session.restart();
        SdkHost.login(guest);
        SdkHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(session.game.getString(R.string.lilith_sdk_abuse_prevention_notice_to_identify),
                shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(5, session.next(UILessDomesticIdentifyActivity.class).fromPage);
    }

    /**
     * The heart beat, its minute made short: none goes out while the game is paused, and it goes
     * on when the game resumes.
     */
    @Test
    public void theHeartBeatStopsWhileTheGameIsPaused() throws Exception {
        AbusePreventionManager abuse = (AbusePreventionManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_ABUSE_PREVENTION);
        abuse.timer.cancel();
        Field timer = AbusePreventionManager.class.getField("timer");
        timer.setAccessible(true);
        timer.set(abuse, new QuickTimer());
        SdkHost.loginAsGuest();
        SdkHost.idleUntil(() -> heartBeats() >= 2);
        session.pauseGame();
        idleFor(1000);
        int paused = heartBeats();
        idleFor(1500);
        assertEquals(paused, heartBeats());
        session.resumeGame();
        SdkHost.idleUntil(() -> heartBeats() > paused);
        assertTrue(heartBeats() > paused);
    }

    private int heartBeats() {
        return (int) Pattern.compile("POST /api/sdk/account/heart_beat -> ok").matcher(session.printed()).results().count();
    }

    /** Runs the looper for this long in real time, which the heart beat's timer keeps. */
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        SdkHost.idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The heart beat's timer with its minute made 300 ms, so that beats come while a test waits. */
    private static final class QuickTimer extends Timer {
        QuickTimer() {
            super(true);
        }

        @Override
        public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
            super.scheduleAtFixedRate(task, delay, period / 200);
        }
    }
}
