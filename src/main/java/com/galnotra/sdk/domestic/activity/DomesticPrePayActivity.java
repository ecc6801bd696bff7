/*
 * Supplies the pre-pay dialog's action: only the unidentified case gets a button, which opens the
 * identification screen for a result that the base class's onActivityResult then rechecks.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;

import com.galnotra.sdk.R;

public class DomesticPrePayActivity extends AbstractDomesticPrePayActivity {
    /**
     * The base onActivityResult does not compare this code; any returning result triggers its
     * recheck.
     */
    public static final int REQUEST_IDENTIFY = 7001;
    @Override
    public String getActionLabel(int flag) {
        String label = null;
        // Only the unidentified bit matters: flag 2 or 3 gets the go-to-identify label, while flag
        // 1 gets null and so no action button.
        if((flag&FLAG_UNIDENTIFIED) == FLAG_UNIDENTIFIED){
            // 未实名认证
            label = getResources().getString(R.string.lilith_sdk_domestic_go_to_identify);
        }
        return label;
    }

    @Override
    public void handleAction(int flag) {
        if((flag&FLAG_UNIDENTIFIED) == FLAG_UNIDENTIFIED){
            // 未实名认证
            Class<?> clazz = null;
            try {
                // Loaded by name; if the class is absent, the stack trace is printed and nothing
                // is started.
                clazz = Class.forName("com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            Intent identifyIntent = new Intent(this, clazz);
            // Passes "from" as 1 to the identification screen.
            identifyIntent.putExtra("from", 1);
            startActivityForResult(identifyIntent, REQUEST_IDENTIFY);
        }
    }
}
