/*
 * Shows a QR code screen with a switch-account button and a back key that needs a double press to
 * exit. loadQRCode reads the "aos_adid" entry from AppUtils.getDapInfo; when present, it probes a
 * tracking URL built from that entry on a background thread. If the probe succeeds, that URL is
 * encoded as a 300 by 300 QR bitmap; otherwise loadOfficialQRCode asks SdkContext for the QR
 * content. Results are applied on the UI thread, and when content can't be obtained or encoded,
 * the bundled drawable is shown.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnotra.sdk.QrCodeUtils;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.SdkResult;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.VersionActivity;
import com.galnotra.sdk.common.util.AppUtils;

import java.net.URL;
import java.util.Map;

@NotifyLifeCycle
public class UILessDomesticQRCodeActivity
        extends VersionActivity
        implements View.OnClickListener
{
    public static final String TAG = "UILessDomesticQRCodeActivity";
    public Button switchAccountButton;
    public ImageView qrCodeView;
    /**
     * Time of the back press that last showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    public long lastBackPressTime = 0L;
    /**
     * Set to the activity itself in onCreate and passed to loadQRCode.
     */
    public Context contextHolder;

    private void loadQRCode(Context context)
    {
        Map<String, String> dapInfo = AppUtils.getDapInfo(context);
        String adid = null;
        if (dapInfo != null) {
            adid = dapInfo.get("aos_adid");
        }
        // A missing map or an empty entry skips the probe and goes straight to the SdkContext
        // request.
        if (!TextUtils.isEmpty(adid))
        {
            // The same formatted URL is both probed and, on success, encoded as the QR content.
            final String trackingUrl = String.format("https://tracking.example/tracking?r=b&cps_id=%s", adid);
            fetchTrackingResult(trackingUrl, new ResultCallback()
            {
                @Override
                public void onResult(final boolean success)
                {
                    // The callback runs on the probe thread, so view changes are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (success)
                            {
                                Bitmap bitmap = QrCodeUtils.createBitmap(trackingUrl, 300, 300);
                                if (bitmap != null) {
                                    qrCodeView.setImageBitmap(bitmap);
                                } else {
                                    qrCodeView.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_domestic_offcial_qrcode));
                                }
                            }
                            else
                            {
                                loadOfficialQRCode();
                            }
                        }
                    });
                }
            });
        }
        else
        {
            loadOfficialQRCode();
        }
    }

    /**
     * Starts a new thread on every call. Success means only that the URL's stream opened and
     * closed without an exception; no response data is read. Any exception, such as a malformed
     * URL or a network error, reports false, and the callback runs on the worker thread.
     */
    public static void fetchTrackingResult(final String url, final ResultCallback callback)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    new URL(url).openStream().close();
                    callback.onResult(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    callback.onResult(false);
                }
            }
        }).start();
    }

    private void loadOfficialQRCode()
    {
        SdkContext.getInstance().requestQrCode(300, 300, false, new SdkContext.QrCodeCallback()
        {
            @Override
            public void onQrCodeResult(final SdkResult<String> result)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only result code 0 with non-empty data that encodes to a bitmap replaces
                        // the image; every other case falls through to the bundled drawable.
                        if (result.code == 0)
                        {
                            String content = result.data;
                            if (!TextUtils.isEmpty(content))
                            {
                                Bitmap bitmap = QrCodeUtils.createBitmap(content, 300, 300);
                                if (bitmap != null)
                                {
                                    qrCodeView.setImageBitmap(bitmap);
                                    return;
                                }
                            }
                        }
                        // Fall back to the bundled official QR code
                        qrCodeView.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_domestic_offcial_qrcode));
                    }
                });
            }
        });
    }

    /**
     * Two presses within 1500 ms exit. For example, a press at 10000 shows the toast and stores
     * that time; a press at 11200 (1200 later) exits, but a press at 11600 (1600 later) shows the
     * toast again and restarts the timer.
     */
    public void onBackAction()
    {
        if (System.currentTimeMillis() - lastBackPressTime > 1500L)
        {
            lastBackPressTime = System.currentTimeMillis();
            // The length argument 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, getString(R.string.lilith_sdk_sp_uiless_switch_or_link_click_exit_game), 0).show();
        }
        else
        {
            // Exiting broadcasts type 2 on the SDK action name, closes every activity BaseActivity
            // tracks, then asks SdkContext to end the process after 300 ms.
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.putExtra("type", 2);
            sendBroadcast(intent);
            BaseActivity.finishAllActivities();
            SdkContext.getInstance().killProcessDelayed(300L);
        }
    }

    @Override
    public boolean isPortrait()
    {
        return true;
    }

    @Override
    public boolean isPortraitLayout()
    {
        return true;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        // The switch activity opens on top with from=0, and this screen stays beneath it.
        if (view == switchAccountButton)
        {
            intent = new Intent(this, UILessDomesticSwitchActivity.class);
            intent.putExtra("from", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        int layoutId;
        if (!isLandscape())
        {
            layoutId = R.layout.lilith_sdk_sp_uiless_domestic_qr_portrait;
        }
        else
        {
            layoutId = R.layout.lilith_sdk_sp_uiless_domestic_qr_landscape;
        }
        
        setContentView(layoutId);
        setNotchPadding(new Rect(0, 0, 0, 0));
        super.setupNotchContent((ViewGroup)findViewById(R.id.rl_domestic_switch_safe), R.color.lilith_portrait_bg_color_3);
        contextHolder = this;

        qrCodeView = ((ImageView)findViewById(R.id.iv_dap_code));
        switchAccountButton = ((Button)findViewById(R.id.btn_domestic_submit_other_account));
        switchAccountButton.setOnClickListener(this);
        loadQRCode(contextHolder);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For back, super.onKeyDown is not called, so its default back handling is not started and
        // onBackAction decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackAction();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Carries the single boolean outcome of fetchTrackingResult back to loadQRCode.
     */
    public interface ResultCallback
    {
        void onResult(boolean success);
    }
}
