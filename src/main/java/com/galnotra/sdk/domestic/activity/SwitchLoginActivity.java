/*
 * Lets the player log in again, either as a saved account picked from a dropdown under the input
 * field or through other login methods. Buttons for the other methods are built in onCreate, each
 * only when StrategyRegistry reports its type enabled. A saved-account login turns the chosen User
 * into login info and options and hands them to a fresh auto-login strategy while a loading dialog
 * shows. The server result arrives through loginCallback, which is registered only between
 * onResume and onPause. The fields accounts and currentUser are shared by the activity,
 * AccountAdapter and AccountPopup, and updateScale brings the input field back in line with them
 * after every change.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.ActivityLoginCallback;
import com.galnotra.sdk.AccountDbHelper;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.domestic.widget.CommonLoginButton2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for logging in again as a saved account or through another enabled login method. The
 * saved accounts come from AccountDbHelper and are reloaded on every resume.
 */
@NotifyLifeCycle
public class SwitchLoginActivity extends CommonTitleActivity
		implements View.OnClickListener, BaseLoginStrategy.LoginListener {

    /**
     * Clicks on this field open or close the account popup, and it shows currentUser's name.
     */
    public EditText playerIdInput;
    public Button loginButton;
    public LinearLayout loginButtonGroup;
    public ImageView logoView;
    public LoadingDialog loadingDialog;

    /**
     * Replaced by a newly created auto-login strategy on each press of the main button.
     */
    public BaseLoginStrategy currentStrategy;
    /**
     * After updateScale this is null exactly when accounts is empty; otherwise it is an entry that
     * accounts contains.
     */
    public User currentUser;
    public View mobileLoginButton;
    public View lilithLoginButton;
    /**
     * The list is replaced, not changed in place, on create, on resume and after a delete, and
     * AccountAdapter reads this field at call time.
     */
    public List<User> accounts;
    /**
     * Created on the first tap of the input. By then layout has run, so the measured width that
     * its constructor reads is already set.
     */
    public AccountPopup accountPopup = null;

    /* strategies have been added, key: LoginType, value: BaseLoginStrategy */
    public final Map<LoginType, BaseLoginStrategy> strategies = new HashMap<>();

    /**
     * The input, the main button and the two screen-opening buttons all take clicks through this
     * one listener, which is built with this activity.
     */
    public final DebouncedClickListener clickListener = new DebouncedClickListener(this);

    /**
     * Both paths dismiss the loading dialog first, because that dialog was opened either by the
     * main button or by strategyListener.
     */
    public final LoginCallback loginCallback = new ActivityLoginCallback(this) {
        @Override
        public void onLoginFailed(int status, Map<String, String> params, JSONObject data) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Only statuses 102 and 113 set a message. Every other status leaves tips null, so no
            // toast is shown.
            String tips = null;
            switch (status) {
            case 102:
            case 113:
                tips = getString(R.string.lilith_sdk_domestic_err_verify_login);
                break;

            default:
                break;
            }

            if (!TextUtils.isEmpty(tips)) {
	            ToastHelper.makeText(SwitchLoginActivity.this, tips,
	                    Toast.LENGTH_SHORT).show();
            }

            // This check is separate from the switch, so the device status is set even when no
            // toast was shown.
            if (status == ErrorConstants.ERR_SERVER_DEVICE_ID_ODD) {
                DeviceUtils.setStatusToOddDevice(SwitchLoginActivity.this);
            }
        }

        @Override
        public void onLoginSuccess(int status, Map<String, String> params, JSONObject body) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // This screen is not finished here; LoginSuccessActivity is simply started on top of
            // it.
            LoginSuccessActivity.start(SwitchLoginActivity.this);
        }
    };

    /**
     * Runs when a third-party button created by addLoginButton is pressed, and shows the loading
     * dialog that loginCallback or onLoginFailed later dismisses. It returns false in every case.
     */
    public final BaseLoginStrategy.ExternalClickListener strategyListener = new BaseLoginStrategy.ExternalClickListener() {
        @Override
        public boolean onClick(View view, BaseLoginStrategy s) {
            // The old dialog is dismissed before the field is overwritten; otherwise it would stay
            // on screen with no reference left to close it.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(SwitchLoginActivity.this).setMessage(R.string.lilith_sdk_domestic_loading);
            loadingDialog.show();

            return false;
        }
    };

    /**
     * Does nothing when strategy or parent is null. Otherwise the strategy is stored under its
     * type even if createLoginButton returns null; only a non-null button view is appended to
     * parent.
     */
    private void addLoginButton(BaseLoginStrategy strategy, ViewGroup parent, Map<String, String> loginInfo, BaseLoginStrategy.ExternalClickListener listener) {
        if (strategy == null || parent == null) return;

        strategies.put(strategy.getType(), strategy);

        View view = strategy.setLoginInfo(loginInfo).setExternalClickListener(listener).createLoginButton(1);
        if (view != null) {
            parent.addView(view);
        }
    }

    /**
     * Example: accounts is [A, B] and currentUser is B, then B is deleted, so accounts becomes
     * [A]. B is no longer contained, so currentUser becomes A and the field shows A's name. An
     * empty list clears the text, dims the left icon and removes the dropdown arrow.
     */
    private void updateScale() {
        if (!accounts.isEmpty()) {
            if (currentUser == null || !accounts.contains(currentUser)) {
                currentUser = accounts.get(0);
            }
            if (currentUser != null) {
                playerIdInput.setText(currentUser.getName());
                DialogFactory.setLeftDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_player_id_left_icon);
            }
        } else {
            currentUser = null;
            playerIdInput.setText("");
            DialogFactory.setLeftDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_player_id_left_icon_dim);
            DialogFactory.setRightDrawable(playerIdInput, null);
        }
    }

    /**
     * Dispatches by view identity on the fields set in onCreate. The buttons from addLoginButton
     * never reach this method because they get no listener from clickListener.
     */
    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // With no saved account the main button does nothing.
            if (currentUser == null) {
                return;
            }

            Map<String, String> loginInfo = new HashMap<>();
            // The uid is turned into a string by concatenation, so uid 12345 becomes "12345".
            loginInfo.put("player_id", currentUser.getAppUid() + "");
            loginInfo.put("pass", currentUser.getAppToken());

            Bundle options = new Bundle();
            LoginType type = currentUser.getLoginType();
            if (type != null) {
                // A value of -1 leaves its key out of options. For example, login type 3 with auth
                // type -1 puts only "type" = "3".
                if (type.getLoginType() != -1) {
                    options.putString("type", type.getLoginType() + "");
                }
                if (type.getAuthType() != -1) {
                    options.putString("auth_type", type.getAuthType() + "");
                }
            }
            options.putString("user_name", currentUser.getName());

            // If the strategy cannot be created, no dialog is shown and nothing starts. Its
            // outcome is reported through this activity as LoginListener and through
            // loginCallback.
            currentStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_AUTO_LOGIN, this);
            if (currentStrategy != null) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new LoadingDialog(this).setMessage(R.string.lilith_sdk_domestic_loading);
                loadingDialog.show();

                currentStrategy.setLoginInfo(loginInfo).startLogin(options);
            }
        } else if (v == playerIdInput) {
            // A second tap while the popup shows closes it.
            if (accountPopup == null) {
                accountPopup = new AccountPopup(this);
            }

            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else {
                // An empty list never opens the popup.
                if (!accounts.isEmpty()) {
                    accountPopup.showAsDropDown(playerIdInput);
                }
            }
        } else if (v == lilithLoginButton) {
            // Both screen-opening buttons pass activity_type 1 to their target screen.
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("activity_type", 1);
            startActivity(intent);
        } else if (v == mobileLoginButton) {
            Intent intent = new Intent(this, MobileLoginActivity.class);
            intent.putExtra("activity_type", 1);
            startActivity(intent);
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lilith_sdk_domestic_activity_switch_login);

		playerIdInput = (EditText) findViewById(R.id.player_id);
        loginButton = (Button) findViewById(R.id.btn_main);
        loginButtonGroup = (LinearLayout) findViewById(R.id.login_btn_group);
        logoView = (ImageView) findViewById(R.id.common_logo);
        // Both logo checks can apply. When isHideLogo is true the view is invisible whichever
        // image it holds.
        if (!SdkContext.getInstance().isShowLilith() && (logoView != null)) {
            logoView.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
        }
        if (SdkContext.getInstance().isHideLogo() && logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
        }

        // This arrow is set before updateScale, which removes it again if the list is empty.
        DialogFactory.setRightDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_pull_down);
        playerIdInput.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);

        // The list is loaded here so that updateScale can fill the field before the first resume,
        // which loads it again.
        AccountDbHelper accountManager = (AccountDbHelper) SdkContext.getInstance().getDbHelper(0);
        accounts = accountManager.getUsers();

        updateScale();

        // Buttons are appended in a fixed order: quick, mobile, RegisterActivity, WeChat, QQ. Each
        // is skipped when its type is not enabled.
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QUICK_LOGIN)) {
            BaseLoginStrategy quickStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QUICK_LOGIN, this);
            addLoginButton(quickStrategy, loginButtonGroup, null, strategyListener);
        }

        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_MOBILE_LOGIN)) {
            // The mobile and RegisterActivity buttons are plain views with no strategy. They only
            // open another screen through onClick.
            mobileLoginButton = new CommonLoginButton2(this).setIcon(
                    getResources().getDrawable(R.drawable.lilith_sdk_domestic_mobile_login_icon2)).setLabel(
                    getResources().getString(R.string.lilith_sdk_domestic_mobile_login));
            mobileLoginButton.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mobileLoginButton.setOnClickListener(clickListener);
            loginButtonGroup.addView(mobileLoginButton);
        }

        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_LILITH_LOGIN)) {
            lilithLoginButton = new CommonLoginButton2(this).setIcon(
                    getResources().getDrawable(R.drawable.lilith_sdk_domestic_lilith_login_icon2)).setLabel(
                            getResources().getString(R.string.lilith_sdk_domestic_lilith_login));
            lilithLoginButton.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lilithLoginButton.setOnClickListener(clickListener);
            loginButtonGroup.addView(lilithLoginButton);
        }

        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_WECHAT_LOGIN)) {
            BaseLoginStrategy wxStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_WECHAT_LOGIN, this);
            addLoginButton(wxStrategy, loginButtonGroup, null, strategyListener);
        }

        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QQ_LOGIN)) {
            BaseLoginStrategy qqStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QQ_LOGIN, this);
            addLoginButton(qqStrategy, loginButtonGroup, null, strategyListener);
        }
    }

	@Override
	public void onPause() {
		super.onPause();

        // This pairs with registerCallback in onResume, so loginCallback stays registered only
        // while this screen is resumed.
        unregisterCallback(loginCallback);
	}

	@Override
	public void onResume() {
		super.onResume();

        AccountDbHelper accountManager = (AccountDbHelper) SdkContext.getInstance().getDbHelper(0);
        // Reloading picks up account changes made while the screen was paused, and updateScale
        // then checks currentUser against the new list.
        accounts = accountManager.getUsers();

        updateScale();
		
        registerCallback(loginCallback, 0);
	}

    @Override
    public void onLoginFailed(int loginType, Map<String, String> params, BaseLoginStrategy strategy) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Left empty; this screen reacts to success only in loginCallback.onLoginSuccess.
     */
    @Override
    public void onLoginSucceeded(int loginType, Map<String, String> params,
            BaseLoginStrategy strategy) {

    }

    /**
     * Reads the outer accounts field on every call, so a replaced list shows after
     * notifyDataSetChanged.
     */
    public class AccountAdapter extends BaseAdapter {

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
	        // The row id is simply the position.
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        AccountViewHolder accountHolder;
	        // A recycled row keeps its AccountViewHolder in its tag, so the child lookups run only
	        // when a row is first inflated.
	        if (v == null) {
	            v = getLayoutInflater().inflate(R.layout.lilith_sdk_domestic_login_account_item, null);
	
	            accountHolder = new AccountViewHolder();
	            accountHolder.titleView = (TextView) v.findViewById(R.id.text);
	            accountHolder.deleteButton = v.findViewById(R.id.del_btn);
	            v.setTag(accountHolder);
	        } else {
	            accountHolder = (AccountViewHolder) v.getTag();
	        }
	        
	        final User user = (User) getItem(position);
	        accountHolder.titleView.setText(user.getName());
	        // A new listener is set each time a row is bound, so the delete button always captures
	        // the user shown in that row.
	        accountHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                AccountDbHelper manager = (AccountDbHelper) SdkContext.getInstance().getDbHelper(0);

	                // The user is deleted by app uid, and the list is then reloaded from the
	                // helper rather than edited in place.
	                manager.deleteUser(user.getAppUid());

	                accounts = manager.getUsers();

	                notifyDataSetChanged();

	                // updateScale moves currentUser to the first remaining account if the deleted
	                // one was selected.
	                updateScale();

	                if (accounts.isEmpty()) {
	                    // accountPopup is non-null here, since this adapter is only created inside
	                    // AccountPopup's constructor.
	                    accountPopup.dismiss();
	                }
	            }
	        });
	        
	        return v;
	    }
		
	}

    public class AccountViewHolder {
        public TextView titleView;
        public View deleteButton;
    }
	
	/**
	 * A dropdown list of saved accounts anchored under the input. It swaps the field's arrow icon
	 * to pull-up when shown and back to pull-down when dismissed.
	 */
	public class AccountPopup extends PopupWindow
			implements PopupWindow.OnDismissListener, View.OnTouchListener {
		
		public AccountAdapter accountAdapter;

		public AccountPopup(Context context) {
			super(context);

			// A transparent but non-null background lets outside touches, enabled just below,
			// reach and close the popup.
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			// Example: a measured width of 600 with getScaleX() of 0.8 gives a popup 480 pixels
			// wide.
			setWidth((int) (playerIdInput.getMeasuredWidth() * getScaleX()));
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setOutsideTouchable(true);
			// Outside touches pass through onTouch first, which can keep the popup open.
			setTouchInterceptor(this);
            setOnDismissListener(this);
			
			View view = getLayoutInflater().inflate(R.layout.lilith_sdk_domestic_login_account_popview, null);
			setContentView(view);
			
			ListView listView = (ListView) view.findViewById(R.id.list);
			accountAdapter = new AccountAdapter();
			listView.setAdapter(accountAdapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
					// Picking a row makes it the account the main button will log in as.
					currentUser = (User) accountAdapter.getItem(pos);
					updateScale();
					accountPopup.dismiss();
				}
			});
		}

		/**
		 * Runs before every show, so rows deleted or reloaded while the popup was hidden are
		 * current again.
		 */
		private void refreshAccountList() {
			accountAdapter.notifyDataSetChanged();
			DialogFactory.setRightDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_pull_up);
		}
		
		@Override
		public void showAsDropDown(View anchor) {
			showAsDropDown(anchor, 0, 0);
		}
		
        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
        	refreshAccountList();
            // Example: yoff 0, getScaleY() 0.8 and an input height of 100 give a y offset of -20,
            // moving the popup up by the part of the height the scale removes.
            super.showAsDropDown(anchor, xoff,
                    (int) (yoff - (1 - getScaleY())
                            * playerIdInput.getMeasuredHeight()));
        }
        
        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
        	refreshAccountList();
        	super.showAtLocation(parent, gravity, x, y);
        }

        /**
         * When the list is empty, updateScale has already cleared the right icon, so it is left
         * cleared.
         */
        @Override
        public void onDismiss() {
            if (!accounts.isEmpty()) {
                DialogFactory.setRightDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_pull_down);
            }
        }

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A touch outside that lands on the input is consumed so the popup does not close
			// itself. The input's own click then toggles it through onClick, so the popup does not
			// close and at once reopen.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			    final float x = event.getRawX();
			    final float y = event.getRawY();
			    Rect rect = new Rect();
			    playerIdInput.getGlobalVisibleRect(rect);
			    if (rect.contains((int) x, (int) y)) {
			        return true;
			    }
			}
			return false;
		}

	}
	
}
