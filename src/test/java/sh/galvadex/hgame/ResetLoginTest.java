/*
 * Drives two screens reached from the bind screen. A guest binds a phone with the first SMS code,
 * then resets the login from the other-functions screen with a second code; the account keeps its
 * uid, gets a new token, and the game's switch event carries both. The QR screen is opened
 * directly, its bitmap decoded with ZXing, the share link checked, and its switch button must open
 * the switch screen with from 0.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticFunctionActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticQRCodeActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticResetLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticSwitchActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticVerificationCodeActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sh.galvadex.hgame.platform.Platform;

/**
 * The bind screen's other functions: resetting the login of an account with a bound phone, and
 * the QR code screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class ResetLoginTest {
    /**
     * A fresh number per test, since JUnit makes a new instance for each test method; both bind
     * and reset use it.
     */
    private final String PHONE = GameSession.newPhone();

    @Rule
    public final GameSession session = new GameSession();

    @Test
    public void resetLoginByPhoneSendsTheNewTokenToTheGame() throws Exception {
        UILessDomesticBindActivity bind = guestOnBindScreen();
        bind.checkBox.setChecked(true);
        bind.phoneInput.setText(PHONE);
        bind.submitButton.performClick();
        UILessDomesticVerificationCodeActivity verify = session.next(UILessDomesticVerificationCodeActivity.class);
        // Code 1 is the one the bind sent to this phone; the reset below reads code 2, the next
        // one sent to the same phone.
        verify.verifyCodeController.views.codeInput.setText(session.smsCode(PHONE, 1));
        verify.verifyCodeController.views.submitButton.performClick();
        // The uid and token are read only after the bind succeeds, so they are the values the
        // reset must keep and replace.
        session.waitFor("POST /api/sdk/account/bind -> ok");
        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        long uid = user.getAppUid();
        String token = user.getAppToken();

        bind.otherFunctionButton.performClick();
        UILessDomesticFunctionActivity function = session.next(UILessDomesticFunctionActivity.class);
        function.resetLoginEntrance.performClick();
        UILessDomesticResetLoginActivity reset = session.next(UILessDomesticResetLoginActivity.class);
        reset.phoneVerifyController.views.phoneInput.setText(PHONE);
        GameSession.tap(reset.phoneVerifyController.views.getCodeButton);
        reset.phoneVerifyController.views.codeInput.setText(session.smsCode(PHONE, 2));
        reset.phoneVerifyController.views.submitButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reset is confirmed in the dialog it shows; the user is read again only after the
        // game's switch event is printed.
        session.waitFor("event=switch");

        user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        assertEquals(uid, user.getAppUid());
        assertNotEquals(token, user.getAppToken());
        // The printed switch line must carry the unchanged uid as msg2 and the new token as msg3.
        assertTrue(session.printed().contains("event=switch msg1=success msg2=" + uid + " msg3=" + user.getAppToken()));
    }

    @Test
    public void qrCodeScreenShowsTheShareLinkOfTheServer() throws Exception {
        SdkHost.loginAsGuest();
        // The screens start it on a login's error 183, which the stand-in server has no ground for.
        UILessDomesticQRCodeActivity qr = Robolectric.buildActivity(UILessDomesticQRCodeActivity.class,
                new Intent(session.app, UILessDomesticQRCodeActivity.class)).setup().get();
        // The image view holds a BitmapDrawable only once the code is drawn, so the test waits for
        // that before reading it.
        SdkHost.idleUntil(() -> qr.qrCodeView.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.qrCodeView.getDrawable()).getBitmap();
        // One int per pixel, width times height, in the ARGB form RGBLuminanceSource takes;
        // HybridBinarizer and QRCodeReader then turn it back into the link text.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The link is the assert message, so a failure shows it; it must be the share path with
        // this app's id and a number.
        assertTrue(link, link.matches("https://led\\.sdkhost\\.example/s/" + AppUtils.getAppId(session.app) + "/\\d+"));

        qr.switchAccountButton.performClick();
        // The default -1 tells a missing from extra apart from the 0 the button sets.
        assertEquals(0, session.next(UILessDomesticSwitchActivity.class).getIntent().getIntExtra("from", -1));
    }

    /** A guest opens the bind screen from the game, as its account menu does. */
    private UILessDomesticBindActivity guestOnBindScreen() throws Exception {
        SdkHost.loginAsGuest();
        IJavaInterface.sendMessage(Platform.MSG_SWITCH_OR_LINK);
        UILessDomesticBindActivity bind = session.next(UILessDomesticBindActivity.class);
        // Runs a second of the main looper's delayed work so the bind screen has settled before
        // the test touches its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return bind;
    }
}
