package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

/**
 * The delete button of a saved account in the email action dialog's drop-down: the account is
 * forgotten, the list reloads and the selection moves on; an empty list closes the drop-down.
 */
public class AccountDeleteListener implements View.OnClickListener {
    public final UILessDomesticEmailActionActivity.AccountAdapter adapter;
    public final User account;

    public AccountDeleteListener(UILessDomesticEmailActionActivity.AccountAdapter adapter, User account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        AccountDbHelper accountManager = (AccountDbHelper) SdkContext.getInstance().getDbHelper(0);
        accountManager.deleteUser(account.getAppUid());
        // The row was inflated by the dialog, so its context is the dialog itself.
        UILessDomesticEmailActionActivity activity = (UILessDomesticEmailActionActivity) v.getContext();
        UILessDomesticEmailActionActivity.setAccounts(activity, accountManager.getUsers(LoginType.TYPE_LILITH_LOGIN));
        UILessDomesticEmailActionActivity.refreshSelectedAccount(activity);
        adapter.notifyDataSetChanged();
        if (UILessDomesticEmailActionActivity.getAccounts(activity).isEmpty()) {
            UILessDomesticEmailActionActivity.getAccountPopup(activity).dismiss();
        }
    }
}
