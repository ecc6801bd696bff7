package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.NetDiagnoser;
import com.galnotra.sdk.base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Diagnoses the network path to the URL in "tag" (DNS lookup and traceroute) and shows the
 * result. The game hears of it by broadcast: 43 progress, 42 the report, 41 an error, and 44 when
 * the page closes.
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

        final URL url;
        try {
            url = new URL(tag);
        } catch (MalformedURLException e) {
            sendResult(41, "diagnose_error", "invalid url: " + tag);
            resultView.setText("invalid url: " + tag);
            return;
        }
        sendResult(43, "diagnose_progress", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetDiagnoser diagnoser = new NetDiagnoser();
                diagnoser.onCreate();
                List<String> lines = diagnoser.diagnose(NetworkDiagnoseActivity.this, Collections.singletonList(url));
                diagnoser.onDestroy();
                final String report = TextUtils.join("\n", lines);
                sendResult(43, "diagnose_progress", 100);
                Intent intent = newResult(42);
                intent.putExtra("diagnose_orderNo", "");
                intent.putExtra("diagnose_response", report);
                sendBroadcast(intent);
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
        intent.putExtra("diagnose_tag", tag);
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
