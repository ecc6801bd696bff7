package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.galnotra.sdk.AccountInfo;
import com.galnotra.sdk.AliPayTask;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.activity.LilithVipActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sh.galvadex.hgame.platform.Platform;

/**
 * The VIP centre: the red point that the SDK asks of the server, and the entry that it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class VipCentreTest {
    @Rule
    public final GameSession session = new GameSession();

    @Test
    public void theRoleThatTheGameReportsAsksForTheRedPoint() throws Exception {
        SdkHost.loginAsGuest();
        GameSession.startBridge();
        IJavaInterface.sendMessage(Platform.MSG_SET_LILITH_SDK_INFO, "{\"roleId\":\"7\",\"roleName\":\"hero\"}");
        session.waitFor("[native] callVipGiftBagUpdate");

        // The player spent no Lilith points, so the server has no gift for them.
        assertTrue(session.printed().contains("[stub-server] POST /public/v1/vip/red_point -> ok"));
        assertTrue(session.printed().contains("[native] callVipGiftBagUpdate remain=0"));
    }

    /**
     * Once the server knows a pay as paid, the red point makes the bind screen show the VIP entry,
     * which opens the VIP page for the player's Lilith account; the game's switch hides it.
     */
    @Test
    public void aPaidPayShowsTheVipEntryUntilTheGameSwitchesVipModeOff() throws Exception {
        long uid = session.loginOnNewDevice(GameSession.newPhone()).getAppUid();
        GameSession.startBridge();
        AliPayTask.setNextResult(GameSession.ALIPAY_PAID);
        GameSession.tap(session.pay(6000).payButton);
        session.waitFor("[native] callVipGiftBagUpdate");
        SdkHost.server().confirmPay(GameSession.lastAlipayOrder());
        IJavaInterface.sendMessage(Platform.MSG_SET_LILITH_SDK_INFO, "{\"roleId\":\"7\",\"roleName\":\"hero\"}");
        session.waitFor("[native] callVipGiftBagUpdate remain=1");

        IJavaInterface.sendMessage(Platform.MSG_SWITCH_OR_LINK);
        UILessDomesticBindActivity bind = session.next(UILessDomesticBindActivity.class);
        assertEquals(View.VISIBLE, bind.vipContentLayout.getVisibility());
        assertEquals(View.VISIBLE, bind.vipRedPoint.getVisibility());
        GameSession.tap(bind.vipLayout);
        LilithVipActivity vip = session.next(LilithVipActivity.class);
        AccountInfo account = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getAccountInfo();
        String url = shadowOf(vip.webView).getLastLoadedUrl();
        assertTrue(url.contains("&lilith_id=" + uid + "&sdk_token=" + account.getSdkToken() + "&"));
        assertNotEquals("", account.getSdkToken());
        session.back(vip);
        session.back(bind);

        JniBridge.openVipMode(0);
        IJavaInterface.sendMessage(Platform.MSG_SWITCH_OR_LINK);
        assertEquals(View.GONE, session.next(UILessDomesticBindActivity.class).vipContentLayout.getVisibility());
    }
}
