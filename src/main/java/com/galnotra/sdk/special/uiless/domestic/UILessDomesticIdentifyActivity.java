/*
 * Runs a real-name identity form: the user types a name and ID number, submit validates them and
 * sends them through the handler registered under 8, and loginCallback receives the outcome only
 * while the activity is between onResume and onPause. If the server asks for a captcha,
 * realNameListener keeps the verifier running until it returns a ticket and random string, which
 * are stored in fields and resent with the same inputs. The entry page read from the intent
 * (fromPage) decides which buttons show and what close, skip and back do. It also decides whether
 * success just finishes this screen or broadcasts a login and calls
 * BaseActivity.finishAllActivities. Outcomes leave as broadcasts on the SDK action name, each with
 * an integer "type" extra.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.ErrorListener;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RealNameRequest;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyLauncher;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.NotchActivity;
import com.galnotra.sdk.base.activity.VersionActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

@NotifyLifeCycle
public class UILessDomesticIdentifyActivity extends VersionActivity implements View.OnClickListener {
    public ViewGroup safeArea;
    public EditText nameInput;
    public EditText idNumberInput;
    public TextView skipView;
    public TextView errorTip;
    public Button submitButton;
    public ImageView closeButton;
    /**
     * Entry page code from the "from" extra. It is 0 when the extra is absent, which handleIntent
     * treats like any unlisted value: skip is shown and the close button gets the back icon.
     */
    public int fromPage = 0;
    // 返回时广播的type
    public int fromState = -1;
    /**
     * Captcha results saved by onVerifyResult and read only by submit(true). They keep their last
     * values until a later verification replaces them.
     */
    public String captchaTicket;
    public String captchaRandstr;

    // 退出游戏之前的返回时间，用来表示退出游戏的二次确认
    public long lastBackTime = 0;

    /**
     * Reads the entry extras, then sets the skip view and close icon from them. An extra missing
     * from the intent leaves the field as it was, so a new intent without "from" keeps the earlier
     * page. This must run after onCreate has bound skipView and closeButton.
     */
    private void handleIntent(Intent intent) {
        if (intent.hasExtra("from")) {
            fromPage = intent.getIntExtra("from", 0);
        }

        if (intent.hasExtra("from_state")) {
            fromState = intent.getIntExtra("from_state", -1);
        }

        // log实名弹出场景
        LLog.tr("page_realname", "IdCertification", "pre_page=" +
                NotchActivity.getPageName(fromPage));

        // Pages 1 and 3 hide skip, and page 6 relabels skip as switch-account. Any other page, 5
        // included, shows skip with a back icon. The check below then hides skip again for 5, so
        // page 5 ends with a back icon and no skip.
        switch (fromPage) {
            case 1:
            case 3:
                skipView.setVisibility(View.GONE);
                closeButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.lilith_sdk_domestic_icon_close));
                break;
            case 6:
                // 显示跳过按钮
                skipView.setVisibility(View.VISIBLE);
                // 设置跳过按钮文字
                skipView.setText(R.string.lilith_sdk_domestic_identify_switch_account);
                closeButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.lilith_sdk_domestic_icon_close));
                break;
            default:
                skipView.setVisibility(View.VISIBLE);
                closeButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.lilith_sdk_domestic_icon_back));
                break;
        }
        // 不能跳过
        if (fromPage == 5) {
            skipView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean isPortraitLayout() {
        return true;
    }

    // 实名请求回调
    public final ErrorListener loginCallback = new ErrorListener() {
        @Override
        public void onFailure(int state, int errorCode, Map<String, String> map) {
            // Only the real-name request (300) is this form's.
            if (state != 300) {
                return;
            }
            if (ErrorConstants.ERR_SERVER_USER_NEED_CAPTCHA == errorCode) {
                VerifyLauncher.getInstance().startVerify(
                        UILessDomesticIdentifyActivity.this,
                        "qq",
                        "",
                        "",
                        realNameListener);
            } else {
                hideLoading();
                PayErrorHandler.handleError(UILessDomesticIdentifyActivity.this, errorCode, LoginType.TYPE_LILITH_LOGIN);
            }
        }

        @Override
        public void onSuccess(int state, int errorCode, Map<String, String> map) {
            if (state != 300) {
                return;
            }
            hideLoading();
            // Broadcast type 8 goes out before either branch below, so it is sent whichever page
            // opened the form.
            Intent loginIntent = new Intent(ActionNames.SessionStorage.getSdkDirName(UILessDomesticIdentifyActivity.this));
            loginIntent.putExtra("type", 8);
            sendBroadcast(loginIntent);
            // From page 6 a successful verification completes a login: the current user of the
            // primary manager is passed on and all activities are closed. On other pages the form
            // shows a success toast and closes only itself.
            if (fromPage == 6) {
                User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
                handleLoginUser(user);
            } else {
                ToastHelper.makeText(UILessDomesticIdentifyActivity.this, R.string.lilith_sdk_domestic_identify_succ, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Drives the verifier until it yields a non-empty ticket and random string. A state change or
     * an incomplete result starts verification again; neither path here stops retrying.
     */
    public VerifyLauncher.VerifyStateListener realNameListener = new VerifyLauncher.VerifyStateListener() {
        @Override
        public void onStateChanged(String message) {
            VerifyLauncher.getInstance().startVerify(
                    UILessDomesticIdentifyActivity.this,
                    "qq",
                    "",
                    "",
                    realNameListener);
        }

        @Override
        public void onVerifyResult(String result, String ticket, String randstr) {
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randstr)) {
                captchaTicket = ticket;
                captchaRandstr = randstr;
                // Resubmits whatever name and ID number are still in the inputs, now with the
                // captcha fields attached.
                submit(true);
            } else {
                // 重新发起验证
                VerifyLauncher.getInstance().startVerify(
                        UILessDomesticIdentifyActivity.this,
                        "qq",
                        "",
                        "",
                        realNameListener);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the typed name and ID number out of screenshots and the recent-apps
        // preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        int layout = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.layout.lilith_sdk_sp_uiless_domestic_identify_landscape
                : R.layout.lilith_sdk_sp_uiless_domestic_identify_portrait;
        setContentView(layout);
        // Notch padding is zeroed here; the safe-area container gets its notch handling from
        // setupNotchContent below.
        setNotchPadding(new Rect(0, 0, 0, 0));
        safeArea = findViewById(R.id.ll_domestic_identify_safe);
        // 设置刘海屏
        super.setupNotchContent(safeArea, R.color.lilith_portrait_bg_color_3);
        nameInput = (EditText) findViewById(R.id.et_domestic_identify_name);
        idNumberInput = (EditText) findViewById(R.id.et_domestic_identify_number);
        skipView = (TextView) findViewById(R.id.tv_domestic_identify_skip);
        errorTip = (TextView) findViewById(R.id.tv_domestic_identify_err_tip);
        submitButton = (Button) findViewById(R.id.btn_domestic_identify_submit);
        skipView.setOnClickListener(new DebouncedClickListener(this));
        submitButton.setOnClickListener(new DebouncedClickListener(this));
        closeButton = (ImageView) findViewById(R.id.iv_domestic_identify_close);
        closeButton.setOnClickListener(new DebouncedClickListener(this));
        errorTip.setVisibility(View.GONE);
        // handleIntent runs last because it changes skipView and closeButton, which are only bound
        // above.
        handleIntent(getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to this activity are forwarded to VerifyLauncher, so a verification
        // started from here receives them.
        VerifyLauncher.getInstance().onActivityResult(
                this,
                requestCode,
                resultCode,
                data);
    }

    /**
     * Returning true also makes submit validate through its first branch, with the inline error
     * tip.
     */
    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Close and skip fall through to finish() unless a page-6 case returns first. The submit
     * button and any other view return without finishing.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            if (fromPage == 6) {
                // On page 6 close does not leave the form directly. The dialog offers quitting the
                // game or returning, and the return button only dismisses the dialog.
                AlertDialog dialog = DialogFactory.createBuilder(UILessDomesticIdentifyActivity.this)
                        .setCancelable(false)
                        .setMessage(R.string.lilith_sdk_domestic_hint_for_identify)
                        .setNegativeButton(R.string.lilith_sdk_domestic_identify_quit_game,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di,
                                                        int id) {

                                        if (di != null) {
                                            di.dismiss();
                                        }
                                        quitGame();
                                    }
                                }).setPositiveButton(R.string.lilith_sdk_domestic_common_return,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di,
                                                        int id) {

                                        if (di != null) {
                                            di.dismiss();
                                        }

                                    }
                                }).create();
                dialog.setCanceledOnTouchOutside(true);
                try {
                    // The dialog is shown only while the activity is not finishing; a failure to
                    // show it is logged rather than thrown.
                    if (!UILessDomesticIdentifyActivity.this.isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    LLog.w("indentifyActivity", "onClick:", e);
                }
                return;
            }

            // Page 5 reports back with its stored fromState as the broadcast type, which is -1
            // when the extra was absent, before the finish() below.
            if (fromPage == 5) {
                String actionName = ActionNames.SessionStorage.getSdkDirName(SdkContext.getInstance().getContext());
                Intent intent = new Intent(actionName);
                intent.putExtra("type", fromState);
                SdkContext.getInstance().sendIntent(intent);
            }
        } else if (v == skipView) {
            // Page 6 opens the switch-account screen and passes on its page code without finishing
            // this form. On other pages skip just finishes.
            if (fromPage == 6) {
                // 打开切换账号页面
                Intent intent = new Intent(this, UILessDomesticSwitchActivity.class);
                intent.putExtra("from", fromPage);
                startActivity(intent);
                return;
            }
        } else {
            if (v == submitButton) {
                submit(false);
                LLog.tr("click_realname_submit");
            }
            return;
        }
        finish();
    }

    /**
     * isQq chooses whether the saved captcha ticket and random string are added. The submit button
     * calls submit(false), and a completed captcha calls submit(true).
     */
    private void submit(boolean isQq) {
        String name = nameInput.getText().toString();
        String identify = idNumberInput.getText().toString();
        // The tip is hidden first so a corrected ID clears it. A bad name is reported by checkName
        // itself and stops here, while a bad ID number shows the inline tip.
        if (isPortrait()) {
            errorTip.setVisibility(View.GONE);
            if (!PayErrorHandler.checkName(this, name)) return;
            if (!DialogFactory.isValidIdNumber(identify)) {
                errorTip.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            if (!PayErrorHandler.checkName(this, name)) return;
            if (!PayErrorHandler.checkIdNumber(this, identify)) return;
        }

        // The loading indicator shown here is hidden by loginCallback on success and on every
        // error except the captcha one.
        showLoading(getString(R.string.lilith_sdk_domestic_loading));
        // The handler under key 8 is cast to RealNameRequest. The request fields are name and
        // identity_code, plus captcha_ticket and captcha_randstr on a captcha resend.
        RealNameRequest request = (RealNameRequest) SdkContext
                .getInstance()
                .getHandler(8);
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("identity_code", identify);
        if (isQq) {
            map.put("captcha_ticket", captchaTicket);
            map.put("captcha_randstr", captchaRandstr);
        }
        request.send(map);
    }

    /**
     * A non-null user yields broadcast type 3 with uid, token and login type, limited to this
     * app's package. A null user instead yields a failed type-3 result with TYPE_NONE and -1. Both
     * paths then close all SDK activities.
     */
    private void handleLoginUser(User user) {
        if (user != null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else {
            sendLoginResult(LoginType.TYPE_NONE, -1);
        }
        BaseActivity.finishAllActivities();
    }

    /**
     * Builds a failed login result: type 3 with success false plus the given login type and code.
     */
    private void sendLoginResult(LoginType type, int code) {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", type);
        intent.putExtra("", code);
        sendBroadcast(intent);
    }

    /**
     * Announces quitting with broadcast type 2, closes all activities, and then asks SdkContext to
     * end the process after a 300 ms delay.
     */
    private void quitGame() {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 2);
        sendBroadcast(intent);
        BaseActivity.finishAllActivities();
        SdkContext.getInstance().killProcessDelayed(300L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only while resumed means results that arrive while paused do not reach this
        // callback.
        registerCallback(loginCallback,
                0);

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(loginCallback);
    }

    @Override
    public void onBackAction() {
        // Outside page 6, back closes the form as its close button does. On page 6, back never
        // just leaves the screen.
        if (fromPage != 6) {
            onClick(closeButton);
        } else {
            // 点击两次返回键退出游戏
            if (System.currentTimeMillis() - lastBackTime > 1500L) {
                lastBackTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.lilith_sdk_sp_uiless_domestic_click_again_and_quit), Toast.LENGTH_SHORT).show();
            } else {
                // These are the same steps as quitGame: a type-2 broadcast, closing all
                // activities, and a kill after 300 ms.
                Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
                intent.putExtra("type", 2);
                sendBroadcast(intent);
                BaseActivity.finishAllActivities();
                SdkContext.getInstance().killProcessDelayed(300L);
            }
        }

    }
}
