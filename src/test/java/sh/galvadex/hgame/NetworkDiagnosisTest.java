/*
 * Starts the SDK's network diagnosis in three ways: from the bridge with a page, from the bridge
 * with a config and tag, and from the function screen. It then checks the progress, report or
 * error lines printed for the native side. Each run opens the diagnosis screen and waits for its
 * completion or error line before the checks. gateway builds an HTTPS address on the SDK host's
 * stub server; it is the page for the page run and an address the config and screen runs must
 * include. Reports are read by splitting the output at the completion prefix.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticFunctionActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sh.galvadex.hgame.platform.Platform;

/**
 * The network diagnosis: DNS lookup and traceroute of a page, or of the URLs that the game added
 * and the SDK's gateway, with progress and the report or an error for the native side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class NetworkDiagnosisTest {
    @Rule
    public final GameSession session = new GameSession();

    private static String gateway() throws Exception {
        // Built anew from the server's current port on each call, so no port is kept from an
        // earlier test.
        return "https://127.0.0.1:" + SdkHost.server().getPort() + "/api/sdk/version";
    }

    @Test
    public void aPageDiagnosisBringsProgressAndTheReport() throws Exception {
        GameSession.startBridge();
        JniBridge.startDiagnoseWithPage(gateway());
        session.next(NetworkDiagnoseActivity.class);
        session.waitFor("[native] callDiagnoseComplete");

        // With a page run, the progress line reports the page address itself as the page id.
        assertTrue(session.printed().contains("[native] callDiagnoseProgress progress=100 currentPageId=" + gateway()));
        assertTrue(session.printed().contains("[native] callDiagnoseComplete code= hLevel=Diagnosing address " + gateway()
                + "\nDNS looking up to " + gateway() + "\n127.0.0.1\ntracerouting with excutable file to " + gateway()
                + "\ntraceroute to 127.0.0.1 (127.0.0.1)"));
    }

    @Test
    public void aConfigDiagnosisBringsProgressAndTheReportWithTheGamesTag() throws Exception {
        GameSession.startBridge();
        // a longer session: the garbage is collected before the game asks
        for (int i = 0; i < 3; i++) {
            System.gc();
        }
        // The second argument is the tag; it comes back as the page id of the progress line and as
        // desc in the report.
        JniBridge.startDiagnoseWithConfig("u-1", "diag-7");
        session.next(NetworkDiagnoseActivity.class);
        session.waitFor("[native] callDiagnoseComplete");

        assertTrue(session.printed().contains("[native] callDiagnoseProgress progress=100 currentPageId=diag-7"));
        // Index 1 is the text after the first completion prefix, running to the end of the output,
        // so the checks on it may also match later lines.
        String report = session.printed().split("callDiagnoseComplete code= hLevel=")[1];
        assertTrue(report.startsWith("Diagnosing address " + gateway()));
        assertTrue(report.contains(" desc=diag-7"));
    }

    @Test
    public void theFunctionScreenDiagnosesTheAddedUrlsAndTheGateway() throws Exception {
        // A guest login comes before the switch-or-link message, which here leads to the bind
        // screen.
        SdkHost.loginAsGuest();
        GameSession.startBridge();
        // The added URL is plain HTTP on the server's other port, so its section differs from the
        // gateway's in the report.
        String added = "http://127.0.0.1:" + SdkHost.server().getHttpPort() + "/api/sdk/version";
        LilithSDK.getInstance().addDiagnoseUrl(new URL(added));
        IJavaInterface.sendMessage(Platform.MSG_SWITCH_OR_LINK);
        GameSession.tap(session.next(UILessDomesticBindActivity.class).otherFunctionButton);
        GameSession.tap(session.next(UILessDomesticFunctionActivity.class).networkDiagnoseEntrance);
        session.next(NetworkDiagnoseActivity.class);
        session.waitFor("[native] callDiagnoseComplete");

        String report = session.printed().split("callDiagnoseComplete code= hLevel=")[1];
        // The added URL's section comes first and the gateway's after it.
        assertTrue(report.startsWith("Diagnosing address " + added));
        assertTrue(report.contains("Diagnosing address " + gateway()));
    }

    @Test
    public void anAddedUrlThatDoesNotAnswerGivesAnError() throws Exception {
        GameSession.startBridge();
        int silentPort;
        // Port 0 makes the system pick a free loopback port; closing the socket at once leaves
        // that port with no listener, so the added URL gets no answer.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silentPort = socket.getLocalPort();
        }
        String silent = "http://127.0.0.1:" + silentPort + "/";
        LilithSDK.getInstance().addDiagnoseUrl(new URL(silent));
        JniBridge.startDiagnoseWithConfig("config", "tag");
        session.next(NetworkDiagnoseActivity.class);
        session.waitFor("[native] callDiagnoseError");

        // The error code carries the silent URL followed by the words "does not answer".
        assertTrue(session.printed().contains("[native] callDiagnoseError errorCode=" + silent + " does not answer"));
    }
}
