/*
 * Shows a verification-code input beside an acquire button that locks for a 60-second countdown
 * once pressed. Clicks on the main thread start the countdown by posting MSG_COUNTDOWN to a
 * handler on the SDK worker looper. That handler re-posts itself each second with the count
 * lowered by one, and posts every button update back to the main thread. A static end time lets a
 * newly built widget resume a countdown still running from an earlier instance. The input's
 * background switches between two drawables as the typed code becomes valid or invalid.
 */
package com.galnotra.sdk.domestic.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;

// 用于展示验证码验证控件，包含一个文本输入和一个按钮
public class VerifyWidget extends LinearLayout {

    // 接收按钮点击事件
    public interface AcquireClickListener {

        /**
         * 按钮被点击后响应监听
         * @param view 被点击的控件
         * @return 返回false不执行后续操作（不修改按钮样式，不重置倒计时）
         */
        boolean onClick(View view);
    }

    // 消息定义
    public static final int MSG_COUNTDOWN = 1;

    /**
     * Wall-clock millisecond at which the last started countdown ends, shared by every instance; 0
     * means no countdown has been started yet.
     */
    public static long countdownEndTime;

    public static final int COUNTDOWN_SECONDS = 60;
    public static final long COUNTDOWN_INTERVAL_MS = 1000;

    public EditText codeEdit;
    public Button acquireButton;
    public Drawable enabledDrawable;
    public Drawable disabledDrawable;
    public AcquireClickListener acquireListener;

    /**
     * Bound to the worker thread's looper, so handleMessage runs there and must post any view
     * change to the main looper. It is created before initView runs, because initView may already
     * send it a message.
     */
    public final CountdownHandler handler = new CountdownHandler(
            SdkContext.getInstance().getThreadManager().getWorkerThread().getLooper());

    public VerifyWidget(Context context) {
        super(context);
        initView(context);
    }

    public VerifyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // 每秒递减剩余秒数，并在主线程刷新按钮文案
    public class CountdownHandler extends Handler {

        public CountdownHandler(Looper looper) {
            super(looper);
        }

        /**
         * Written under this handler's lock. Click handling reads it through
         * getRemainingSeconds.
         */
        public volatile int remainingSeconds = 0;

        /**
         * Synchronized on the handler, the same lock that the countdown step and the click path
         * write under.
         */
        public synchronized int getRemainingSeconds() {
            return remainingSeconds;
        }

        @Override
        public void handleMessage(final Message message) {
            if (message == null) {
                return;
            }
            switch (message.what) {
                case MSG_COUNTDOWN:
                    synchronized (this) {
                        // Each message carries the count to show. A click's 60 leads to 59 one
                        // second later, and so on down to 0, so the button shows 60 through 1 and
                        // resets when the 0 message arrives.
                        remainingSeconds = message.arg1;
                        if (remainingSeconds > 0) {
                            Message msg = new Message();
                            msg.what = MSG_COUNTDOWN;
                            msg.arg1 = remainingSeconds - 1;
                            sendMessageDelayed(msg, COUNTDOWN_INTERVAL_MS);
                            // The posted text reads remainingSeconds when it runs on the main
                            // thread, not when it is posted.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                                    spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_verify_loading_unit,
                                                remainingSeconds),
                                            new ForegroundColorSpan(getContext().getResources()
                                                    .getColor(R.color.lilith_sdk_font_content_black)),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_verify_loading),
                                            new ForegroundColorSpan(getContext().getResources()
                                            .getColor(R.color.lilith_sdk_font_content_blue)),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    acquireButton.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
                                }
                            });
                        } else if (remainingSeconds == 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    setAcquireVerifyBtnStyle(false);
                                }
                            });
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void initView(Context context) {
        if (context == null) {
            return;
        }

        // 0. 准备背景图
        enabledDrawable = context.getResources().getDrawable(R.drawable.lilith_sdk_domestic_mobile_verify_margin);
        disabledDrawable = context.getResources().getDrawable(R.drawable.lilith_sdk_domestic_mobile_verify_dim_margin);

        // 0. 导入视图并取得控件引用
        LayoutInflater.from(context).inflate(R.layout.lilith_sdk_domestic_widget_verify, this);
        codeEdit = findViewById(R.id.verify_code);
        acquireButton = findViewById(R.id.btn_acquire_verify);

        // 倒计时未结束时继续倒计时
        long currentTime = System.currentTimeMillis();
        // Resumes a countdown left by an earlier widget. With 30500 ms left, arg1 is 30500 / 1000
        // = 30 after integer division, so the display picks up at 30 and keeps counting down.
        if (countdownEndTime != 0 && currentTime < countdownEndTime) {
            Message message = new Message();
            message.what = MSG_COUNTDOWN;
            message.arg1 = (int) ((countdownEndTime - currentTime) / COUNTDOWN_INTERVAL_MS);
            handler.sendMessage(message);
            setAcquireVerifyBtnStyle(true);
        }

        // 1. 文本变化时更新输入框背景
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCodeBackground(s);
            }
        });

        // 2. 获取验证码按钮。倒计时期间点击按钮不触发加载事件
        acquireButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any positive count means a countdown is running, so the click is ignored and the
                // listener is not called.
                int remainingSeconds = handler.getRemainingSeconds();
                if (remainingSeconds > 0) {
                    return;
                }

                // 执行自定义该行为，若返回true再修改按钮样式
                if (acquireListener == null || acquireListener.onClick(v)) {
                    // A null listener also starts the countdown on every allowed click.
                    Message message = new Message();
                    message.what = MSG_COUNTDOWN;
                    message.arg1 = COUNTDOWN_SECONDS;
                    // The count is set before the message is queued, so a second tap that arrives
                    // before the worker handles the message already sees 60 and returns early.
                    synchronized (handler) {
                        handler.remainingSeconds = COUNTDOWN_SECONDS;
                    }
                    handler.sendMessage(message);
                    setAcquireVerifyBtnStyle(true);
                    // Stores now plus 60 × 1000 = 60000 ms in the static field so that a widget
                    // built later can resume the same countdown.
                    countdownEndTime = System.currentTimeMillis() + COUNTDOWN_SECONDS * COUNTDOWN_INTERVAL_MS;
                }
            }
        });

        // onTextChanged不会在初始化时调用，改为手动调用更新背景
        updateCodeBackground(codeEdit.getText());

        setVerifyCodeEditHint(R.string.lilith_sdk_domestic_widget_mobile_verify_hint);
    }

    private void updateCodeBackground(Editable editable){

        Drawable background;
        // PayErrorHandler.isValidVerifyCode is called with a null first argument, and its result
        // picks which of the two current drawables backs the input.
        if (PayErrorHandler.isValidVerifyCode(null, editable)) {
            background = enabledDrawable;
        } else {
            background = disabledDrawable;
        }
        // 设置输入框背景
        DialogFactory.setBackground(codeEdit, background);
    }

    // 修改按钮样式
    private void setAcquireVerifyBtnStyle(boolean isCountDown) {
        // true gives the countdown colour and border and leaves the text to the handler; false
        // restores the acquire label, its colour states and the normal background.
        if (isCountDown) {
            acquireButton.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_blue));
            acquireButton.setBackgroundResource(R.drawable.lilith_sdk_domestic_shape_round_rect_gray_border);
        } else {
            acquireButton.setText(getContext().getString(R.string.lilith_sdk_domestic_widget_verify_acquire));
            acquireButton.setTextColor(getResources().getColorStateList(R.color.lilith_sdk_domestic_mobile_verify_text_color));
            acquireButton.setBackgroundResource(R.drawable.lilith_sdk_domestic_mobile_verify_bg);
        }
    }

    /**
     * Both setDrawables overloads replace the two backgrounds and reapply them at once against the
     * current text, so the change shows without waiting for an edit.
     */
    public void setDrawables(int enableId, int disableId){
        Context context = getContext();
        if(context == null) return;

        enabledDrawable = context.getResources().getDrawable(enableId);
        disabledDrawable = context.getResources().getDrawable(disableId);

        updateCodeBackground(codeEdit.getText());

    }

    public void setDrawables(Drawable enableDrawable, Drawable disableDrawable){
        enabledDrawable = enableDrawable;
        disabledDrawable = disableDrawable;

        updateCodeBackground(codeEdit.getText());
    }

    public Editable getVerifyCode() {
        return codeEdit.getText();
    }

    public void setOnAcquireButtonClickListener(AcquireClickListener listener) {
        this.acquireListener = listener;
    }

    public void setVerifyCodeEditHint(int resId){
        codeEdit.setHint(resId);
    }

    public void setVerifyCodeEditHint(String text){
        codeEdit.setHint(text);
    }
}
