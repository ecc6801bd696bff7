/*
 * Robolectric tests that drive account binding through the game's engine-facing entry points
 * (IJavaInterface messages, JniBridge calls and the SDK facade), following each screen the SDK
 * starts with the GameSession rule and judging results from the lines it captures from standard
 * output. Each test starts from a guest made by the rule's helpers, binds or unbinds, then checks
 * the printed native callbacks, JniBridge's guest and bound-type queries, or the JSON that
 * accountInfo fetches. In these tests that JSON loses a key as each link is removed, down to {}
 * when none is left.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.PhoneBindPresenter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.activity.ThirdPartyBindActivity;
import com.galnotra.sdk.domestic.activity.UnBindActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneVerifyActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticUnBindRnActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticVerificationCodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sh.galvadex.hgame.platform.Platform;

/**
 * The account's bindings that the game asks for: a phone bound to a guest from the game's phone
 * bind and from the bind screen, and WeChat, whose app answers as it does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class AccountBindTest {
    /**
     * Each test instance gets a fresh number built from the nanosecond clock, so a bind here does
     * not meet a number that an earlier test left bound on the same server.
     */
    private final String PHONE = GameSession.newPhone();

    /**
     * The rule opens the game, agrees the terms and captures printed output before each test, then
     * ends the SDK side and replays the captured output afterwards.
     */
    @Rule
    public final GameSession session = new GameSession();

    /**
     * The game hears the bind of an identified player, with the phone's type; an unidentified
     * guest is sent on to the real-name form. Either is a guest no more.
     */
    @Test
    public void aGuestBindsAPhoneFromTheGame() throws Exception {
        // The guest gives a real name first, so the phone bind below reports to the game directly
        // instead of going to the real-name form.
        session.identifiedGuest();
        session.bindPhone(PHONE);
        // Waiting for the callBindFinished line lets the looper run until the bind has been
        // reported before the printed output is searched.
        session.waitFor("[native] callBindFinished");
        assertTrue(session.printed().contains("[native] msgCallback event=bind msg1=success"));
        // Both bindType and authType are 1, the pair that LoginTypeTest shows parseValue(1, 1)
        // maps to TYPE_MOBILE_LOGIN.
        assertTrue(session.printed().contains("[native] callBindFinished status=true errorStatus=0 errorMsg=null bindType=1 authType=1"));
        assertFalse(JniBridge.curUserIsGuest());

        // A fresh guest without a real name: the same bind request now ends on the real-name form.
        SdkHost.loginAsGuest();
        session.bindPhone(GameSession.newPhone());
        session.next(UILessDomesticIdentifyActivity.class);
        // Even before that form is filled in, the current user is no longer reported as a guest.
        assertFalse(JniBridge.curUserIsGuest());
    }

    @Test
    public void theBindScreenUnderTheCodeScreenHandsTheBindToTheGame() throws Exception {
        session.identifiedGuest();
        // MSG_SWITCH_OR_LINK opens the bind screen; its terms box must be ticked before the submit
        // tap goes anywhere.
        IJavaInterface.sendMessage(Platform.MSG_SWITCH_OR_LINK);
        UILessDomesticBindActivity bind = session.next(UILessDomesticBindActivity.class);
        bind.checkBox.setChecked(true);
        bind.phoneInput.setText(PHONE);
        GameSession.tap(bind.submitButton);
        // The code screen is started over the bind screen, and submitting the first SMS code sent
        // to the number is what sends the bind result to the game.
        UILessDomesticVerificationCodeActivity code = session.next(UILessDomesticVerificationCodeActivity.class);
        code.verifyCodeController.views.codeInput.setText(session.smsCode(PHONE, 1));
        GameSession.tap(code.verifyCodeController.views.submitButton);
        session.waitFor("[native] msgCallback event=bind");

        assertTrue(session.printed().contains("[native] msgCallback event=bind msg1=success"));
    }

    /**
     * An outside app asks to verify the bound phone (command 1002) and hears the server's token;
     * the game associates another phone and dissociates it through the SDK's facade.
     */
    @Test
    public void theBoundPhoneIsVerifiedAndAnotherIsAssociatedThenDissociated() throws Exception {
        // loginOnNewDevice binds PHONE and uses up its first SMS code, so the verification below
        // reads the second one.
        session.loginOnNewDevice(PHONE);
        // A one-element array lets the receiver's callback hand its Intent to the test thread,
        // which polls it below.
        Intent[] verified = {null};
        String outside = ActionNames.SessionStorage.getOutsideDirName(session.app);
        // The receiver listens, not exported, on the action the SDK names for outside apps, and
        // keeps only the type-1003 broadcast, so the 1002 request sent below on the same action is
        // ignored.
        session.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("type", -1) == 1003) {
                    verified[0] = intent;
                }
            }
        }, new IntentFilter(outside), Context.RECEIVER_NOT_EXPORTED);
        // Broadcasting the type-1002 request starts the phone-verify screen, whose form the test
        // then fills in.
        session.app.sendBroadcast(new Intent(outside).putExtra("type", 1002));
        PhoneBindPresenter.PhoneBindViews form = session.next(UILessDomesticPhoneVerifyActivity.class).verifyHelper.views;
        GameSession.tap(form.getCodeButton);
        form.codeInput.setText(session.smsCode(PHONE, 2));
        GameSession.tap(form.submitButton);
        // The looper runs until the 1003 reply arrives; it must report success and carry a
        // non-empty token.
        SdkHost.idleUntil(() -> verified[0] != null);
        assertTrue(verified[0].getBooleanExtra("success", false));
        assertFalse(verified[0].getStringExtra("token").isEmpty());

        LilithUILessDomestic sdk = LilithSDK.getInstance(LilithUILessDomestic.class);
        String other = GameSession.newPhone();
        // GameSession.answer gives a Bundle on success and null on failure, so each assertNotNull
        // checks one step succeeded; the associate step uses the first code sent to the other
        // number.
        assertNotNull(GameSession.answer(callback -> sdk.sendAssociatePhoneNumberVerifyCode(other, callback)));
        String code = session.smsCode(other, 1);
        assertNotNull(GameSession.answer(callback -> sdk.associatePhoneNumber(other, code, callback)));
        assertNotNull(GameSession.answer(callback -> sdk.dissociatePhone(other, callback)));
        // The dissociate request is also checked at the server through its printed log line.
        assertTrue(session.printed().contains("/api/sdk/account/dissociate -> ok"));
    }

    /** The game removes the real name, then unbinds the phone; its queries of the account follow. */
    @Test
    public void theAccountQueriesFollowTheRemovedRealNameAndTheUnboundPhone() throws Exception {
        session.identifiedGuest();
        session.bindPhone(PHONE);
        session.waitFor("[native] msgCallback event=bind");
        // With a real name and a bound phone, getAccountInfo reports both flags as 1; the
        // comparison is of the whole string, so key order counts.
        assertEquals("{\"isIdentified\":1,\"isLinkedPhone\":1}", accountInfo());
        assertTrue(JniBridge.getBoundTypes().contains("{\"login_type_value\":1,\"auth_type_value\":1}"));

        LilithUILessDomestic sdk = LilithSDK.getInstance(LilithUILessDomestic.class);
        // unBindRn starts its unbind screen; the test only waits for it to appear, then lets the
        // looper run until the real-name flag is gone.
        sdk.unBindRn(session.game);
        session.next(UILessDomesticUnBindRnActivity.class);
        SdkHost.idleUntil(() -> accountInfo().equals("{\"isLinkedPhone\":1}"));
        assertEquals("{\"isLinkedPhone\":1}", accountInfo());

        // Unbinding TYPE_MOBILE_LOGIN opens UnBindActivity, where its phone button removes the
        // phone and leaves no flags at all.
        sdk.unBind(session.game, LoginType.TYPE_MOBILE_LOGIN);
        GameSession.tap(session.next(UnBindActivity.class).phoneButton);
        SdkHost.idleUntil(() -> accountInfo().equals("{}"));
        assertEquals("{}", accountInfo());
        // Matching the value with its trailing comma rules out any entry whose login_type_value is
        // exactly 1, without being fooled by values such as 10.
        assertFalse(JniBridge.getBoundTypes().contains("\"login_type_value\":1,"));
    }

    /**
     * WeChat bound from the bind screen and, for another guest, from the engine's bindWithType:
     * the game hears each bind and its account query reports the link; a WeChat that another
     * account holds is refused.
     */
    @Test
    public void weChatIsBoundFromTheBindScreenAndFromTheEngine() throws Exception {
        // installWeChat registers a package that the OpenSDK accepts as WeChat, so the bind
        // screen's WeChat button sends a request the test can answer.
        GameSession.installWeChat();
        // The nanosecond suffix keeps this WeChat user new to the server on each run, so the first
        // bind is not refused as already taken.
        String weChatUser = "wx-code-" + System.nanoTime();
        session.identifiedGuest();
        IJavaInterface.sendMessage(Platform.MSG_SWITCH_OR_LINK);
        UILessDomesticBindActivity bind = session.next(UILessDomesticBindActivity.class);
        bind.checkBox.setChecked(true);
        GameSession.tap(bind.wechatBindButton);
        // signInWithWeChat reads the OpenSDK's request and answers it through the game's
        // WXEntryActivity with this code and the request's state.
        session.signInWithWeChat(weChatUser);
        session.waitFor("[native] msgCallback event=bind");
        assertTrue(session.printed().contains("[native] msgCallback event=bind msg1=success"));
        assertEquals("{\"isIdentified\":1,\"isLinkedWechat\":1}", accountInfo());

        SdkHost.loginAsGuest();
        // A second guest binds through the engine's bindWithType with arguments (5, -1), which
        // opens ThirdPartyBindActivity; reusing weChatUser, which the first account now holds,
        // makes this bind fail with the has-bind toast.
        JniBridge.bindWithType(5, -1);
        ThirdPartyBindActivity engineBind = session.next(ThirdPartyBindActivity.class);
        session.signInWithWeChat(weChatUser);
        session.waitFor("[native] msgCallback event=bind msg1=fail");
        assertEquals(engineBind.getString(R.string.lilith_sdk_domestic_has_bind), ShadowToast.getTextOfLatestToast());
        // A retry with a different WeChat user succeeds; splitting on the success text and
        // subtracting one counts the success lines, so the wait ends when this test has two.
        JniBridge.bindWithType(5, -1);
        session.next(ThirdPartyBindActivity.class);
        session.signInWithWeChat(weChatUser + "-other");
        SdkHost.idleUntil(() -> session.printed().split("event=bind msg1=success").length - 1 == 2);
        // The second guest gave no real name, so only the WeChat flag is reported.
        assertEquals("{\"isLinkedWechat\":1}", accountInfo());
    }

    /**
     * Asks callApp for getAccountInfo and returns its JSON string as is; callers compare it whole.
     */
    private static String accountInfo() {
        return IJavaInterface.invoke("callApp", "{\"msg\":\"getAccountInfo\"}");
    }
}
