/*
 * Shows a small settings page with entries for resetting the login method and, when configured,
 * running a network diagnosis. onCreate picks the layout, finds the views and routes their clicks
 * to onClick, which opens the matching activity and sends a tracking event named after the entry.
 * Reset login is offered only to accounts that already have a WeChat, QQ, Weibo or mobile login;
 * other accounts get an explanatory dialog instead.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;
import com.galnotra.sdk.base.activity.VersionActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

@NotifyLifeCycle
public class UILessDomesticFunctionActivity extends VersionActivity implements View.OnClickListener {

    public RelativeLayout resetLoginEntrance;
    public ImageView closeButton;
    public RelativeLayout networkDiagnoseEntrance;
    public TextView helpView;
    public ViewGroup safeLayout;


    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public boolean isPortraitLayout() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Stays null for the close button and any other view, so no tracking event is sent for
        // them.
        String reportSubName = null;
        if (v == resetLoginEntrance) {
            UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            User user = userManager.getCurrentUser();
            // 仅绑定过第三方账号或手机号时才能重置登录方式
            if (user.userInfo.containsLoginType(LoginType.TYPE_WECHAT_LOGIN)
                    || user.userInfo.containsLoginType(LoginType.TYPE_QQ_LOGIN)
                    || user.userInfo.containsLoginType(LoginType.TYPE_WEIBO_LOGIN)
                    || user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)) {
                Intent it = new Intent(this, UILessDomesticResetLoginActivity.class);
                startActivity(it);
            }else {
                // The dialog has only a cancel button, which dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.lilith_sdk_sp_uiless_domestic_reset_login_hint_condition);
                builder.setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            // Set in both branches, so "click_others_resetlogin" is sent whether or not the reset
            // page opened.
            reportSubName = "resetlogin";
        } else if (v == closeButton) {
            // Returns early so closing the page is never tracked.
            finish();
            return;
        } if (v == networkDiagnoseEntrance) {
            Intent intent = new Intent(this, NetworkDiagnoseActivity.class);
            startActivity(intent);
            reportSubName = "networkdiagnosis";
        }
        if (reportSubName != null) {
            LLog.tr("click_others_" + reportSubName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this page out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(!isLandscape()
                ? R.layout.lilith_sdk_sp_uiless_domestic_function_portrait
                : R.layout.lilith_sdk_sp_uiless_domestic_function_landscape);
        Rect paddingRect = new Rect(0, 0, 0, 0);
        setNotchPadding(paddingRect);
        safeLayout = (ViewGroup) findViewById(R.id.rl_domestic_bind_safe);
        super.setupNotchContent(safeLayout, R.color.lilith_portrait_bg_color_3);
        closeButton = (ImageView) findViewById(R.id.iv_domestic_bind_close);
        resetLoginEntrance = (RelativeLayout) findViewById(R.id.rl_domestic_reset_login_entrance);
        networkDiagnoseEntrance = (RelativeLayout) findViewById(R.id.rl_domestic_network_diagnose);
        helpView = (TextView) findViewById(R.id.tvHelp);

        // helpView gets no listener; only the three entries route to onClick.
        resetLoginEntrance.setOnClickListener(new DebouncedClickListener(this));
        networkDiagnoseEntrance.setOnClickListener(new DebouncedClickListener(this));
        closeButton.setOnClickListener(new DebouncedClickListener(this));
        // The diagnose entry and help text are hidden unless the "lilith_sdk_diagnose_network"
        // config value is true, with false used when it is not set.
        if (!AppUtils.getConfigValue(UILessDomesticFunctionActivity.this, "lilith_sdk_diagnose_network", false)) {
            networkDiagnoseEntrance.setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackAction() {
        finish();
    }
}
