package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.galnotra.sdk.AliPayTask;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.domestic.activity.PayActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPrePayActivity;
import com.solvobex.hgame.cn.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sh.galvadex.hgame.platform.Platform;

/**
 * The game's pay after a first login, or before any: the pre-pay gate, the pay screen with Alipay
 * and WeChat Pay, the charge limit of a minor, the VIP red point that a pay asks for, and the
 * engine's other pay calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class PayTest {
    @Rule
    public final GameSession session = new GameSession();

    /**
     * An adult's pay goes to Alipay with no charge-limit check; Alipay's paid answer reaches the
     * game. A cancelled one leaves the screen open, and its close tells the game the pay failed.
     */
    @Test
    public void anAlipayPaymentReachesTheGameAndACancelledOneFailsOnClose() throws Exception {
        session.loginOnNewDevice(GameSession.newPhone());
        GameSession.startBridge();
        PayActivity pay = session.pay(600);
        AliPayTask.setNextResult(GameSession.ALIPAY_PAID);
        GameSession.tap(pay.payButton);
        session.waitFor("[native] callPayFinished");
        assertTrue(session.printed().contains("[native] msgCallback event=pay msg1=success msg2=600"));
        assertTrue(session.printed().contains("[native] callPayFinished status=true"));
        assertTrue(pay.isFinishing());
        assertFalse(session.printed().contains("/api/sdk/account/check_charge_limit"));

        PayActivity cancelled = session.pay(600);
        GameSession.tap(cancelled.payButton);
        SdkHost.idleUntil(() -> !cancelled.loadingDialog.isShowing());
        assertFalse(cancelled.isFinishing());
        assertFalse(session.printed().contains("msg1=fail"));
        GameSession.tap(cancelled.closeButton);
        session.waitFor("[native] callPayFinished status=false");
        assertTrue(session.printed().contains("[native] msgCallback event=pay msg1=fail"));
    }

    /** The player leaves the pay screen with the back key: the game learns that the pay failed. */
    @Test
    public void aPayLeftWithTheBackKeyFails() throws Exception {
        session.loginOnNewDevice(GameSession.newPhone());
        GameSession.startBridge();
        PayActivity pay = session.pay(600);
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        session.waitFor("[native] callPayFinished");
        assertTrue(pay.isFinishing());
        assertTrue(session.printed().contains("[native] msgCallback event=pay msg1=fail"));
        assertEquals(1, session.printed().split("callPayFinished status=false", -1).length - 1);
    }

    /**
     * WeChat Pay: WeChat is asked to pay the order that the server gave, and its paid answer,
     * sent to the game's pay entry screen, reaches the game.
     */
    @Test
    public void aWeChatPaymentReachesTheGame() throws Exception {
        session.loginOnNewDevice(GameSession.newPhone());
        GameSession.startBridge();
        GameSession.installWeChat();
        PayActivity pay = session.pay(600);
        GameSession.tap(pay.showMoreChannelText);
        GameSession.tap(pay.wechatPayContent);
        GameSession.tap(pay.payButton);
        PayReq request = new PayReq();
        request.fromBundle(session.weChatRequest());
        assertEquals("wx6a1b2c3d4e5f6a7b", request.appId);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        paid.prepayId = request.prepayId;
        session.weChatAnswers(WXPayEntryActivity.class, paid);
        session.waitFor("[native] callPayFinished");
        assertTrue(session.printed().contains("[native] msgCallback event=pay msg1=success msg2=600"));
        assertTrue(session.printed().contains("[native] callPayFinished status=true"));
    }

    /**
     * A player who gave a child's ID number pays more than a child may at once: the server's
     * limit shows and no order is applied for.
     */
    @Test
    public void aMinorPayingOverTheLimitIsRefused() throws Exception {
        session.loginOnNewDevice(GameSession.newPhone(), childIdNumber());
        GameSession.startBridge();
        PayActivity pay = session.pay(6000);
        GameSession.tap(pay.payButton);
        session.waitFor("[native] callPayFinished");
        assertTrue(session.printed().contains("[stub-server] POST /api/sdk/account/check_charge_limit -> ok"));
        assertEquals(pay.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_amount_single_limit),
                ShadowToast.getTextOfLatestToast());
        assertFalse(session.printed().contains("/api/sdk/pay/apply"));
        assertTrue(session.printed().contains("[native] callPayFinished status=false"));
        assertTrue(pay.isFinishing());
    }

    /**
     * Each paid pay asks for the red point, whose count comes from the orders that the server
     * knows as paid.
     */
    @Test
    public void aPaidPayBringsTheServersGiftCountToTheGame() throws Exception {
        session.loginOnNewDevice(GameSession.newPhone());
        GameSession.startBridge();
        AliPayTask.setNextResult(GameSession.ALIPAY_PAID);
        GameSession.tap(session.pay(6000).payButton);
        session.waitFor("[native] callVipGiftBagUpdate");
        // Alipay has not told the server of the payment yet.
        assertTrue(session.printed().contains("[native] callVipGiftBagUpdate remain=0"));

        SdkHost.server().confirmPay(GameSession.lastAlipayOrder());
        AliPayTask.setNextResult(GameSession.ALIPAY_PAID);
        GameSession.tap(session.pay(600).payButton);
        session.waitFor("[native] callVipGiftBagUpdate remain=1");
        assertTrue(session.printed().contains("[native] msgCallback event=onVipGiftBagsUpdate msg1=1"));
    }

    /**
     * The engine's pay with a currency opens the pre-pay screen with the currency and its extra
     * each in its own field; its pay by product id, which this edition has no store for, is
     * answered as failed.
     */
    @Test
    public void theBridgesPayCallsOpenThePrePayScreenOrFail() throws Exception {
        session.loginOnNewDevice(GameSession.newPhone());
        GameSession.startBridge();
        JniBridge.payWithCurrency(600, "gems", "gems.60", "USD", "order-7");
        Intent prePay = session.next(UILessDomesticPrePayActivity.class).getIntent();
        assertEquals("USD", prePay.getStringExtra("pay_currency"));
        assertEquals("order-7", prePay.getStringExtra("context"));

        JniBridge.pay("gems.60", "order-8", 0);
        session.waitFor("[native] callPayFinished status=false");
        assertTrue(session.printed().contains("[native] msgCallback event=pay msg1=fail"));
    }

    /** A pay before any login starts no pay screen; closing the pre-pay screen fails it. */
    @Test
    public void aPayBeforeAnyLoginFailsWhenItsScreenCloses() throws Exception {
        GameSession.startBridge();
        IJavaInterface.sendMessage(Platform.MSG_PAY, "gems.600", "order-600");
        session.back(session.next(UILessDomesticPrePayActivity.class));
        session.waitFor("[native] callPayFinished");
        assertTrue(session.printed().contains("[native] callPayFinished status=false"));
    }

    /** The ID number of a child born ten years ago today, with its check digit. */
    private static String childIdNumber() {
        String id = "110105" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "002";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return id + "10X98765432".charAt(sum % 11);
    }
}
