package com.galnotra.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * "Switch" in the phone action screen's dialog: the screen opens again in switch mode with the
 * phone number filled in.
 */
public class SwitchConfirmListener implements DialogInterface.OnClickListener {
    public final UILessDomesticPhoneActionActivity activity;

    public SwitchConfirmListener(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        String phoneNumber = UILessDomesticPhoneActionActivity.getPhoneNumberEdit(activity).getText().toString();
        activity.finish();
        Intent intent = new Intent(activity, UILessDomesticPhoneActionActivity.class);
        intent.putExtra("phone_action_type", 2);
        intent.putExtra("phone_number", phoneNumber);
        activity.startActivity(intent);
    }
}
