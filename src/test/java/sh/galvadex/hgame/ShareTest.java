/*
 * Checks the game's shares to WeChat, QQ and Weibo end to end: before each test the bridge starts
 * and a 4 by 4 PNG is written to the cache, whose width of 4 later shows that the image itself
 * arrived. Each share is sent through JniBridge or IJavaInterface and opens an
 * ActionHandleActivity; the test reads the request that screen sent to the app, answers it as the
 * app would, and waits for the screen to finish. WeChat requests go through session.weChatRequest
 * and WXEntryActivity, QQ and Weibo through appRequest and appAnswers.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.galnotra.sdk.QQApi;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.solvobex.hgame.cn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sh.galvadex.hgame.platform.Platform;

/**
 * The game's shares: each reaches the app with the game's content, in the request that the app
 * receives, and ends when the app answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class ShareTest {
    @Rule
    public final GameSession session = new GameSession();

    private File photo;

    @Before
    public void takePhoto() throws Exception {
        // Started before each test, since the WeChat test calls JniBridge directly.
        GameSession.startBridge();
        photo = new File(session.app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 4 by 4 picture: small, and its width is what each decoded image is compared to.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Without WeChat a share ends at once with its message; with it, photo, text, link and video reach it. */
    @Test
    public void weChatSharesCarryTheGamesContent() throws Exception {
        // WeChat is not installed yet, so the share screen finishes at once and the toast names
        // WeChat in both places of the not-installed message.
        JniBridge.wechatSendText("今日战报", 1);
        ActionHandleActivity refused = session.next(ActionHandleActivity.class);
        assertTrue(refused.isFinishing());
        String name = refused.getString(R.string.lilith_sdk_domestic_wechat_login_name);
        assertEquals(refused.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed, name, name),
                ShadowToast.getTextOfLatestToast());

        GameSession.installWeChat();
        IJavaInterface.sendMessage(Platform.MSG_SHARE_TO_WECHAT, "{\"type\":\"2\",\"filePath\":\"" + photo + "\"}");
        SendMessageToWX.Req shared = shareToWeChat();
        // A photo share with type "2" is expected in the timeline scene, while the text share
        // below, with last argument 1, goes to a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.scene);
        byte[] image = ((WXImageObject) shared.message.mediaObject).imageData;
        assertEquals(4, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());

        JniBridge.wechatSendText("今日战报", 1);
        shared = shareToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.scene);
        assertEquals("今日战报", ((WXTextObject) shared.message.mediaObject).text);
        JniBridge.wechatSendUrl("https://hgame.example/event", "活动", "一起来玩", "", 1);
        shared = shareToWeChat();
        assertEquals("https://hgame.example/event", ((WXWebpageObject) shared.message.mediaObject).webpageUrl);
        assertEquals("活动", shared.message.title);
        JniBridge.wechatSendVideo("https://hgame.example/replay.mp4", "回放", "精彩", "", 1);
        assertEquals("https://hgame.example/replay.mp4", ((WXVideoObject) shareToWeChat().message.mediaObject).videoUrl);
    }

    /** The photo goes to QQ from external storage, and to Weibo as the image itself. */
    @Test
    public void qqAndWeiboSharesCarryThePhoto() throws Exception {
        GameSession.installApp(QQApi.QQ_PACKAGE, QQApi.ACTION_SHARE_TO_QQ);
        IJavaInterface.sendMessage(Platform.MSG_SHARE_TO_QQ, "{\"filePath\":\"" + photo + "\"}");
        ActionHandleActivity share = session.next(ActionHandleActivity.class);
        Intent request = session.appRequest(share);
        // QQ is given a path under external storage with the photo's file name, not the cache path
        // the game sent.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "shot.png").getPath(), request.getStringExtra("imageLocalUrl"));
        assertEquals(5, request.getIntExtra("req_type", 0));
        // The answer as QQ sends it back for a share, with ret 0 in its JSON response; the screen
        // then finishes.
        GameSession.appAnswers(share, request, new Intent().putExtra("key_action", "action_share").putExtra("key_response", "{\"ret\":0}"));
        assertTrue(share.isFinishing());

        // Weibo is installed with both its authorize and share actions.
        GameSession.installApp("com.sina.weibo", "com.sina.weibo.action.AUTHORIZE", "com.sina.weibo.action.SHARE");
        IJavaInterface.sendMessage(Platform.MSG_SHARE_TO_WEIBO, "{\"filePath\":\"" + photo + "\"}");
        share = session.next(ActionHandleActivity.class);
        request = session.appRequest(share);
        // Weibo gets the image bytes themselves, decoded here to check the width.
        byte[] image = request.getByteArrayExtra("image_data");
        assertEquals(4, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        GameSession.appAnswers(share, request, new Intent().putExtra("_weibo_resp_errcode", 0));
        assertTrue(share.isFinishing());
    }

    /** The share screen's request to WeChat, which WeChat answers as sent; the screen then ends. */
    private SendMessageToWX.Req shareToWeChat() throws InterruptedException {
        ActionHandleActivity share = session.next(ActionHandleActivity.class);
        // The request is copied from what WeChat received before the answer is sent; an empty Resp
        // is the answer, and the screen must end after it.
        SendMessageToWX.Req request = new SendMessageToWX.Req(session.weChatRequest());
        session.weChatAnswers(WXEntryActivity.class, new SendMessageToWX.Resp());
        SdkHost.idleUntil(share::isFinishing);
        assertTrue(share.isFinishing());
        return request;
    }
}
