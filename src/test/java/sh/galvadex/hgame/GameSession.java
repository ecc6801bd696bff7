package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.domestic.activity.ProtocolV2Activity;
import com.galnotra.sdk.domestic.activity.ProtocolV3Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A player's session with the game, for the tests of what follows the start: the launcher is
 * up, the privacy terms are agreed, and what the native side is told is captured from the
 * stand-in's printed lines. The screens that the SDK starts are followed as Android would start
 * them.
 */
public class GameSession extends ExternalResource {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    public Application app;
    public HgameActivity game;
    private ActivityController<HgameActivity> launcher;

    @Override
    protected void before() throws Throwable {
        out = System.out;
        System.setOut(new PrintStream(printed, true));
        app = RuntimeEnvironment.getApplication();
        launcher = Robolectric.buildActivity(HgameActivity.class).setup();
        game = launcher.get();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(ProtocolV3Activity.class, dialog).setup().get().agreeButton.performClick();
        waitFor("event=onOfficeProtocolResult msg1=success");
    }

    /**
     * The game is closed and started again on the same device: what the SDK and the game keep on
     * it stays, their objects are made anew, and the terms agreed before are not asked again.
     */
    public void restart() throws Throwable {
        launcher.pause().stop().destroy();
        ((GameHostApplication) app).onCreate();
        printed.reset();
        launcher = Robolectric.buildActivity(HgameActivity.class).setup();
        game = launcher.get();
        waitFor("event=onOfficeProtocolResult msg1=success");
        shadowOf(app).clearNextStartedActivities();
    }

    @Override
    protected void after() {
        System.setOut(out);
        System.out.print(printed);
    }

    /** What was printed so far: the native side's lines and the stand-in server's. */
    public String printed() {
        return printed.toString();
    }

    /** Runs the looper until a printed line holds the text. */
    public void waitFor(String text) throws InterruptedException {
        SdkHost.idleUntil(() -> printed().contains(text));
    }

    /** The screen that is started next, created and shown. */
    public <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        SdkHost.idleUntil(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && screen.getName().equals(started.getComponent().getClassName());
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The protocol screen that a screen asks a result of, agreed, with its result handed back. */
    public void agreeTerms(Activity caller) throws InterruptedException {
        SdkHost.idleUntil(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolV2Activity.class.getName(), request.getComponent().getClassName());
        ProtocolV2Activity protocol = Robolectric.buildActivity(ProtocolV2Activity.class, request).setup().get();
        protocol.agreeButton.performClick();
        shadowOf(caller).receiveResult(request, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
    }
}
