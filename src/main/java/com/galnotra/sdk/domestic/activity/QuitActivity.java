/*
 * Shows a quit confirmation dialog over a silent-themed activity. Confirming dismisses the dialog
 * and finishes the activity, broadcasts type 2 through SdkContext, and requests a delayed process
 * kill. Cancelling, either by the negative button or by back on the dialog, reaches the cancel
 * listener, which finishes the activity. Touches outside the dialog and back on the activity
 * itself do nothing.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.LLog;

public class QuitActivity extends BaseActivity {

    public static final String TAG = "QuitActivity";

    /**
     * Left empty so back on the activity does not finish it; while the dialog shows, back goes to
     * the cancelable dialog and ends in onCancel.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSilentTheme(true);
        super.onCreate(savedInstanceState);
        AlertDialog dialog = DialogFactory.createBuilder(this)
                .setCancelable(true)
                .setTitle(R.string.lilith_sdk_domestic_quit_title)
                .setMessage(R.string.lilith_sdk_domestic_quit_content)

                .setPositiveButton(R.string.lilith_sdk_domestic_quit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        // The isFinishing guard skips dismiss and finish if the activity is
                        // already closing. A dismiss failure is only logged, so finish() still
                        // runs.
                        if (!QuitActivity.this.isFinishing()) {
                            try {
                                dialogInterface.dismiss();
                            } catch (Exception e) {
                                LLog.w(TAG, "onCreate:", e);
                            }
                            QuitActivity.this.finish();
                        }
                        // Broadcast the quit request.
                        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(SdkContext.getInstance().getContext()));
                        // The type 2 broadcast and the delayed kill run even when the activity was
                        // already finishing.
                        intent.putExtra("type", 2);
                        SdkContext.getInstance().sendIntent(intent);

                        // The kill is requested with a delay of 300L after the intent is handed to
                        // SdkContext.sendIntent.
                        SdkContext.getInstance().killProcessDelayed(300L);
                    }
                })
                .setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        if (!QuitActivity.this.isFinishing()) {
                            try {
                                // cancel() rather than dismiss() is used so the OnCancelListener
                                // runs and finishes the activity.
                                dialogInterface.cancel();
                            } catch (Exception e) {
                                LLog.w(TAG, "onCreate:", e);
                            }
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        QuitActivity.this.finish();
                    }
                })
                .create();
        // With outside touches disabled, the negative button and back are the only ways to cancel.
        dialog.setCanceledOnTouchOutside(false);

        try {
            // The dialog is shown only if the activity is not already finishing; failures to show
            // are logged rather than thrown.
            if (!isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    LLog.w(TAG, "onCreate:", e);
                }
            }
        } catch (Exception e) {
            LLog.w(TAG, "onCreate:", e);
        }
    }
}
