/*
 * Base activity for domestic screens that need privacy consent. It keeps a ProtocolView checkbox
 * and an agreed flag in step. Subclasses must assign checkBox before calling initCheckBox, and it
 * must still be set at onDestroy, which dereferences it. startProtocolDialog opens the protocol
 * dialog for a result, and onActivityResult copies its "is_agree_state" answer into both the
 * checkbox and agreed.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.galnotra.sdk.ProtocolView;
import com.galnotra.sdk.base.activity.VersionActivity;
import com.galnotra.sdk.domestic.activity.ProtocolLoginDialogActivity;

/**
 * 国内隐私条款基础界面
 */
public class PrivacyCheckStateBaseActivity extends VersionActivity {

    /** 隐私条款勾选框 */
    public ProtocolView checkBox;
    /**
     * Mirrors the checkbox; false until the user ticks it or the dialog returns agreement, and
     * reset to false on destroy.
     */
    public boolean agreed = false;
    /** 打开隐私条款界面requestCode */
    private static final int REQUEST_PROTOCOL = 100001;


    /**
     * The result goes to the passed activity's onActivityResult, not necessarily to an instance of
     * this class.
     */
    public static void startProtocolDialog(Activity activity) {
        Intent intent = new Intent(activity, ProtocolLoginDialogActivity.class);
        activity.startActivityForResult(intent,REQUEST_PROTOCOL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the answer only when resultCode equals REQUEST_PROTOCOL and data is present; a
        // missing "is_agree_state" reads as false.
        if (resultCode == REQUEST_PROTOCOL && data != null) {
            boolean isAgree = data.getBooleanExtra("is_agree_state", false);
            checkBox.setChecked(isAgree);
            agreed = isAgree;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        checkBox.setChecked(false);
        agreed = false;
    }



    public void initCheckBox() {
        checkBox.setProtocolActivityScale(1.21f);
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps agreed equal to every toggle the user makes.
                agreed = isChecked;
                checkBox.setChecked(isChecked);
            }
        });
    }
}
