// Stand-in for the old Aliyun SLS Android SDK's LOGClient (com.aliyun.sls.android.sdk), which no
// registry here serves. Written from this project's calls: asyncPostLog checks the request the way
// the log service would (endpoint, project, logstore and access key present), then, on a
// background thread, prints the log group instead of posting it anywhere and answers the callback.
package com.aliyun.sls.android.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LOGClient {

    private final String endpoint;
    private final PlainTextAKSKCredentialProvider credentialProvider;
    private final ExecutorService executor;

    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        int threads = conf == null ? 1 : Math.max(conf.getMaxConcurrentRequest(), 1);
        this.executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "sls-logclient");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void asyncPostLog(final PostLogRequest request, final CompletedCallback<PostLogRequest, PostLogResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (TextUtils.isEmpty(endpoint) || request == null || TextUtils.isEmpty(request.getProject())
                        || TextUtils.isEmpty(request.getLogStore())) {
                    error = "endpoint, project or logstore is empty";
                } else if (credentialProvider == null || TextUtils.isEmpty(credentialProvider.getAccessKeyId())
                        || TextUtils.isEmpty(credentialProvider.getAccessKeySecret())) {
                    error = "no access key";
                }
                if (error != null) {
                    if (SLSLog.isEnabled()) {
                        System.out.println("[SLS stand-in] post failed: " + error);
                    }
                    if (callback != null) {
                        callback.onFailure(request, new LogException(error));
                    }
                    return;
                }
                String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                System.out.println("[SLS stand-in] PostLog " + request.getProject() + "." + endpoint + "/logstores/"
                        + request.getLogStore() + " reqId=" + requestId + " " + request.getLogGroup());
                if (callback != null) {
                    callback.onSuccess(request, new PostLogResult(requestId));
                }
            }
        });
    }
}
