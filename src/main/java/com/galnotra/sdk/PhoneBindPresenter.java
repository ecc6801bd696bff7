package com.galnotra.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a phone number + SMS code form: the get-code button asks MobileCodeSender (handler 3) for a
 * code and then counts down before it can ask again; the submit button checks both fields and
 * hands them on as {player_id: phone, pass: code}. The screen says what the code is for and what
 * a submit does.
 */
public class PhoneBindPresenter {
    public static final String TAG = "PhoneBindPresenter";

    /** A code for binding the phone to the current account (request 23). */
    public static final int MODE_BIND = 0;
    /** A code for logging in with the phone (request 20). */
    public static final int MODE_LOGIN = 2;

    /** Seconds before another code can be asked for. */
    public static final int COUNTDOWN_SECONDS = 60;

    /**
     * The views of the form, found by the screen.
     */
    public static class PhoneBindViews {
        public EditText phoneInput;
        public EditText codeInput;
        public TextView errorTip;
        public Button getCodeButton;
        public Button submitButton;
    }

    /**
     * What the screen does with the form.
     */
    public interface PhoneBindListener {
        /** The get-code button was clicked with a valid number; a code is on its way. */
        void onGetVerifyCodeClicked();

        /** Both fields are valid: status 0 and {player_id: phone, pass: code}. */
        void onSubmit(int status, Map<String, String> params);
    }

    public final Activity activity;
    public final PhoneBindViews views;
    public final int mode;
    public final PhoneBindListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** When the countdown ends (SystemClock.elapsedRealtime), 0 when none runs. */
    public long countdownEnd = 0;
    public boolean resumed = false;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateCodeButton();
        }
    };

    /**
     * Hears the answer of the code request: a failure ends the countdown so the user can ask
     * again (the server's message was already shown by the handler).
     */
    public final BaseCallback codeCallback = new BaseCallback() {
        @Override
        public void onUpdate(int id, Object[] args) {
            if ((id != 20 && id != 23) || args.length < 2 || !(args[0] instanceof Boolean)) {
                return;
            }
            if (!(Boolean) args[0]) {
                LLog.d(TAG, "send code failed, errCode = " + args[1]);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countdownEnd = 0;
                        updateCodeButton();
                    }
                });
            }
        }
    };

    public PhoneBindPresenter(Activity activity, PhoneBindViews views, int mode, PhoneBindListener listener) {
        this.activity = activity;
        this.views = views;
        this.mode = mode;
        this.listener = listener;
        if (views.getCodeButton != null) {
            views.getCodeButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGetCodeClick();
                }
            }));
        }
        if (views.submitButton != null) {
            views.submitButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubmitClick();
                }
            }));
        }
        if (views.errorTip != null) {
            views.errorTip.setVisibility(View.GONE);
        }
        SdkContext.getInstance().addListener(codeCallback);
    }

    /**
     * Fills in the number; a number that is not editable is the one the code must go to.
     */
    public void setPhoneNumber(String phone, boolean editable) {
        if (views.phoneInput != null) {
            views.phoneInput.setText(phone);
            views.phoneInput.setEnabled(editable);
        }
    }

    /**
     * Sends a code to the phone and starts the countdown, as a click on the get-code button does.
     */
    public void startCountdown(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        sendCode(phone);
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        resumed = true;
        SdkContext.getInstance().addListener(codeCallback);
        updateCodeButton();
    }

    /**
     * The screen is gone: the countdown stops and code answers are no longer heard.
     */
    public void release() {
        pause();
        countdownEnd = 0;
        SdkContext.getInstance().removeListener(codeCallback);
    }

    public String getPhoneNumber() {
        return views.phoneInput == null ? "" : views.phoneInput.getText().toString().trim();
    }

    public String getVerifyCode() {
        return views.codeInput == null ? "" : views.codeInput.getText().toString().trim();
    }

    private void onGetCodeClick() {
        if (isCountingDown()) {
            return;
        }
        String phone = getPhoneNumber();
        if (!checkPhone(phone)) {
            return;
        }
        sendCode(phone);
        if (listener != null) {
            listener.onGetVerifyCodeClicked();
        }
    }

    private void onSubmitClick() {
        String phone = getPhoneNumber();
        if (!checkPhone(phone)) {
            return;
        }
        String code = getVerifyCode();
        if (!PayErrorHandler.isValidVerifyCode(null, code)) {
            showError(R.string.lilith_sdk_domestic_check_verify_code);
            return;
        }
        hideError();
        Map<String, String> params = new HashMap<>();
        params.put("player_id", phone);
        params.put("pass", code);
        if (listener != null) {
            listener.onSubmit(0, params);
        }
    }

    private boolean checkPhone(String phone) {
        if (!PayErrorHandler.isValidPhoneNumber(null, phone)) {
            showError(R.string.lilith_sdk_domestic_check_phone_number);
            return false;
        }
        hideError();
        return true;
    }

    private void sendCode(String phone) {
        MobileCodeSender sender = (MobileCodeSender) SdkContext.getInstance().getHandler(3);
        if (mode == MODE_LOGIN) {
            sender.sendLoginCode(phone);
        } else {
            sender.sendBindCode(phone);
        }
        countdownEnd = SystemClock.elapsedRealtime() + COUNTDOWN_SECONDS * 1000L;
        updateCodeButton();
    }

    private boolean isCountingDown() {
        return countdownEnd > SystemClock.elapsedRealtime();
    }

    private void updateCodeButton() {
        handler.removeCallbacks(tick);
        Button button = views.getCodeButton;
        if (button == null) {
            return;
        }
        long left = countdownEnd - SystemClock.elapsedRealtime();
        if (left > 0) {
            int seconds = (int) ((left + 999) / 1000);
            button.setEnabled(false);
            button.setText(activity.getString(R.string.lilith_sdk_domestic_widget_verify_loading_unit, seconds)
                    + activity.getString(R.string.lilith_sdk_domestic_widget_verify_loading));
            if (resumed) {
                handler.postDelayed(tick, 1000L);
            }
        } else {
            countdownEnd = 0;
            button.setEnabled(true);
            button.setText(R.string.lilith_sdk_domestic_widget_verify_acquire);
        }
    }

    private void showError(int messageId) {
        if (views.errorTip != null) {
            views.errorTip.setText(messageId);
            views.errorTip.setVisibility(View.VISIBLE);
        }
    }

    private void hideError() {
        if (views.errorTip != null) {
            views.errorTip.setVisibility(View.GONE);
        }
    }
}
