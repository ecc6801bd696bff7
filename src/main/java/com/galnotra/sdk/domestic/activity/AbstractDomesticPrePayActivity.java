/*
 * Gates a payment request before the pay screen opens. onCreate checks the current user for guest
 * status and identification; if either check fails it shows a dialog whose action button comes
 * from the subclass through getActionLabel and handleAction. If no check fails, it calls
 * startPayActivity, which forwards the pay extras to PayActivity and finishes. When the activity
 * launched by the subclass returns, onActivityResult repeats the user check. A path that finishes
 * without starting the pay screen leaves payStarted false, so onDestroy broadcasts a failed pay
 * result.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.PayType;

public abstract class AbstractDomesticPrePayActivity extends BaseActivity {
    /**
     * Bit flags combined with OR in onCreate; a guest who is also unidentified gets FLAG_GUEST |
     * FLAG_UNIDENTIFIED = 3, and FLAG_NONE means no check failed.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_GUEST = 1;
    public static final int FLAG_UNIDENTIFIED = 2;

    /**
     * Becomes true once startPayActivity starts the pay screen. While it is false, onDestroy
     * broadcasts a failed pay result.
     */
    public boolean payStarted = false;
    /**
     * Ignores requestCode and resultCode and re-reads the current user. Only a non-guest,
     * identified user goes on to the pay screen; anything else finishes, and because payStarted is
     * still false, onDestroy then broadcasts the failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Manager 0 is cast to UserManager here, in onCreate and in startPayActivity, so the
        // current user is read again each time.
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(0);
        User user = userManager.getCurrentUser();
        if(user!=null&&!user.isGuest()&&user.userInfo.isIdentified()){
            // 登录绑定完成，并且已经实名认证
            startPayActivity();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        // In audit mode, the guest and identification checks are skipped entirely.
        if (SdkContext.getInstance().getAudit()) {
            startPayActivity();
            return;
        }

        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(0);
        User user = userManager.getCurrentUser();

        // A null user skips the checks and falls through to startPayActivity, which starts nothing
        // when there is no user.
        if(user != null){
            int flag = FLAG_NONE;
            if(user.isGuest()){
                // 游客
                flag |= FLAG_GUEST;
            }
            // userInfo is dereferenced without a null check, so a non-null user has to carry it.
            if (!user.userInfo.isIdentified()) {
                flag |= FLAG_UNIDENTIFIED;
            }
            // 是游客或者未实名认证
            if (flag != FLAG_NONE) {
                // Message choice: flag 2, where only identification is missing, keeps the identify
                // notice; flag 1 or 3, where the guest bit is set, switches to the
                // bind-and-identify notice.
                int msgId = R.string.lilith_sdk_domestic_guest_pay_notice_identify;
                if((flag&FLAG_GUEST) == FLAG_GUEST){
                    msgId = R.string.lilith_sdk_domestic_guest_pay_notice_bind_and_identify;
                }
                AlertDialog.Builder builder = DialogFactory.createBuilder(this);
                // The cancel button and the back key both end in onCancel, which finishes the
                // activity and so triggers the failure broadcast in onDestroy.
                builder.setCancelable(true)
                        .setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setMessage(msgId);
                // A null label means the subclass offers no action for these flags, and the dialog
                // then has only the cancel button; DomesticPrePayActivity returns null for flag 1.
                final String s = getActionLabel(flag);
                if (s!= null) {
                    // Copied to a final local so the anonymous listener can capture it.
                    final int finalFlag = flag;
                    builder.setPositiveButton(s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleAction(finalFlag);
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                // Touches outside the dialog do not close it, though setCancelable(true) still
                // lets the back key cancel it.
                dialog.setCanceledOnTouchOutside(false);
                DialogFactory.applyDialogStyle(dialog,null);
                dialog.show();
                // Returns with the activity open behind the dialog; the flow continues from a
                // button, onCancel or onActivityResult.
                return;
            }
        }
        startPayActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 未进入支付页面时，广播支付失败结果
        if(!payStarted){
            // The broadcast action is the string from ActionNames.SessionStorage.getSdkDirName for
            // this context, so receivers have to listen for that action.
            Intent callback = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            // Reports type 5 with success false, an empty item id and PayType.TYPE_NONE. The price
            // echoes the request's pay_value, for example 600 in gives price 600, is 0 when that
            // extra is absent, and is not put at all when there is no intent.
            callback.putExtra("type", 5);
            callback.putExtra("success", false);
            callback.putExtra("item_id", "");
            callback.putExtra("pay_type", PayType.TYPE_NONE);

            Intent intent = getIntent();
            if(intent != null){
                int price = intent.getIntExtra("pay_value", 0);
                callback.putExtra("price", price);
            }
            sendBroadcast(callback);
        }
    }

    /**
     * Copies pay_value, pay_name, pay_desc, pay_currency and context into a PayActivity intent.
     * When there is no launching intent or no current user, nothing is started and this activity
     * stays open.
     */
    private void startPayActivity(){
        Intent intent = new Intent(this, PayActivity.class);
        Intent orig = getIntent();
        if(orig != null){
            int payValue = orig.getIntExtra("pay_value", 0);
            UserManager userManager = (UserManager) SdkContext.getInstance().getManager(0);
            final User user = userManager.getCurrentUser();
            if (user != null) {
                intent.putExtra("pay_value", payValue);
                intent.putExtra("pay_name", orig.getStringExtra("pay_name"));
                intent.putExtra("pay_desc", orig.getStringExtra("pay_desc"));
                intent.putExtra("pay_currency", orig.getStringExtra("pay_currency"));
                intent.putExtra("context", orig.getStringExtra("context"));
                // Set before the finish() below, so that onDestroy does not broadcast a failure.
                payStarted = true;
                startActivity(intent);
				// Applies the enter animation to the pay screen with no exit animation for this
				// one.
				overridePendingTransition(R.anim.lilith_sdk_domestic_button_in,0);
                // Finishing here ends the pre-pay screen; onDestroy then sees payStarted true and
                // sends nothing.
                finish();
            }
        }


    }

    /**
     * 获取标签文案
     * @param flag 为所有未处理项与的结果
     * @return 如果该项尚未处理则返回相应的文案，如果该项已处理则返回空
     */
    public abstract String getActionLabel(int flag);

    /**
     * 点击了 alert 的 action button，flag 为所有未处理的项
     * @param flag 为所有未处理项与的结果
     */
    public abstract void handleAction(int flag);

}
