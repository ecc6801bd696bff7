package sh.galvadex.hgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticVerificationCodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sh.galvadex.hgame.platform.Platform;

/**
 * The account's bindings that the game asks for: a phone bound to a guest from the game's phone
 * bind and from the bind screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class AccountBindTest {
    private final String PHONE = GameSession.newPhone();

    @Rule
    public final GameSession session = new GameSession();

    /**
     * The game hears the bind of an identified player, with the phone's type; an unidentified
     * guest is sent on to the real-name form. Either is a guest no more.
     */
    @Test
    public void aGuestBindsAPhoneFromTheGame() throws Exception {
        session.identifiedGuest();
        session.bindPhone(PHONE);
        session.waitFor("[native] callBindFinished");
        assertTrue(session.printed().contains("[native] msgCallback event=bind msg1=success"));
        assertTrue(session.printed().contains("[native] callBindFinished status=true errorStatus=0 errorMsg=null bindType=1 authType=1"));
        assertFalse(JniBridge.curUserIsGuest());

        SdkHost.loginAsGuest();
        session.bindPhone(GameSession.newPhone());
        session.next(UILessDomesticIdentifyActivity.class);
        assertFalse(JniBridge.curUserIsGuest());
    }

    @Test
    public void theBindScreenUnderTheCodeScreenHandsTheBindToTheGame() throws Exception {
        session.identifiedGuest();
        IJavaInterface.sendMessage(Platform.MSG_SWITCH_OR_LINK);
        UILessDomesticBindActivity bind = session.next(UILessDomesticBindActivity.class);
        bind.checkBox.setChecked(true);
        bind.phoneInput.setText(PHONE);
        GameSession.tap(bind.submitButton);
        UILessDomesticVerificationCodeActivity code = session.next(UILessDomesticVerificationCodeActivity.class);
        code.verifyCodeController.views.codeInput.setText(session.smsCode(PHONE, 1));
        GameSession.tap(code.verifyCodeController.views.submitButton);
        session.waitFor("[native] msgCallback event=bind");

        assertTrue(session.printed().contains("[native] msgCallback event=bind msg1=success"));
    }
}
