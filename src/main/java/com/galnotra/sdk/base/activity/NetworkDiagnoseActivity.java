package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.FileUtil;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Diagnoses the network path (DNS lookup and traceroute) to the URL in "tag", or with none to the
 * URLs that the game added and the SDK's gateway, and shows the result. The game hears of it by
 * broadcast: 43 progress, 42 the report, 41 an error (a URL that does not answer), and 44 when the
 * page closes.
 */
public class NetworkDiagnoseActivity extends BaseActivity {
    public String tag;
    public TextView resultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getIntent().getStringExtra("tag");
        resultView = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(resultView);
        setContentView(scrollView);

        final List<URL> urls = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(tag)) {
                // With no page, the URLs that the game added and the SDK's gateway.
                urls.addAll(SdkContext.getInstance().lifecycleComponents.urls);
                urls.add(new URL("https", SdkContext.getInstance().getHttpsEngine().getHost(),
                        ActionNames.ApiEndpoints.getGatewayPort(), ActionNames.ApiEndpoints.API_SDK_VERSION));
            } else {
                urls.add(new URL(tag));
            }
        } catch (MalformedURLException e) {
            sendResult(41, "diagnose_error", "invalid url: " + tag);
            resultView.setText("invalid url: " + tag);
            return;
        }
        sendResult(43, "diagnose_progress", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> lines = SdkContext.getInstance().lifecycleComponents.netDiagnoser.diagnose(NetworkDiagnoseActivity.this, urls);
                String silent = null;
                for (URL url : urls) {
                    if (url != null && silent == null && !FileUtil.isUrlReachable(url.toString())) {
                        silent = url.toString();
                    }
                }
                final String report = TextUtils.join("\n", lines);
                sendResult(43, "diagnose_progress", 100);
                if (silent != null) {
                    sendResult(41, "diagnose_error", silent + " does not answer");
                } else {
                    Intent intent = newResult(42);
                    intent.putExtra("diagnose_orderNo", "");
                    intent.putExtra("diagnose_response", report);
                    sendBroadcast(intent);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setText(report);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        sendBroadcast(newResult(44));
        super.onDestroy();
    }

    private Intent newResult(int type) {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", type);
        // The game's tag where it gave one ("diagnose_tag"), else the page.
        String diagnoseTag = getIntent().getStringExtra("diagnose_tag");
        intent.putExtra("diagnose_tag", diagnoseTag != null ? diagnoseTag : tag);
        return intent;
    }

    private void sendResult(int type, String key, Object value) {
        Intent intent = newResult(type);
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else {
            intent.putExtra(key, String.valueOf(value));
        }
        sendBroadcast(intent);
    }
}
