package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galnotra.sdk.AliPayTask;
import com.galnotra.sdk.PayResult;
import com.galnotra.sdk.PhoneBindPresenter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.activity.VerifyServiceActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.domestic.activity.PayActivity;
import com.galnotra.sdk.domestic.activity.ProtocolV2Activity;
import com.galnotra.sdk.domestic.activity.ProtocolV3Activity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindPhoneActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticLoginActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPrePayActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticVerificationCodeActivity;
import com.solvobex.hgame.cn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import sh.galvadex.hgame.platform.Platform;

/**
 * A player's session with the game, for the tests of what follows the start: the launcher is
 * up, the privacy terms are agreed, and what the native side is told is captured from the
 * stand-in's printed lines. The screens that the SDK starts are followed as Android would start
 * them.
 */
public class GameSession extends ExternalResource {
    /** Alipay's answer of a paid order, as its app hands it back. */
    public static final String ALIPAY_PAID = "resultStatus={9000};memo={};result={success=\"true\"&sign=\"c2lnbmVk\"}";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    public Application app;
    public HgameActivity game;
    private ActivityController<HgameActivity> launcher;
    /** The screens shown so far; those that finish are destroyed, as Android does. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The screens under another, paused and stopped. */
    private final Set<ActivityController<? extends Activity>> covered = new HashSet<>();
    private static final String WECHAT = "com.tencent.mm";
    /** The last request that the OpenSDK sent to WeChat. */
    private Bundle weChatRequest;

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
        // The engine's start inits Weibo's SDK: its action screen, which finishes at once.
        next(ActionHandleActivity.class);
    }

    /**
     * The game is closed and started again on the same device: what the SDK and the game keep on
     * it stays, their objects are made anew, and the terms agreed before are not asked again. The
     * SDK's screens went with its process, which runs none of their callbacks.
     */
    public void restart() throws Throwable {
        launcher.pause().stop().destroy();
        screens.clear();
        covered.clear();
        ((GameHostApplication) app).onCreate();
        printed.reset();
        launcher = Robolectric.buildActivity(HgameActivity.class).setup();
        game = launcher.get();
        waitFor("event=onOfficeProtocolResult msg1=success");
        shadowOf(app).clearNextStartedActivities();
    }

    /** The player leaves the game for a while: its screen is paused. */
    public void pauseGame() {
        launcher.pause();
    }

    /** The player comes back to the game. */
    public void resumeGame() {
        launcher.resume();
    }

    @Override
    protected void after() {
        SdkHost.endSdkProcess();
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

    /**
     * The reporters of both sides are up: the SDK's side has asked the stand-in server for its
     * SLS token and for its settings, which say whether the SDK's own logs are sent.
     */
    public void waitForReporters() throws InterruptedException {
        waitFor("POST /api/sdk/sls/token -> ok");
        waitFor("POST /api/sdk/version -> ok");
    }

    /**
     * The screen that is started next, created and shown; the screen that it covers is paused and
     * stopped, as Android does.
     */
    public <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        SdkHost.idleUntil(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && screen.getName().equals(started.getComponent().getClassName());
        });
        destroyFinished();
        if (!screens.isEmpty() && covered.add(screens.get(screens.size() - 1))) {
            screens.get(screens.size() - 1).pause().stop();
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The player leaves the screen: it finishes, and is destroyed as Android does. */
    public void back(Activity screen) {
        screen.finish();
        destroyFinished();
    }

    private void destroyFinished() {
        for (ActivityController<? extends Activity> shown : new ArrayList<>(screens)) {
            if (shown.get().isFinishing()) {
                if (!covered.remove(shown)) {
                    shown.pause().stop();
                }
                shown.destroy();
                screens.remove(shown);
            }
        }
    }

    /** A tap, once the screen takes taps (DebouncedClickListener drops those of its first 500 ms). */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A phone number of its own: the stand-in server lives as long as the test run. */
    public static String newPhone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** The code that the server's nth SMS to the phone brought, once it is sent. */
    public String smsCode(String phone, int nth) throws InterruptedException {
        Pattern sms = Pattern.compile("SMS to " + phone + ": code (\\d+)");
        SdkHost.idleUntil(() -> sms.matcher(printed()).results().count() >= nth);
        Matcher m = sms.matcher(printed());
        for (int i = 0; i < nth; i++) {
            m.find();
        }
        return m.group(1);
    }

    /**
     * The game's login on a new device: the auto-login screen asks for the terms, a guest logs
     * in and is sent to bind a phone, which takes the code that the server sends, and then to
     * give a real name; the game then has its login.
     */
    public User loginOnNewDevice(String phone) throws Exception {
        return loginOnNewDevice(phone, "11010519491231002X");
    }

    /** The same, with the real name given with this ID number. */
    public User loginOnNewDevice(String phone, String idNumber) throws Exception {
        IJavaInterface.sendMessage(Platform.MSG_LOGIN);
        agreeTerms(next(UILessDomesticAutoLoginActivity.class));
        UILessDomesticBindActivity bind = next(UILessDomesticBindActivity.class);
        assertEquals(6, bind.fromType);
        tap(bind.findViewById(R.id.check_protocol));
        bind.phoneInput.setText(phone);
        tap(bind.submitButton);
        UILessDomesticVerificationCodeActivity verify = next(UILessDomesticVerificationCodeActivity.class);
        type(verify, R.id.et_domestic_vercode, smsCode(phone, 1));
        tap(verify.findViewById(R.id.btn_domestic_submit));
        giveRealName(next(UILessDomesticIdentifyActivity.class), idNumber);
        waitFor("[native] msgCallback event=login");
        return ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
    }

    /**
     * After the game's logout its next login is refused for the bound device and opens the login
     * screen, whose terms are checked.
     */
    public UILessDomesticLoginActivity loginScreenAfterALogout() throws InterruptedException {
        JniBridge.logout();
        IJavaInterface.sendMessage(Platform.MSG_LOGIN);
        next(UILessDomesticAutoLoginActivity.class);
        UILessDomesticLoginActivity login = next(UILessDomesticLoginActivity.class);
        tap(login.findViewById(R.id.check_protocol));
        return login;
    }

    /**
     * A guest logs in and, at the engine's request, gives a real name; the engine has started the
     * SDK's bridge.
     */
    public void identifiedGuest() throws InterruptedException {
        SdkHost.loginAsGuest();
        IJavaInterface.invoke("callApp", "{\"msg\":\"sdkOnCreate\"}");
        JniBridge.start();
        IJavaInterface.sendMessage(Platform.MSG_START_ID_CERTIFICATION);
        giveRealName(next(UILessDomesticIdentifyActivity.class));
        waitFor("[native] callIdentified");
    }

    /** An adult's name and ID number, sent from the real-name form. */
    public static void giveRealName(UILessDomesticIdentifyActivity identify) {
        giveRealName(identify, "11010519491231002X");
    }

    public static void giveRealName(UILessDomesticIdentifyActivity identify, String idNumber) {
        identify.nameInput.setText("张三");
        identify.idNumberInput.setText(idNumber);
        tap(identify.submitButton);
    }

    /**
     * The engine's pay of price (fen): its extra data, then its pay message; the pre-pay gate lets
     * the player on to the pay screen.
     */
    public PayActivity pay(int price) throws Exception {
        JSONObject extra = new JSONObject().put("price", "" + price).put("title", "gems").put("pay_description", "a bag of gems");
        IJavaInterface.invoke("callApp", new JSONObject().put("msg", "setExtraData").put("extra", extra.toString()).toString());
        IJavaInterface.sendMessage(Platform.MSG_PAY, "gems." + price, "order-" + price);
        next(UILessDomesticPrePayActivity.class);
        return next(PayActivity.class);
    }

    /** The trade number of the order that the pay screen last handed to Alipay. */
    public static String lastAlipayOrder() {
        PayResult order = new PayResult();
        order.parse(AliPayTask.lastOrderInfo);
        return order.getOutTradeNo();
    }

    /**
     * The engine asks the SDK to bind a phone to the current account; the player agrees to the
     * terms and binds the phone with the code that the server sends.
     */
    public void bindPhone(String phone) throws InterruptedException {
        IJavaInterface.sendMessage(Platform.MSG_BIND_LOGIN_TYPE, "TYPE_MOBILE_LOGIN");
        UILessDomesticBindPhoneActivity bind = next(UILessDomesticBindPhoneActivity.class);
        bind.checkBox.setChecked(true);
        PhoneBindPresenter.PhoneBindViews form = bind.phoneBindPresenter.views;
        form.phoneInput.setText(phone);
        tap(form.getCodeButton);
        form.codeInput.setText(smsCode(phone, 1));
        tap(form.submitButton);
    }

    /** The protocol screen that a screen asks a result of, agreed, with its result handed back. */
    public void agreeTerms(Activity caller) throws InterruptedException {
        ProtocolV2Activity protocol = nextForResult(caller, ProtocolV2Activity.class);
        protocol.agreeButton.performClick();
        handBack(caller, protocol);
    }

    /** The captcha that a screen asks for, passed or cancelled, with its result handed back. */
    public void captcha(Activity caller, boolean pass) throws InterruptedException {
        VerifyServiceActivity captcha = nextForResult(caller, VerifyServiceActivity.class);
        captcha.captchaDialog.getButton(pass ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        handBack(caller, captcha);
    }

    /** The screen that a screen asks a result of, created and shown. */
    public <T extends Activity> T nextForResult(Activity caller, Class<T> screen) throws InterruptedException {
        SdkHost.idleUntil(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, request).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Calls the SDK with a callback and waits for its answer: the data of a success (empty if
     * none), null for a failure.
     */
    public static Bundle answer(Consumer<SDKRemoteCallback> call) throws InterruptedException {
        Object[] answer = {null};
        call.accept(new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle data) {
                answer[0] = !success ? Boolean.FALSE : data == null ? new Bundle() : data;
            }
        });
        SdkHost.idleUntil(() -> answer[0] != null);
        return answer[0] instanceof Bundle ? (Bundle) answer[0] : null;
    }

    /**
     * The result that a screen shown for a result set goes back to the screen that asked; the
     * finished screen is then destroyed, as Android does.
     */
    public void handBack(Activity caller, Activity shown) {
        shadowOf(caller).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        destroyFinished();
    }

    /**
     * WeChat on this device: the package com.tencent.mm, signed with the signature that the
     * OpenSDK checks, and naming its pay entry in its meta data as WeChat does.
     */
    public static void installWeChat() throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** What the OpenSDK asked of WeChat: the extras of the Intent that started WeChat hold it. */
    public Bundle weChatRequest() throws InterruptedException {
        SdkHost.idleUntil(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && WECHAT.equals(started.getComponent().getPackageName());
        });
        weChatRequest = shadowOf(app).getNextStartedActivity().getExtras();
        return weChatRequest;
    }

    /**
     * WeChat answers its last request as it does: an Intent to the game's .wxapi entry screen
     * that carries the response, with the channel's fields that the OpenSDK checks. The entry
     * screen handles it and finishes; the screen under it is left as it was.
     */
    public void weChatAnswers(Class<? extends Activity> entry, BaseResp response) {
        Bundle answer = new Bundle();
        response.transaction = weChatRequest.getString("_wxapi_basereq_transaction");
        response.toBundle(answer);
        String content = weChatRequest.getString("_mmessage_content");
        int sdkVersion = weChatRequest.getInt("_mmessage_sdkVersion");
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi." + entry.getSimpleName())
                .putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, WECHAT));
        screens.add(Robolectric.buildActivity(entry, intent).setup());
        destroyFinished();
    }

    /** WeChat signs in its user, whom the code names, answering the OpenSDK's sign-in request. */
    public void signInWithWeChat(String code) throws InterruptedException {
        SendAuth.Req request = new SendAuth.Req(weChatRequest());
        SendAuth.Resp signedIn = new SendAuth.Resp();
        signedIn.code = code;
        signedIn.state = request.state;
        weChatAnswers(WXEntryActivity.class, signedIn);
    }

    /** An outside app on this device: a screen of its package that answers these actions. */
    public static void installApp(String packageName, String... actions) throws Exception {
        ComponentName screen = new ComponentName(packageName, packageName + ".AnswerActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(screen);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(screen, filter);
        }
    }

    /** What a screen asked of an outside app: the Intent that it started for a result. */
    public Intent appRequest(Activity caller) throws InterruptedException {
        SdkHost.idleUntil(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        shadowOf(app).getNextStartedActivity();
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    /** The outside app's answer: the result Intent that it sends back to the screen. */
    public static void appAnswers(Activity caller, Intent request, Intent answer) {
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The engine starts the SDK's bridge: its sdkOnCreate call, then JniBridge.start. */
    public static void startBridge() {
        IJavaInterface.invoke("callApp", "{\"msg\":\"sdkOnCreate\"}");
        JniBridge.start();
    }
}
