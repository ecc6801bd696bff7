/*
 * Supplies the quick-login button and its login parameters on top of the inherited quick-login
 * flow. createView builds one of two button styles from the current activity. fillLoginParams sets
 * a fixed display name as the user name before the parent fills in the rest. onLoginResult adds an
 * error-handling step on failure and then passes the result on to the parent. Each path that needs
 * the activity checks getActivity for null first.
 */
package com.galnotra.sdk.domestic.strategy.login;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.QuickLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;
import com.galnotra.sdk.domestic.widget.CommonLoginButton2;

import java.util.Map;

public class DomesticQuickLoginStrategy extends QuickLoginStrategy {

    public DomesticQuickLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.LoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    public View createView(int useCase) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        Resources resources = activity.getResources();
        View view;
        ViewGroup.LayoutParams layoutParams;
        // useCase picks the style: 0 gives CommonLoginButton1 sized to its content, and 1 gives
        // CommonLoginButton2 filling the parent's height. Any other value returns null without
        // building a view.
        switch (useCase){
            case 0: {
                view = new CommonLoginButton1(getActivity()).
                        setIcon(resources.getDrawable(R.drawable.lilith_sdk_domestic_quick_login_icon1)).
                        setLabel(resources.getString(R.string.lilith_sdk_domestic_quick_login));
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            }
            break;
            case 1: {
                view = new CommonLoginButton2(getActivity()).
                        setIcon(resources.getDrawable(R.drawable.lilith_sdk_domestic_quick_login_icon2)).
                        setLabel(resources.getString(R.string.lilith_sdk_domestic_quick_login));
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            break;

            default:
                return null;
        }

        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void fillLoginParams(Map<String, String> loginParams) {
        if (getActivity() != null) {
            // Without an activity the string cannot be loaded, so no user name is set, but the
            // parent still runs.
            loginBundle.putString("user_name", getActivity().getString(R.string.lilith_sdk_domestic_name_quick_login));
        }
        super.fillLoginParams(loginParams);
    }

    @Override
    public void onLoginResult(final boolean isSuccess, final int code, final Map<String, String> loginResultBundle) {
        // Only failures with the inherited handlePreLoginError flag set go to PayErrorHandler, on
        // the main thread. The post only queues that work, so super.onLoginResult is called next
        // either way. The queued step is skipped if the activity is gone by the time it runs.
        if (!isSuccess && handlePreLoginError) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        PayErrorHandler.handleError(activity, code, null);
                    }
                }
            });
        }

        super.onLoginResult(isSuccess, code, loginResultBundle);
    }
}
