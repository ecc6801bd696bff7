/*
 * Handles a dialog button by recording in SslPrefs that the owner chose to proceed, letting the
 * SSL error handler proceed, and then dismissing the dialog.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

public final class ProceedOnClickListener implements DialogInterface.OnClickListener {
    public final SslErrorContext context;

    public ProceedOnClickListener(SslErrorContext context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SslPrefs.setProceeded(this.context.owner, true);
        this.context.handler.proceed();
        dialog.dismiss();
    }
}
