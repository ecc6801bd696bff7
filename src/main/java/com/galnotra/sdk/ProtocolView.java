package com.galnotra.sdk;

import android.widget.CompoundButton;

/**
 * The agreement checkbox that login and bind screens show above their submit button.
 */
public interface ProtocolView {

    boolean getChecked();

    void setChecked(boolean checked);

    void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener);

    /**
     * The scale the protocol screen opened from this view should use.
     */
    void setProtocolActivityScale(float scale);
}
