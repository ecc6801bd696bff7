package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sh.galvadex.hgame.GameSession.tap;
import static sh.galvadex.hgame.GameSession.type;

import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticLoginActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void boundDeviceLogsInWithPhoneAndCode() throws Exception {
        String phone = GameSession.newPhone();
        UILessDomesticLoginActivity login = loginScreen(phone);
        type(login, R.id.et_domestic_phone_number, phone);
        tap(login.findViewById(R.id.btn_domestic_get_vercode));
        type(login, R.id.et_domestic_vercode, session.smsCode(phone, 2));
        tap(login.findViewById(R.id.btn_domestic_submit));
        SdkHost.idleUntil(() -> count(session.printed(), "event=login msg1=success") == 2);
        String uid = firstMatch("event=login msg1=success msg2=(\\d+)");
        assertEquals(2, count(session.printed(), "event=login msg1=success msg2=" + uid + " "));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusesAWrongCodeAndABadNumber() throws Exception {
        String phone = GameSession.newPhone();
        UILessDomesticLoginActivity login = loginScreen(phone);
        TextView tip = login.findViewById(R.id.tv_domestic_phone_err_tip);
        int sent = session.printed().length();
        for (String bad : new String[] {"", "1234567"}) {
            type(login, R.id.et_domestic_phone_number, bad);
            tap(login.findViewById(R.id.btn_domestic_get_vercode));
            assertEquals(login.getString(R.string.lilith_sdk_domestic_check_phone_number), tip.getText().toString());
        }
        assertFalse(session.printed().substring(sent).contains("/api/sdk/send_code/"));

        type(login, R.id.et_domestic_phone_number, phone);
        tap(login.findViewById(R.id.btn_domestic_get_vercode));
        type(login, R.id.et_domestic_vercode, session.smsCode(phone, 2).equals("000000") ? "111111" : "000000");
        tap(login.findViewById(R.id.btn_domestic_submit));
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
        session.loginOnNewDevice(phone);
        return session.loginScreenAfterALogout();
    }

    private String firstMatch(String regex) {
        Matcher m = Pattern.compile(regex).matcher(session.printed());
        assertTrue(m.find());
        return m.group(1);
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
