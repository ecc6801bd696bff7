package com.galnotra.sdk.special.uiless.domestic;

import android.os.Bundle;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.ErrorListener;
import com.galnotra.sdk.RealNameRequest;
import com.galnotra.sdk.SdkContext;

import java.util.Map;

public class UILessDomesticUnBindRnActivity extends BaseDialogActivity {
    /**
     * Both outcomes show a toast and close the dialog activity.
     */
    public final ErrorListener unbindCallback = new ErrorListener() {
        @Override
        public void onFailure(int errcode, int tag, Map<String, String> originalParams) {
            // The first argument is the request's event: only the removal (302) is this screen's.
            if (errcode != 302) {
                return;
            }
            ToastHelper.makeText(UILessDomesticUnBindRnActivity.this, getString(R.string.lilith_sdk_domestic_identify_unbind_fail),
                    Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onSuccess(int errcode, int tag, Map<String, String> originalParams) {
            if (errcode != 302) {
                return;
            }
            ToastHelper.makeText(UILessDomesticUnBindRnActivity.this,
                    getString(R.string.lilith_sdk_domestic_identify_unbind_success),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // unbindCallback is registered before the unbind request is sent and stays registered
        // until onDestroy, so the result is delivered even if the activity is paused.
        registerCallback(unbindCallback, 0);
        RealNameRequest realNameRequest =(RealNameRequest) SdkContext.getInstance().getHandler(8);
        realNameRequest.requestUnbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is registered for the whole lifetime of the activity.
        unregisterCallback(unbindCallback);
    }

}
