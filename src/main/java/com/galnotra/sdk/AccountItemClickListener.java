/*
 * Reacts to a tap in the email action dialog's account drop-down. The tapped position picks a User
 * from the dialog's account list, that user becomes the selected one, the dialog redraws its
 * selected-account view and the popup closes.
 */
package com.galnotra.sdk;

import android.view.View;
import android.widget.AdapterView;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

/**
 * Picking an account in the email action dialog's drop-down selects it and closes the list.
 */
public class AccountItemClickListener implements AdapterView.OnItemClickListener {
    public final UILessDomesticEmailActionActivity.AccountPopup popup;
    public final UILessDomesticEmailActionActivity activity;

    public AccountItemClickListener(UILessDomesticEmailActionActivity.AccountPopup popup, UILessDomesticEmailActionActivity activity) {
        this.popup = popup;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the list from getAccounts, so the adapter must show that same list in
        // the same order.
        UILessDomesticEmailActionActivity.setSelectedUser(activity, (User) UILessDomesticEmailActionActivity.getAccounts(activity).get(position));
        UILessDomesticEmailActionActivity.refreshSelectedAccount(activity);
        popup.dismiss();
    }
}
