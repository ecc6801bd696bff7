/*
 * Changes the pre-pay screen's action when bit 0 of flags is set: the label becomes the go-to-bind
 * string, and the action opens UILessDomesticBindActivity for a result with request code 8001. It
 * passes from=1, with bit 1 as should_identify, so flags 3 gives true and flags 1 gives false.
 * Other flags use the superclass behaviour.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Intent;

import com.galnotra.sdk.R;
import com.galnotra.sdk.domestic.activity.DomesticPrePayActivity;

public class UILessDomesticPrePayActivity
        extends DomesticPrePayActivity
{
    public static final int REQUEST_CODE_BIND = 8001;
    public static final int RESULT_CODE_BIND = 8001;

    @Override
    public String getActionLabel(int flags)
    {
        if ((flags & 0x1) == 1) {
            return getResources().getString(R.string.lilith_sdk_domestic_go_to_bind);
        }
        return super.getActionLabel(flags);
    }

    @Override
    public void handleAction(int flags)
    {
        if ((flags & 0x1) == 1)
        {
            Intent intent = new Intent(this, UILessDomesticBindActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("should_identify", (flags & 0x2) == 2);
            startActivityForResult(intent, 8001);
        }
        else
        {
            super.handleAction(flags);
        }
    }
}
