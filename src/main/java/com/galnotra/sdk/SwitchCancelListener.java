package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * "Cancel" in the phone action screen's switch dialog: the dialog closes and the screen stays.
 */
public class SwitchCancelListener implements DialogInterface.OnClickListener {
    public final UILessDomesticPhoneActionActivity activity;

    public SwitchCancelListener(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
