package sh.galvadex.hgame;

import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.SdkHost;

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
}
