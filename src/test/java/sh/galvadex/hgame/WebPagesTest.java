package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.galnotra.sdk.JsBridgeRegistry;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The SDK's web pages: the browser that the engine opens, whose page calls the SDK through the
 * bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class WebPagesTest {
    @Rule
    public final GameSession session = new GameSession();

    @Test
    public void aPageThatTheEngineOpensCallsTheBridgeToOpenTheBindScreen() throws Exception {
        SdkHost.loginAsGuest();
        GameSession.startBridge();
        String url = "https://127.0.0.1:" + SdkHost.server().getPort() + "/api/sdk/version";
        JniBridge.visitWeb(url);
        ShadowWebView page = shadowOf(session.next(SDKBrowserActivity.class).browser.browserView);
        assertEquals(url, page.getLastLoadedUrl());

        // The page's script calls the bridge object by its name, as window.lilithJsBridge.call.
        ((JsBridgeRegistry.JsBridge) page.getJavascriptInterface(JsBridgeRegistry.getJsBridgeName()))
                .call("switch_or_link", "{}", "1");
        session.next(UILessDomesticBindActivity.class);
    }
}
