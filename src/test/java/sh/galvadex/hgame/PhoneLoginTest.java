package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticVerificationCodeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sh.galvadex.hgame.platform.Platform;

/**
 * The phone login screen: on a device whose guest account was bound to a phone, the game's next
 * login is refused (139) and opens the phone login, where the player logs in with that phone and
 * the code sent to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class PhoneLoginTest {
    @Rule
    public final GameSession session = new GameSession();

    /** The screens shown so far, destroyed once finished, as Android does. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Test
    public void boundDeviceLogsInWithPhoneAndCode() throws Exception {
        String phone = newPhone();
        UILessDomesticLoginActivity login = loginScreen(phone);
        type(login, R.id.et_domestic_phone_number, phone);
        click(login, R.id.btn_domestic_get_vercode);
        type(login, R.id.et_domestic_vercode, code(phone, 2));
        click(login, R.id.btn_domestic_submit);
        SdkHost.idleUntil(() -> count(session.printed(), "event=login msg1=success") == 2);
        String uid = firstMatch("event=login msg1=success msg2=(\\d+)");
        assertEquals(2, count(session.printed(), "event=login msg1=success msg2=" + uid + " "));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusesAWrongCodeAndABadNumber() throws Exception {
        String phone = newPhone();
        UILessDomesticLoginActivity login = loginScreen(phone);
        TextView tip = login.findViewById(R.id.tv_domestic_phone_err_tip);
        int sent = session.printed().length();
        for (String bad : new String[] {"", "1234567"}) {
            type(login, R.id.et_domestic_phone_number, bad);
            click(login, R.id.btn_domestic_get_vercode);
            assertEquals(login.getString(R.string.lilith_sdk_domestic_check_phone_number), tip.getText().toString());
        }
        assertFalse(session.printed().substring(sent).contains("/api/sdk/send_code/"));

        type(login, R.id.et_domestic_phone_number, phone);
        click(login, R.id.btn_domestic_get_vercode);
        type(login, R.id.et_domestic_vercode, code(phone, 2).equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_domestic_submit);
        session.waitFor("error 116");
        SdkHost.idleUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(1, count(session.printed(), "event=login msg1=success"));
    }

    /**
     * The game's first login makes a guest of this device, who binds the phone and gives a real
     * name; after the game's logout its next login is refused for the bound device and opens the
     * phone login.
     */
    private UILessDomesticLoginActivity loginScreen(String phone) throws Exception {
        Platform.getInstance().getSDKInterface().login(session.game);
        UILessDomesticAutoLoginActivity autoLogin = next(UILessDomesticAutoLoginActivity.class);
        SdkHost.idleUntil(() -> shadowOf(autoLogin).peekNextStartedActivityForResult() != null);
        session.agreeTerms(autoLogin);
        UILessDomesticBindActivity bind = next(UILessDomesticBindActivity.class);
        click(bind, R.id.check_protocol);
        type(bind, R.id.et_domestic_phone_number, phone);
        click(bind, R.id.btn_domestic_submit);
        UILessDomesticVerificationCodeActivity verify = next(UILessDomesticVerificationCodeActivity.class);
        type(verify, R.id.et_domestic_vercode, code(phone, 1));
        click(verify, R.id.btn_domestic_submit);
        UILessDomesticIdentifyActivity identify = next(UILessDomesticIdentifyActivity.class);
        type(identify, R.id.et_domestic_identify_name, "张三");
        type(identify, R.id.et_domestic_identify_number, "110105199003071239");
        click(identify, R.id.btn_domestic_identify_submit);
        session.waitFor("event=login msg1=success");

        JniBridge.logout();
        Platform.getInstance().getSDKInterface().login(session.game);
        next(UILessDomesticAutoLoginActivity.class);
        UILessDomesticLoginActivity login = next(UILessDomesticLoginActivity.class);
        click(login, R.id.check_protocol);
        return login;
    }

    /** The screen started next, created and shown; the screens that finished are destroyed. */
    private <T extends Activity> T next(Class<T> screen) throws Exception {
        SdkHost.idleUntil(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        for (ActivityController<? extends Activity> shown : new ArrayList<>(screens)) {
            if (shown.get().isFinishing()) {
                shown.pause().stop().destroy();
                screens.remove(shown);
            }
        }
        Intent intent = shadowOf(session.app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The code that the nth SMS of the server brought to the phone. */
    private String code(String phone, int nth) throws Exception {
        String line = "SMS to " + phone + ": code ";
        SdkHost.idleUntil(() -> count(session.printed(), line) >= nth);
        Matcher m = Pattern.compile(line + "(\\d+)").matcher(session.printed());
        for (int i = 0; i < nth; i++) {
            m.find();
        }
        return m.group(1);
    }

    private String firstMatch(String regex) {
        Matcher m = Pattern.compile(regex).matcher(session.printed());
        assertTrue(m.find());
        return m.group(1);
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static String newPhone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A click once the screen takes clicks (DebouncedClickListener drops the first 500 ms). */
    private static void click(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }
}
