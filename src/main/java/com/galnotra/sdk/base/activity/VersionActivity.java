/*
 * Adds a footer to the notch-aware base activity that shows an SDK version label, with the current
 * user's app UID appended when someone is logged in. When setupNotchContent runs, it builds that
 * label, puts it in the footer text view and attaches a click listener. Each click replaces the
 * label with a multi-line diagnostics block built on demand (app ID, device model, Android ID,
 * ABI, Google ad ID, OAID, last SDK host, device ID, network type) and increments clickCount.
 */
package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.logalihelper.utils.Info;

public class VersionActivity extends NotchActivity {
    /**
     * Counts taps on the version label. It is incremented but never read in this class.
     */
    public int clickCount = 0;

    @Override
    public void setupNotchContent(ViewGroup parent, int layoutId) {
        super.setupNotchContent(parent, layoutId);
        // Assumes the primary manager is a non-null UserManager. The current user may be null when
        // nobody is logged in.
        UserManager um = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = um.getCurrentUser();
        String userId = "";
        if (user != null) {
            userId = "" + user.getAppUid();
        }
        StringBuffer version = new StringBuffer();
        version.append("ACME GAME SDK ");
        String sdkVersion = AppUtils.getSDKVersionName(this);
        // The user suffix is added only when the SDK version is known. Version 3.2.0 with UID 42
        // gives the prefix plus "3.2.0_42"; an empty version leaves only the prefix.
        if (!TextUtils.isEmpty(sdkVersion)) {
            version.append(sdkVersion);
            if (!TextUtils.isEmpty(userId)) {
                version.append("_" + userId);
            }
        }

        // The view may be null if it is not in the current layout. In that case both the text
        // update and the click listener are skipped.
        TextView versionTextView = (TextView) findViewById(R.id.tv_buttom_version);
        if (null != versionTextView) {
            versionTextView.setText(version.toString());
        }

        setInfoOnClick(versionTextView, version.toString());
    }

    /**
     * Holds the label view and the text captured at setup, so each click rebuilds the info block
     * from that same text.
     */
    private class VersionInfoClickListener implements View.OnClickListener {

        private TextView versionTextView;
        private String sdkVersion;

        public VersionInfoClickListener(TextView versionTextView, String sdkVersion) {
            this.versionTextView = versionTextView;
            this.sdkVersion = sdkVersion;
        }

        @Override
        public void onClick(View view) {
            if (view == versionTextView) {
                clickCount++;
                // The block is rebuilt on every click, so values such as the last host and the
                // network type reflect the moment of the tap.
                versionTextView.setText(buildSdkInfo(sdkVersion));
            }
        }
    }

    private void setInfoOnClick(TextView versionTextView, String sdkVersion) {
        if (null != versionTextView) {
            versionTextView.setOnClickListener(new VersionInfoClickListener(versionTextView, sdkVersion));
        }
    }

    private String buildSdkInfo(String sdkVersion) {
        Context context = LilithSDK.getInstance().getApplication().getApplicationContext();
        // The OAID comes from the "oaid" preferences file under msa_oaid and is blank if it was
        // never stored.
        SharedPreferences sp = context.getSharedPreferences("oaid", Context.MODE_PRIVATE);
        String oaid = sp.getString("msa_oaid", "");
        String host = HttpClient.getLastHost();
        String appId = LilithSDK.getInstance().getAppId(context);
        StringBuffer buffer = new StringBuffer();
        // sdkVersion here is the whole label built in setupNotchContent, including the prefix and
        // any user suffix, not the bare version.
        buffer.append("SDK Version: ").append(sdkVersion).append("\n");
        buffer.append("App ID: ").append(appId).append("\n");
        buffer.append("Device Mode: ").append(Info.getDeviceModel()).append("\n");
        buffer.append("Android id: ").append(Info.getAndroidId(context)).append("\n");
        buffer.append("ABI: ").append(DeviceUtils.getDeviceAbi()).append("\n");
        buffer.append("Google id: ").append(Info.getGoogleAdId(context)).append("\n");
        buffer.append("OAID: ").append(oaid).append("\n");
        buffer.append("SDK Host: ").append(host).append("\n");
        buffer.append("DeviceId: ").append(Info.getDeviceId(context)).append("\n");
        buffer.append("Network Type: ").append(DeviceUtils.getNetworkType(context)).append("\n");
        Log.d("test", "getSDKInfo2: " + buffer.toString());
        return buffer.toString();
    }

}
