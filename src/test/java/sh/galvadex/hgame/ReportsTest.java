/*
 * Sends the game's reports through IJavaInterface and JniBridge and judges delivery only by text
 * the session prints and by Android's log. Each test waits for the reporters, sends, then waits
 * again: session.waitFor blocks on one printed line, after which plain contains checks read lines
 * printed alongside it, while adjustQueued and logged poll with SdkHost.idleUntil. Adjust is
 * checked through the messages it logs under its tag.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.jni.JniBridge;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import sh.galvadex.hgame.platform.Platform;

/**
 * The game's reports: its events and revenue reach the trackers that reportJson.txt maps them
 * to, and its own logs reach the SLS stand-in after the token came from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class ReportsTest {
    /**
     * Gives each test its own game session; its printed() text is what every check searches.
     */
    @Rule
    public final GameSession session = new GameSession();

    @Test
    public void eventReachesEachTrackerItIsMappedTo() throws Exception {
        // Sent only once the reporters are ready, since every check looks for a line a tracker
        // prints.
        session.waitForReporters();
        IJavaInterface.sendMessage(Platform.MSG_REPORT, "tutorial_done", "tutorial", "1");
        // The third argument, "1", arrives as event_value1; the other trackers' lines are checked
        // without a further wait, so they are expected to be printed by the time this one is.
        session.waitFor("[gdt] tutorial_done {\"event_value1\":\"1\"}");
        assertTrue(session.printed().contains("[adwords] remarketing id=1000000001 {action_type=tutorial_done}"));
        assertTrue(session.printed().contains("[toutiao] app=200001 channel=lilith tutorial_done {\"event_value1\":\"1\"}"));
        assertTrue(adjustQueued("event'a1b2c3'"));
    }

    @Test
    public void eventMappedForOneTrackerAloneReachesIt() throws Exception {
        session.waitForReporters();
        // Only Adjust is checked here, under this event's own token.
        IJavaInterface.sendMessage(Platform.MSG_REPORT, "level_up", "level", "5");
        assertTrue(adjustQueued("event'g7h8i9'"));
    }

    @Test
    public void revenueReachesTheTrackersWithItsAmountAndCurrency() throws Exception {
        session.waitForReporters();
        IJavaInterface.sendMessage(Platform.MSG_REPORT_REVENUE, "Purchase", "gem_pack", "CNY", "19.99");
        // From the amount "19.99" the expected lines carry 1999 as value and purchase_money, 19.99
        // as text, 19 as currency_amount and 19.99000 in Adjust's event.
        session.waitFor("\"real_currency_type\":\"CNY\",\"is_success\":true,\"value\":1999}");
        assertTrue(session.printed().contains("[baidu] PURCHASE {\"purchase_money\":1999}"));
        assertTrue(session.printed().contains("[kuaishou] app=400001 channel=hgame PAY amount=19.99"));
        assertTrue(session.printed().contains("[adwords] conversion id=1000000001 label=purchase value=19.99 currency=CNY"));
        assertTrue(session.printed().contains("\"currency\":\"CNY\",\"is_success\":true,\"currency_amount\":19}"));
        assertTrue(adjustQueued("event(19.99000 CNY, 'd4e5f6')"));
        // the engine's bridge hands the currency on in the same place
        JniBridge.start();
        // The bridge passes the amount as a double, so 3.0 prints as value=3.0, and the currency
        // comes third.
        JniBridge.reportWithRevenue("gem_pack", 3.0, "USD");
        session.waitFor("value=3.0 currency=USD");
        assertTrue(session.printed().contains("[adwords] conversion id=1000000001 label=purchase value=3.0 currency=USD"));
    }

    @Test
    public void gameLogsReachItsLogstoreAndSdkErrorsTheErrorLogstore() throws Exception {
        session.waitForReporters();
        JniBridge.start();
        JniBridge.reportToLilith("stage_clear", new String[] {"3"});
        // The role JSON's serverId "42" is expected back as server_id in a role_info log in the
        // game's logstore.
        IJavaInterface.sendMessage(Platform.MSG_SET_LILITH_SDK_INFO, "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"42\"}");
        // The error's first argument becomes the event_name in the error logstore.
        JniBridge.reportError("pay", "timeout");
        assertTrue(logged("client-2003", "\"event_name\":\"stage_clear\""));
        assertTrue(logged("client-2003", "\"server_id\":\"42\",\"event_name\":\"role_info\""));
        assertTrue(logged("sdk-error", "\"event_name\":\"pay\""));
    }

    /** Whether Adjust queued this activity for its server, as its own log tells, once it does. */
    private boolean adjustQueued(String activity) throws InterruptedException {
        // Matches a message starting with "Added package " and ending with the activity in
        // parentheses; it is evaluated again after the wait so the caller's assert gets the
        // answer.
        BooleanSupplier queued = () -> ShadowLog.getLogsForTag("Adjust").stream()
                .anyMatch(log -> log.msg.startsWith("Added package ") && log.msg.endsWith("(" + activity + ")"));
        SdkHost.idleUntil(queued);
        return queued.getAsBoolean();
    }

    /** Whether the SLS stand-in sent a log with this field to the logstore, once it sends. */
    private boolean logged(String logstore, String field) throws InterruptedException {
        // The space after the logstore name keeps client-2003 from matching a longer name that
        // begins the same way.
        BooleanSupplier sent = () -> session.printed().lines().anyMatch(line -> line.startsWith("[SLS stand-in] PutLogs")
                && line.contains("/logstores/" + logstore + " ") && line.contains(field));
        SdkHost.idleUntil(sent);
        return sent.getAsBoolean();
    }
}
