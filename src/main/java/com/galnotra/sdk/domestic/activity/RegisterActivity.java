/*
 * Runs a dialog-style account screen with player id and password fields, a dropdown of saved
 * accounts, an optional protocol checkbox and two action buttons. onCreate finishes at once unless
 * a config flag is set. Otherwise it reads the activity type and source from the intent, wires the
 * views and loads saved accounts into users. The register button passes credentials to a handler
 * taken from SdkContext. The login button builds a login strategy that reports back through
 * LoginListener. Callbacks registered in onResume and removed in onPause close the shared
 * loadingDialog, then show errors, open LoginSuccessActivity or broadcast a bind result.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.ActivityLoginCallback;
import com.galnotra.sdk.AccountDbHelper;
import com.galnotra.sdk.BindHandler;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.EditTextStyle;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;
import com.galnotra.sdk.ActivityAuthCallback;
import com.galnotra.sdk.AuthCallback;
import com.galnotra.sdk.LoginHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click handler, through clickListener, its own drawable-click handler for
 * both edit texts and the strategy's login listener. All three roles therefore read the same view
 * fields and the same loadingDialog.
 */
public class RegisterActivity extends CommonTitleActivity implements View.OnClickListener,
        DrawableEditText.OnDrawableClickListener, BaseLoginStrategy.LoginListener {

    /**
     * Log tag used by the callback failure paths below.
     */
    public static final String TAG = "RegisterActivity";
    /**
     * Values for activityType, read from ACTIVITY_TYPE_EXTRA with LOGIN as the default. Any other
     * value matches no switch case. No callbacks are then registered, and the buttons start
     * nothing after validation.
     */
    public static final int ACTIVITY_TYPE_LOGIN = 1;
    public static final int ACTIVITY_TYPE_BIND = 2;
    /**
     * Intent extra keys read in onCreate.
     */
    public static final String ACTIVITY_TYPE_EXTRA = "activity_type";
    public static final String FROM_EXTRA = "from";

    /**
     * When fromSource equals this value, the login button is hidden and a back press sends no bind
     * broadcast. A successful bind then broadcasts type 3 instead of type 4 with a success flag.
     */
    public static final String FROM_LOGIN_SUCCESS = "LoginSuccessActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is gated by a boolean config flag that defaults to false. When the flag is
        // missing or off, the activity finishes before any layout or field is set.
        boolean bool = SdkContext.getInstance().getReadableConfig().getBoolean("lilith_sdk_switcher_login_lilith",false);
        if (!bool){
            finish();
            return;
        }
        Intent intent = getIntent();
        // Without an intent the field defaults stay in place: activityType LOGIN and a null
        // fromSource.
        if (intent != null) {
            fromSource = intent.getStringExtra(FROM_EXTRA);
            activityType = intent.getIntExtra(ACTIVITY_TYPE_EXTRA, ACTIVITY_TYPE_LOGIN);
        }
        setContentView(R.layout.lilith_sdk_domestic_activity_register);

        playerIdEdit = (DrawableEditText) findViewById(R.id.player_id);
        passwordEdit = (DrawableEditText) findViewById(R.id.pass_word);

        protocolWidget = (ProtocolWidget) findViewById(R.id.widget_protocol);

        registerButton = (Button) findViewById(R.id.btn_register);
        showPasswordButton = (ImageView) findViewById(R.id.btn_show_password);
        logoView = (ImageView) findViewById(R.id.common_logo);
        loginButton = (Button) findViewById(R.id.btn_main);

        // The logo is swapped for another drawable when isShowLilith is false. The hide check
        // below runs independently, so a swapped logo can still be hidden.
        if (!SdkContext.getInstance().isShowLilith()) {
            if (logoView != null) {
                logoView.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }
        }
        // INVISIBLE rather than GONE keeps the logo's space in the layout.
        if (SdkContext.getInstance().isHideLogo()) {
            if (logoView != null) {
                logoView.setVisibility(View.INVISIBLE);
            }
        }
        // A hidden protocol widget matters later: onClick only reads the checkbox when the widget
        // is VISIBLE, and otherwise treats the terms as agreed.
        if (!SdkContext.getInstance().isShowProtocol()) {
            protocolWidget.setVisibility(View.INVISIBLE);
        }

        if (FROM_LOGIN_SUCCESS.equals(fromSource)) {
            loginButton.setVisibility(View.GONE);
        }

        // Wrap-content size and centre gravity make the window float like a dialog instead of
        // filling the screen.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }



        // Starts with the pull-down arrow; the popup switches it to pull-up while it is showing.
        DialogFactory.setRightDrawable(playerIdEdit,R.drawable.
                lilith_sdk_domestic_login_pull_down);

        // Saved accounts of this login type are loaded once here and reloaded only after a delete
        // in the popup. refreshAccountView then puts the current or first account into the player
        // id field.
        AccountDbHelper dbHelper = (AccountDbHelper) SdkContext.getInstance().getDbHelper(0);
        users = dbHelper.getUsers(LoginType.TYPE_LILITH_LOGIN);
        refreshAccountView();
        // refreshAccountView runs before this watcher is attached, so it sets the left icon
        // itself. From here on, every edit re-evaluates it.
        playerIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The left icon shows validity: the dim icon when validateAccount rejects the
                // text, the normal icon otherwise.
                if(!PayErrorHandler.validateAccount(null,s)){
                    DialogFactory.setLeftDrawable(playerIdEdit,
                            R.drawable.lilith_sdk_domestic_login_player_id_left_icon_dim);
                }else {
                    DialogFactory.setLeftDrawable(playerIdEdit,
                            R.drawable.lilith_sdk_domestic_login_player_id_left_icon);
                }


            }
        });
        // The password starts masked. The show-password button toggles masking by checking whether
        // the current method is a PasswordTransformationMethod.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Same validity rule as the player id field, using validatePassword.
                if(!PayErrorHandler.validatePassword(null,s)){
                    DialogFactory.setLeftDrawable(passwordEdit,
                            R.drawable.lilith_sdk_domestic_login_password_left_icon_dim);
                }else {
                    DialogFactory.setLeftDrawable(passwordEdit,
                            R.drawable.lilith_sdk_domestic_login_password_left_icon);
                }


            }
        });

        // Draws a forgot-password label as the right drawable. Tapping it reaches onDrawableClick
        // with direction 2, which shows the notice toast.
        DialogFactory.setRightDrawable(passwordEdit,new EditTextStyle(getString(R.string.lilith_sdk_domestic_register_forget_passwd),
                getResources().getDimensionPixelSize(R.dimen.lilith_sdk_domestic_font_input),
                getResources().getColor(R.color.lilith_sdk_font_content_blue)));



        // All three buttons go through clickListener, which wraps this activity. onClick tells
        // them apart by comparing the view with each field.
        registerButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        showPasswordButton.setOnClickListener(clickListener);
        // Direction 2 is the one onDrawableClick handles for both fields. The popup's touch check
        // uses getDrawableBounds(2) for the same drawable.
        playerIdEdit.setDirectionEnable(2);
        playerIdEdit.setDrawableClickListener(this);
        passwordEdit.setDirectionEnable(2);
        passwordEdit.setDrawableClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Removes the same callbacks that onResume registered for the current activityType, so
        // they stay registered only between onResume and onPause.
        switch (activityType) {
            case ACTIVITY_TYPE_LOGIN:
                unregisterCallback(accountLoginCallback);
                unregisterCallback(loginCallback);
                break;
            case ACTIVITY_TYPE_BIND:
                unregisterCallback(bindCallback);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login mode listens for both the auth result and the login result; bind mode listens only
        // for the bind result.
        switch (activityType) {
            case ACTIVITY_TYPE_LOGIN:
                registerCallback(accountLoginCallback,0);
                registerCallback(loginCallback,0);
                break;
            case ACTIVITY_TYPE_BIND:
                registerCallback(bindCallback,0);
                break;
        }

    }

    @Override
    public void onBackClicked() {
        // In bind mode, unless opened from the login-success screen, a back press broadcasts type
        // 4 with success false before the screen closes. setPackage limits delivery to this app's
        // package.
        if (activityType == ACTIVITY_TYPE_BIND && !FROM_LOGIN_SUCCESS.equals(fromSource)) {
            Intent bindDone = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            bindDone.setPackage(getPackageName());
            bindDone.putExtra("type", 4);
            bindDone.putExtra("success", false);
            sendBroadcast(bindDone);
        }
        super.onBackClicked();
    }


    @Override
    public boolean onDrawableClick(View v, int direction, Drawable drawable) {
        if (v == playerIdEdit) {
            if (direction == 2) {
                if (accountPopup == null) {
                    accountPopup = new AccountPopup(this);
                }
                if (accountPopup.isShowing()) {
                    accountPopup.dismiss();
                } else if (!users.isEmpty()) {
                    accountPopup.showAsDropDown(playerIdEdit);
                    return true;
                }
            }
        } else if (v == passwordEdit) {

            // The forgot-password notice inserts one of two contact emails, chosen by
            // isShowLilith, and shows it as a toast.
            if(direction == 2){
                String content;
                if (SdkContext.getInstance().isShowLilith()) {
                    content = getString(R.string.lilith_sdk_domestic_forget_pass_notice,
                            getString(R.string.lilith_sdk_domestic_customer_email));
                } else {
                    content = getString(R.string.lilith_sdk_domestic_forget_pass_notice,
                            getString(R.string.lilith_sdk_domestic_customer_email_banana));
                }
                ToastHelper.makeText(this, content, 0).show();
                return true;
            }
        }
        return false;
    }


    @Override
    public void onLoginFailed(int retCode, Map<String, String> loginParams, BaseLoginStrategy strategy) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoginSucceeded(int retCode, Map<String, String> loginParams, BaseLoginStrategy strategy) {

    }


    /**
     * Reads the outer users field on every call, so assigning a new list and calling
     * notifyDataSetChanged shows the new accounts.
     */
    public class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in the view tag, so findViewById runs only for
            // freshly inflated rows.
            AccountViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lilith_sdk_domestic_login_account_item,
                        null);
                holder = new AccountViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.text);
                holder.deleteButton = convertView.findViewById(R.id.del_btn);
                convertView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }

            final User user = (User) getItem(position);
            holder.nameView.setText(user.getName());

            // The delete listener is rebound on every getView call, so a recycled row always
            // deletes its current user.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by app uid, reloads the list, then refreshes the field. If the
                    // deleted account was current, refreshAccountView falls back to the first one
                    // left: deleting A from [A, B] selects B. An empty list also closes the popup.
                    AccountDbHelper dbHelper = (AccountDbHelper) SdkContext
                            .getInstance().getDbHelper(0);
                    dbHelper.deleteUser(user.getAppUid());
                    users = dbHelper.getUsers(LoginType.TYPE_LILITH_LOGIN);
                    notifyDataSetChanged();
                    refreshAccountView();
                    if (users.isEmpty()) {
                        accountPopup.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Keeps currentUser while it is still in users and otherwise picks index 0. With no accounts
     * it clears the field and removes the dropdown arrow, which onDismiss does not restore while
     * the list is empty.
     */
    private void refreshAccountView() {

        if (!users.isEmpty()) {
            if (currentUser == null || !users.contains(currentUser)) {
                currentUser = users.get(0);
            }
            if (currentUser != null) {
                playerIdEdit.setText(currentUser.getName());
            }
        } else {
            playerIdEdit.setText("");
            DialogFactory.setRightDrawable(playerIdEdit,null);
        }

        // Needed here because the text set above can change validity; this method also runs before
        // the watcher exists.
        if(!PayErrorHandler.validateAccount(null, playerIdEdit.getText())){
            DialogFactory.setLeftDrawable(playerIdEdit,
                    R.drawable.lilith_sdk_domestic_login_player_id_left_icon_dim);
        }else {
            DialogFactory.setLeftDrawable(playerIdEdit,
                    R.drawable.lilith_sdk_domestic_login_player_id_left_icon);
        }


    }

    /**
     * Dropdown of saved accounts anchored under the player id field. Its width is the field's
     * measured width times getScaleX(), so 600 px at 0.8 gives 480 px.
     */
    public class AccountPopup extends PopupWindow implements PopupWindow.OnDismissListener, View.OnTouchListener {

        public AccountAdapter adapter;

        public AccountPopup(Context context) {
            super(context);
            // A transparent background plus outside touchability let touches outside the popup
            // dismiss it, while the interceptor below can veto that.
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            int width = (int) (playerIdEdit.getMeasuredWidth() * getScaleX());
            setWidth(width);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setTouchInterceptor(this);
            setOnDismissListener(this);
            View view = getLayoutInflater().inflate(R.layout.lilith_sdk_domestic_login_account_popview,
                    null);
            setContentView(view);
            ListView accountListView = (ListView) view.findViewById(R.id.list);
            adapter = new AccountAdapter();
            accountListView.setAdapter(adapter);
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    currentUser = (User) adapter.getItem(position);
                    refreshAccountView();
                    accountPopup.dismiss();
                }
            });
        }

        /**
         * Runs before every show so the list matches users and the arrow points up while the popup
         * is open.
         */
        private void refreshAdapter() {
            adapter.notifyDataSetChanged();
            DialogFactory.setRightDrawable(playerIdEdit,R.drawable.
                    lilith_sdk_domestic_login_pull_up);
        }

        @Override
        public void onDismiss() {
            if (!users.isEmpty()) {
                DialogFactory.setRightDrawable(playerIdEdit,R.drawable.
                        lilith_sdk_domestic_login_pull_down);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_OUTSIDE) {
                float fx = event.getRawX();
                float fy = event.getRawY();
                int x = (int) fx;
                int y = (int) fy;
                Rect rect = playerIdEdit.getDrawableBounds(2);
                return rect.contains(x, y);
            }
            return false;
        }

        @Override
        public void showAsDropDown(View anchor) {
            showAsDropDown(anchor, 0, 0);
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            refreshAdapter();
            // The popup is pulled up by (1 - getScaleY()) of the anchor's height. For
            // example, a ratio of 0.25 and a height of 120 px moves yoff up by 90 px. The compound
            // assignment truncates the float result back to int.
            yoff -= (1 - getScaleY()) * anchor.getMeasuredHeight();
            super.showAsDropDown(anchor, xoff, yoff);
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            refreshAdapter();
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * Caches a row's name view and delete button, stored as the row's tag.
     */
    public class AccountViewHolder {
        public TextView nameView;

        public View deleteButton;
    }

    /**
     * Wraps this activity as the click handler for all three buttons.
     */
    public final DebouncedClickListener clickListener = new DebouncedClickListener(this);

    @Override
    public void onClick(View v) {
        // Register flow: account, password and protocol checks each return early on failure. Then,
        // by activityType, it shows a loading dialog and passes the credentials to handler 1 for
        // login or handler 2 for bind. The result arrives through the callbacks registered in
        // onResume.
        if (v == registerButton) {
            boolean agreed = true;
            String openId = playerIdEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            if (!PayErrorHandler.validateAccount(RegisterActivity.this,openId)) {
                return;
            }
            if (!PayErrorHandler.validatePassword(RegisterActivity.this,password)) {
                return;
            }

            // A protocol widget hidden in onCreate counts as agreed, so agreed stays true and
            // checkProtocolAgreed passes.
            if (protocolWidget.getVisibility() == View.VISIBLE) {
                agreed = protocolWidget.getChecked();
            }
            if (!PayErrorHandler.checkProtocolAgreed(RegisterActivity.this,agreed)) {
                return;
            }
            switch (activityType) {
                case ACTIVITY_TYPE_LOGIN:
                    // An earlier dialog is dismissed before being replaced, so the field always
                    // points at the one on screen and no dialog is left behind.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new LoadingDialog(RegisterActivity.this).
                            setMessage(R.string.lilith_sdk_domestic_loading);
                    loadingDialog.show();
                    LoginHandler loginHandler = (LoginHandler) SdkContext
                            .getInstance().getHandler(1);
                    loginHandler.login(openId, password, LoginType.TYPE_LILITH_LOGIN);
                    break;

                case ACTIVITY_TYPE_BIND:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new LoadingDialog(RegisterActivity.this).
                            setMessage(R.string.lilith_sdk_domestic_loading);
                    loadingDialog.show();
                    BindHandler bindHandler = (BindHandler) SdkContext
                            .getInstance().getHandler(2);
                    // Bind passes null as the third argument.
                    bindHandler.bind(openId, password, null);
                    break;
            }
        } else if (v == loginButton) {
            String openId = playerIdEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            boolean agreed = true;
            if (!PayErrorHandler.validateAccount(RegisterActivity.this,openId)) {
                return;
            }
            if (!PayErrorHandler.validatePassword(RegisterActivity.this,password)) {
                return;
            }

            if (protocolWidget.getVisibility() == View.VISIBLE) {
                agreed = protocolWidget.getChecked();
            }
            if (!PayErrorHandler.checkProtocolAgreed(RegisterActivity.this,agreed)) {
                return;
            }

            Map<String, String> loginParams = new HashMap<String, String>();
            loginParams.put("player_id", openId);
            loginParams.put("pass", password);
            loginStrategy = StrategyRegistry.createLoginStrategy(RegisterActivity.this,
                    LoginType.TYPE_LILITH_LOGIN, RegisterActivity.this);

            if (loginStrategy != null) {
                switch (activityType) {
                    case ACTIVITY_TYPE_LOGIN:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new LoadingDialog(RegisterActivity.this)
                                .setMessage(R.string.lilith_sdk_domestic_loading);
                        loadingDialog.show();
                        // Login mode starts a login on the strategy; bind mode starts a bind with
                        // the same parameters.
                        loginStrategy.setLoginInfo(loginParams).startLogin();
                        break;

                    case ACTIVITY_TYPE_BIND:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new LoadingDialog(RegisterActivity.this)
                                .setMessage(R.string.lilith_sdk_domestic_loading);
                        loadingDialog.show();
                        loginStrategy.setLoginInfo(loginParams).startBind();
                        break;

                }
            }
        } else if (v == showPasswordButton) {
            // Toggles masking. An empty field returns early, leaving the icon unchanged.
            Editable paswdEditable = passwordEdit.getText();
            if (paswdEditable != null) {
                int len = paswdEditable.length();
                if (len <= 0) {
                    return;
                }
                // The selection is saved because changing the transformation method can move the
                // cursor. Restoring it keeps, for example, a cursor at position 8 of an
                // 8-character password at the end.
                int selStart = passwordEdit.getSelectionStart();
                int selEnd = passwordEdit.getSelectionEnd();
                TransformationMethod method = passwordEdit.getTransformationMethod();
                // The open-eye icon goes with plain text and the dim icon with masked text.
                if (method instanceof PasswordTransformationMethod) {
                    passwordEdit.setTransformationMethod(null);
                    showPasswordButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.lilith_sdk_domestic_show_password));
                } else {
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    showPasswordButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.lilith_sdk_domestic_show_password_dim));
                }
                passwordEdit.setSelection(selStart, selEnd);
            }

        }

    }

    /**
     * View fields are assigned in onCreate after the config check passes.
     */
    public DrawableEditText playerIdEdit;

    public DrawableEditText passwordEdit;
    public ProtocolWidget protocolWidget;

    public Button registerButton;
    public Button loginButton;

    public ImageView showPasswordButton;

    /**
     * Shared by every click path and callback. Each of them dismisses it only if it exists and is
     * showing.
     */
    public LoadingDialog loadingDialog;
    /**
     * Latest strategy from the login button, replaced on each valid click.
     */
    public BaseLoginStrategy loginStrategy;
    /**
     * Set from the intent in onCreate; decides which callbacks are registered and which action
     * each button starts.
     */
    public int activityType = ACTIVITY_TYPE_LOGIN;
    public String fromSource;

    // ========================== Account popup
    // ==============================================================
    public List<User> users;
    /**
     * Account chosen in the popup. refreshAccountView falls back to the first saved account when
     * this is null or no longer in the list.
     */
    public User currentUser;
    /**
     * Created on the first arrow tap in onDrawableClick.
     */
    public AccountPopup accountPopup = null;
    public ImageView logoView;

    public static final String ACCOUNT_NAME_EXTRA = "account_name";

    /**
     * Login-mode result handler. Failure logs the code and passes it to handleError with the
     * account login type. Success opens LoginSuccessActivity without finishing this activity.
     */
    public final LoginCallback loginCallback = new ActivityLoginCallback(RegisterActivity.this) {

        @Override
        public void onLoginFailed(int errCode, Map<String, String> loginParams, JSONObject response) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            LLog.d(TAG, "Login failed, errCode = " + errCode);
            PayErrorHandler.handleError(RegisterActivity.this, errCode, LoginType.TYPE_LILITH_LOGIN);

        }

        @Override
        public void onLoginSuccess(int status_code, Map<String, String> params,
                      JSONObject jSONObject) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            LoginSuccessActivity.start(RegisterActivity.this);
        }
    };

    /**
     * Bind-mode result handler. Failure mirrors the login failure path. Success broadcasts type 3
     * when opened from the login-success screen, otherwise type 4 with success true. It adds uid,
     * token and login type from the primary manager's current user.
     */
    public final BindCallback bindCallback = new BindCallback() {

        @Override
        public void onBindFailed(int status_code, Map<String, String> params, JSONObject jSONObject) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            LLog.d(TAG, "Bind failed, errCode = " + status_code);
            PayErrorHandler.handleError(RegisterActivity.this, status_code, LoginType.TYPE_LILITH_LOGIN);
        }

        @Override
        public void onBindSucceeded(int status_code, Map<String, String> params, JSONObject jSONObject) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            Intent bindResult = new Intent(ActionNames.SessionStorage.getSdkDirName(RegisterActivity.this));
            bindResult.setPackage(getPackageName());
            if (FROM_LOGIN_SUCCESS.equals(fromSource)) {
                bindResult.putExtra("type", 3);
            } else {
                bindResult.putExtra("type", 4);
                bindResult.putExtra("success", true);
            }
            User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
            // Only when a current user exists is the broadcast sent and every activity finished.
            // With no user the dialog just closes and the screen stays open.
            if (user != null) {
                bindResult.putExtra("uid", user.getAppUid());
                bindResult.putExtra("token", user.getAppToken());
                bindResult.putExtra("login_type", user.getLoginType());
                sendBroadcast(bindResult);
                BaseActivity.finishAllActivities();
            }
        }
    };

    /**
     * Registered next to loginCallback in login mode, and handles its results the same way: errors
     * go through handleError, success opens LoginSuccessActivity.
     */
    public final AuthCallback accountLoginCallback = new ActivityAuthCallback(RegisterActivity.this) {
        /**
         * 底层登录鉴权返回错误回调
         */
        @Override
        public void onAuthFailed(int errCode, Map<String, String> loginParams,
                      JSONObject jSONObject) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            PayErrorHandler.handleError(RegisterActivity.this, errCode, LoginType.TYPE_LILITH_LOGIN);

        }

        /**
         * 底层登录鉴权返回成功后回调
         */
        @Override
        public void onAuthSuccess(int errCode, Map<String, String> loginParams,
                      JSONObject jSONObject) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            LoginSuccessActivity.start(RegisterActivity.this);

        }
    };

}
