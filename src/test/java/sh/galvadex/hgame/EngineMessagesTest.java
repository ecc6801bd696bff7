/*
 * Robolectric tests of engine requests that the game's Java side answers: numbered messages sent
 * with IJavaInterface.sendMessage, and callApp calls whose JSON names the request in its msg
 * field. Answers are read from the printed msgCallback lines, callApp's return string, the started
 * screen's Intent, or a toast and a saved file.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;

import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.domestic.activity.ProtocolV2Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sh.galvadex.hgame.platform.Platform;

/**
 * What the engine asks of the game's Java side: its numbered messages and its callApp calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class EngineMessagesTest {
    @Rule
    public final GameSession session = new GameSession();

    @Test
    public void deviceInfoMessageBringsTheChannelOfTheAsset() throws Exception {
        IJavaInterface.sendMessage(Platform.MSG_GET_DEVICE_INFO);
        session.waitFor("[native] msgCallback event=getDeviceInfo");
        // The device info JSON lies between msg1= and msg2= on the printed line, taken from the
        // first getDeviceInfo event.
        String line = session.printed().split("event=getDeviceInfo msg1=")[1].split(" msg2=")[0];
        JSONObject info = new JSONObject(line);
        assertEquals("lilith", info.getString("channel_id"));
        assertEquals(session.app.getPackageName(), info.getString("package_name"));
    }

    @Test
    public void termsMessageOpensTheTermsScreen() throws Exception {
        IJavaInterface.sendMessage(Platform.MSG_SHOW_TERMS);
        // The terms message opens ProtocolV2Activity with protocol_style 1; the default 0 makes a
        // missing extra fail the check.
        assertEquals(1, session.next(ProtocolV2Activity.class).getIntent().getIntExtra("protocol_style", 0));
    }

    @Test
    public void callAppAnswersTheDistributionInfoAndOneLastingPushId() throws Exception {
        JSONObject dap = new JSONObject(IJavaInterface.invoke("callApp", "{\"msg\":\"getDapParams\"}"));
        assertEquals("lilith", dap.getString("aos_channel"));
        assertEquals("2003", dap.getString("game_id"));
        String id = IJavaInterface.invoke("callApp", "{\"msg\":\"getPushClientId\"}");
        // The push id must be non-empty, and a second call must return the same id.
        assertNotEquals("", id);
        assertEquals(id, IJavaInterface.invoke("callApp", "{\"msg\":\"getPushClientId\"}"));
    }

    @Test
    public void imageSavedFromTheGlThreadShowsItsToast() throws Exception {
        File image = new File(session.app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject call = new JSONObject().put("msg", "saveImageToGallery").put("path", image.getPath())
                .put("name", "shot").put("successTip", "saved").put("failTip", "failed");
        AtomicReference<String> result = new AtomicReference<>();
        // callApp runs on a separate thread, joined before the checks; it returns an empty string
        // while the toast only appears once the main looper is idled.
        Thread gl = new Thread(() -> result.set(IJavaInterface.invoke("callApp", call.toString())));
        gl.start();
        gl.join();
        assertEquals("", result.get());
        SdkHost.idleUntil(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // The image lands in the public Downloads folder under a name starting with the given one,
        // and exactly one such non-empty file must exist.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("shot"));
        assertTrue(saved.length == 1 && saved[0].length() > 0);
    }
}
