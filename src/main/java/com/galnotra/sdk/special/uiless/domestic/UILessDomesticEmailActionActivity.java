/*
 * Presents one dialog for three email account actions, picked by an int intent extra: switching to
 * another saved email account, binding an email and password, or unbinding a given email. onCreate
 * sets the title, buttons, icons and protocol widget for the chosen action. onClick validates the
 * inputs and then starts a login strategy or a bind request. Listener objects registered in
 * onResume and dropped in onPause reach back in through the static accessors. In switch mode a
 * drop-down popup lists saved accounts; the popup, its adapter and the activity share the accounts
 * list and selectedUser.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.AccountDbHelper;
import com.galnotra.sdk.ActivityBindStateListener;
import com.galnotra.sdk.ActivityLoginStateListener;
import com.galnotra.sdk.AccountDeleteListener;
import com.galnotra.sdk.AccountItemClickListener;
import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.BindHandler;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.EmailInputWatcher;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.PasswordInputWatcher;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UILessDomesticEmailActionActivity extends BaseDialogActivity implements View.OnClickListener, BaseLoginStrategy.LoginListener,
        DrawableEditText.OnDrawableClickListener {

    /**
     * Intent extra keys; the action type extra carries one of the ACTION_ constants below.
     */
    public static final String EXTRA_ACTION_TYPE = "email_action_type";
    public static final String EXTRA_EMAIL_ADDRESS = "email_address";

    public static final int ACTION_SWITCH = 0;
    public static final int ACTION_BIND = 1;
    public static final int ACTION_UNBIND = 2;

    private static final String TAG = "UILessDomesticEmailActionActivity";
    /**
     * Request code for the forget-password screen opened by the left button; onActivityResult
     * passes every result straight to the superclass, so no extra handling follows here.
     */
    private static final int REQUEST_CODE_FORGET_PASSWORD = 1001;

    private ContentStateDrawableEditText emailText;
    private ContentStateDrawableEditText passText;
    private ProtocolWidget protocolWidget;
    private Button leftButton;
    private Button rightButton;

    /**
     * Set once in onCreate, then read again by the lifecycle and click handlers to choose
     * per-action behaviour.
     */
    private int actionType;
    /**
     * Saved accounts of the built-in login type, loaded only in switch mode or replaced through
     * setAccounts; it stays null in bind and unbind mode, so refreshSelectedAccount,
     * onDrawableClick and the popup rely on it having been set.
     */
    private List<User> accounts;
    /**
     * Account whose name fills the email field; it is kept across list changes only while the list
     * still contains it.
     */
    private User selectedUser;
    /**
     * Created on the first arrow tap rather than in onCreate, because its width is taken from the
     * email field's measured width, which needs a finished layout.
     */
    private AccountPopup accountPopup;

    /**
     * Watchers built around this activity; attached in onCreate and detached in onDestroy.
     */
    private final TextWatcher emailWatcher = new EmailInputWatcher(this);

    private final TextWatcher passWatcher = new PasswordInputWatcher(this);

    /**
     * Only the listener matching the action type is registered, in onResume, and unregistered in
     * onPause; unbind mode registers neither.
     */
    private final LoginCallback loginListener = new ActivityLoginStateListener(this);

    private final BindCallback bindListener = new ActivityBindStateListener(this);

    // Accessors used by the listener classes
    public static User setSelectedUser(UILessDomesticEmailActionActivity activity, User user) {
        // Returns the value it stores, so a caller can assign and use it in one expression.
        activity.selectedUser = user;
        return user;
    }

    public static ContentStateDrawableEditText getEmailText(UILessDomesticEmailActionActivity activity) {
        return activity.emailText;
    }

    public static List setAccounts(UILessDomesticEmailActionActivity activity, List list) {
        activity.accounts = list;
        return list;
    }

    public static ContentStateDrawableEditText getPassText(UILessDomesticEmailActionActivity activity) {
        return activity.passText;
    }

    /**
     * dismissLoading, hideLoading, closeLoading and stopLoading are aliases that all just hide the
     * loading indicator.
     */
    public static void dismissLoading(UILessDomesticEmailActionActivity activity) {
        activity.hideLoading();
    }

    public static void sendUserResult(UILessDomesticEmailActionActivity activity) {
        activity.sendUserResult();
    }

    public static void hideLoading(UILessDomesticEmailActionActivity activity) {
        activity.hideLoading();
    }

    public static void closeLoading(UILessDomesticEmailActionActivity activity) {
        activity.hideLoading();
    }

    public static void sendSuccessResult(UILessDomesticEmailActionActivity activity) {
        activity.sendSuccessResult();
    }

    public static void stopLoading(UILessDomesticEmailActionActivity activity) {
        activity.hideLoading();
    }

    public static void refreshSelectedAccount(UILessDomesticEmailActionActivity activity) {
        activity.refreshSelectedAccount();
    }

    public static AccountPopup getAccountPopup(UILessDomesticEmailActionActivity activity) {
        return activity.accountPopup;
    }

    public static List getAccounts(UILessDomesticEmailActionActivity activity) {
        return activity.accounts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_domestic_email_action_layout);
        emailText = (ContentStateDrawableEditText) findViewById(R.id.email_text);
        passText = (ContentStateDrawableEditText) findViewById(R.id.pass_text);
        protocolWidget = (ProtocolWidget) findViewById(R.id.protocol_widget);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        // Watchers are attached before any setText call below, so the unbind prefill and the
        // switch-mode account name also pass through them.
        emailText.addTextChangedListener(emailWatcher);
        passText.addTextChangedListener(passWatcher);
        passText.setTransformationMethod(new PasswordTransformationMethod());
        rightButton.setVisibility(View.VISIBLE);
        // The right button is wrapped in a DebouncedClickListener around this activity; the left
        // button gets its own wrapper only in the modes that show it.
        rightButton.setOnClickListener(new DebouncedClickListener(this));
        Intent intent = getIntent();
        String email = null;
        if (intent != null) {
            // A missing intent or extra leaves actionType at its default 0, which is
            // ACTION_SWITCH.
            if (intent.hasExtra(EXTRA_ACTION_TYPE)) {
                actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, 0);
            }
            if (intent.hasExtra(EXTRA_EMAIL_ADDRESS)) {
                email = intent.getStringExtra(EXTRA_EMAIL_ADDRESS);
            }
        }
        // A value outside the three constants matches no case, leaving the layout defaults in
        // place and no listener registered in onResume.
        switch (actionType) {
            case ACTION_SWITCH:
                setTitleResId(R.string.lilith_sdk_sp_uiless_domestic_email_action_switch_title);
                DialogFactory.setLeftDrawable(emailText, R.drawable.lilith_sdk_domestic_user_selector);
                DialogFactory.setRightDrawable(emailText, R.drawable.lilith_sdk_sp_uiless_domestic_pull_down_dim);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(new DebouncedClickListener(this));
                leftButton.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_left_btn_forget);
                rightButton.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_right_btn_switch);
                protocolWidget.setVisibility(View.GONE);
                // Enabling drawable direction 2 and setting this activity as drawable click
                // listener routes taps on that drawable to onDrawableClick, which checks for the
                // same value 2.
                emailText.setDirectionEnable(2);
                emailText.setDrawableClickListener(this);
                // Loads the saved users of the built-in login type and then selects one, so the
                // email field starts filled with an account name.
                accounts = ((AccountDbHelper) SdkContext.getInstance().getDbHelper(0)).getUsers(LoginType.TYPE_LILITH_LOGIN);
                refreshSelectedAccount();
                break;

            case ACTION_BIND:
                setTitleResId(R.string.lilith_sdk_sp_uiless_domestic_email_action_bind_title);
                DialogFactory.setLeftDrawable(emailText, R.drawable.lilith_sdk_sp_uiless_domestic_email_selector);
                // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
                leftButton.setVisibility(View.INVISIBLE);
                rightButton.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_right_btn_bind);
                protocolWidget.setVisibility(View.VISIBLE);
                protocolWidget.setProtocolActivityScale(1.21f);
                break;

            case ACTION_UNBIND:
                setTitleResId(R.string.lilith_sdk_sp_uiless_domestic_email_action_unbind_title);
                DialogFactory.setLeftDrawable(emailText, R.drawable.lilith_sdk_sp_uiless_domestic_email_selector);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_left_btn_forget);
                leftButton.setOnClickListener(new DebouncedClickListener(this));
                rightButton.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_right_btn_unbind);
                protocolWidget.setVisibility(View.GONE);
                // The email to unbind comes from the caller, so the field is locked; it is filled
                // and marked valid only when a non-empty email was supplied.
                emailText.setEnabled(false);
                if (!TextUtils.isEmpty(email)) {
                    emailText.setText(email);
                    emailText.setContentValid(true);
                }
                break;
        }
    }

    /**
     * Keeps selectedUser on an entry of accounts and copies its name into the email field.
     * Example: with accounts [a, b] and b selected, b stays; if the list becomes [a], selection
     * falls back to a. With an empty list the field is cleared and the arrow icon removed.
     * Requires accounts to be non-null.
     */
    private void refreshSelectedAccount() {
        if (!accounts.isEmpty()) {
            if (selectedUser == null || !accounts.contains(selectedUser)) {
                selectedUser = accounts.get(0);
            }
            if (selectedUser != null) {
                emailText.setText(selectedUser.getName());
            }
        } else {
            emailText.setText("");
            DialogFactory.setRightDrawable(emailText, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (actionType) {
            case ACTION_SWITCH:
                registerCallback(loginListener, 0);
                break;
            case ACTION_BIND:
                registerCallback(bindListener, 0);
                break;
            case ACTION_UNBIND:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        switch (actionType) {
            case ACTION_SWITCH:
                unregisterCallback(loginListener);
                break;
            case ACTION_BIND:
                unregisterCallback(bindListener);
                break;
            case ACTION_UNBIND:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of the watcher attachment in onCreate.
        emailText.removeTextChangedListener(emailWatcher);
        passText.removeTextChangedListener(passWatcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Toggles the account popup when direction 2 of the email field is tapped: an open popup is
     * dismissed, and a closed one is shown under the field only if accounts is not empty. It
     * returns true for that tap even when nothing opens; any other view or direction returns
     * false.
     */
    @Override
    public boolean onDrawableClick(View v, int direction, Drawable drawable) {
        if (v == emailText && direction == 2) {
            if (accountPopup == null) {
                accountPopup = new AccountPopup(this);
            }
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else if (!accounts.isEmpty()) {
                accountPopup.showAsDropDown(emailText);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            Intent intent = new Intent(this, UILessDomesticForgetPasswordActivity.class);
            String email = emailText.getText().toString();
            // The typed email is passed on as the forget screen's prefill, except in unbind mode.
            if (!TextUtils.isEmpty(email) && actionType != ACTION_UNBIND) {
                intent.putExtra(UILessDomesticForgetPasswordActivity.EXTRA_PLAYER_ID, email);
            }
            startActivityForResult(intent, REQUEST_CODE_FORGET_PASSWORD);
        } else if (v == rightButton) {
            // Checks run in the order protocol, email, password and stop at the first failure. Of
            // the three actions only bind shows the protocol widget, so the others pass true for
            // the agreement check.
            if (!PayErrorHandler.checkProtocolAgreed(this, protocolWidget.getVisibility() == View.VISIBLE ? protocolWidget.getChecked() : true)) {
                return;
            }
            String email = emailText.getText().toString();
            if (!PayErrorHandler.isValidEmail(this, email)) {
                return;
            }
            String password = passText.getText().toString();
            if (!PayErrorHandler.validatePassword(this, password)) {
                return;
            }
            switch (actionType) {
                case ACTION_SWITCH:
                    // The strategy gets this activity as its LoginListener; if none is returned,
                    // nothing happens and no loading indicator is shown. The credentials are
                    // passed under the keys player_id and pass.
                    BaseLoginStrategy strategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_LILITH_LOGIN, this);
                    if (strategy != null) {
                        showLoading(getString(R.string.lilith_sdk_domestic_loading));
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("player_id", email);
                        info.put("pass", password);
                        strategy.setLoginInfo(info).startLogin();
                    }
                    break;
                case ACTION_BIND:
                    // The email and password go to the SDK's bind handler; bindListener,
                    // registered in onResume for this mode, is the activity's bind callback.
                    showLoading(getString(R.string.lilith_sdk_domestic_loading));
                    ((BindHandler) SdkContext.getInstance().getHandler(2)).bind(email, password, null);
                    break;
                case ACTION_UNBIND:
                    break;
            }
        }
    }

    @Override
    public void onLoginSucceeded(int type, Map<String, String> loginInfo, BaseLoginStrategy strategy) {

    }

    /**
     * A failed login only clears the loading indicator, so the dialog stays open for another
     * attempt.
     */
    @Override
    public void onLoginFailed(int status, Map<String, String> errorInfo, BaseLoginStrategy strategy) {
        hideLoading();
    }

    /**
     * Broadcasts the current user's uid, token and login type with type 4 and success true,
     * limited to this app's package by setPackage, then closes the dialog. With no current user
     * nothing is sent and the dialog stays open.
     */
    private void sendSuccessResult() {
        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Works like sendSuccessResult but sends type 6 and no success flag.
     */
    private void sendUserResult() {
        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Drop-down list of saved accounts anchored under the email field. It reads the activity's
     * accounts through AccountAdapter and swaps the field's arrow icon: pull-up while shown,
     * pull-down after dismissal.
     */
    public class AccountPopup extends PopupWindow implements View.OnTouchListener, PopupWindow.OnDismissListener {

        private AccountAdapter adapter;

        public static AccountAdapter getAdapter(AccountPopup popup) {
            return popup.adapter;
        }

        AccountPopup(Context context) {
            super(context);
            // Together with outside touchable, a background drawable lets taps outside the popup
            // dismiss it; a fully transparent one leaves the look unchanged.
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            // The width matches the field as drawn: measured width times the activity's horizontal
            // scale. Example: 600 px at scale 0.8 gives 480 px. It is fixed at construction, so
            // later size changes are not picked up.
            setWidth((int) (emailText.getMeasuredWidth() * UILessDomesticEmailActionActivity.this.getScaleX()));
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setTouchInterceptor(this);
            setOnDismissListener(this);
            ListView view = new ListView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(view);
            adapter = new AccountAdapter();
            view.setAdapter(adapter);
            // Row taps are handled by AccountItemClickListener, which gets both this popup and the
            // activity.
            view.setOnItemClickListener(new AccountItemClickListener(this, UILessDomesticEmailActionActivity.this));
        }

        /**
         * Runs before every show, so the list reflects the current accounts, and switches the
         * arrow to pull-up.
         */
        private void refreshAdapter() {
            adapter.notifyDataSetChanged();
            DialogFactory.setRightDrawable(emailText, R.drawable.lilith_sdk_sp_uiless_domestic_pull_up_dim);
        }

        @Override
        public void showAsDropDown(View anchor) {
            showAsDropDown(anchor, 0, 0);
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            refreshAdapter();
            super.showAsDropDown(anchor, xoff,
                    (int) (yoff - (1.0f - UILessDomesticEmailActionActivity.this.getScaleY()) * anchor.getMeasuredHeight()));
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            refreshAdapter();
            super.showAtLocation(parent, gravity, x, y);
        }

        /**
         * The pull-down arrow comes back only when accounts exist; with an empty list it stays
         * removed, as refreshSelectedAccount left it.
         */
        @Override
        public void onDismiss() {
            if (!accounts.isEmpty()) {
                DialogFactory.setRightDrawable(emailText, R.drawable.lilith_sdk_sp_uiless_domestic_pull_down_dim);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Swallow outside touches that land on the email field so it can toggle the popup itself
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                // Without this check, a tap on the field would first dismiss the popup as an
                // outside touch and then reach onDrawableClick, which would reopen it at once.
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                Rect visibleFrame = new Rect();
                emailText.getGlobalVisibleRect(visibleFrame);
                if (visibleFrame.contains((int) rawX, (int) rawY)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    static class AccountViewHolder {
        TextView nameText;
        View deleteButton;

        private AccountViewHolder() {
        }
    }

    /**
     * Reads the activity's accounts field on every call, so after setAccounts and
     * notifyDataSetChanged it shows the new list; item ids are plain list positions.
     */
    public class AccountAdapter extends BaseAdapter {

        private AccountAdapter() {
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder holder;
            if (convertView == null) {
                // The row is inflated without a parent, so its height comes from the explicit
                // layout params set next, taken from a dimension resource.
                convertView = getLayoutInflater().inflate(R.layout.lilith_sdk_sp_uiless_domestic_login_account_item, null);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.lilith_sdk_sp_uiless_domestic_login_account_item_height)));
                holder = new AccountViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.text);
                holder.deleteButton = convertView.findViewById(R.id.del_btn);
                convertView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }
            User account = (User) getItem(position);
            holder.nameText.setText(account.getName());
            // A new delete listener is bound on every call, so a recycled row deletes the account
            // it now shows, not the one it first held.
            holder.deleteButton.setOnClickListener(new AccountDeleteListener(this, account));
            return convertView;
        }

    }

}
