// Stand-in for the old Aliyun SLS Android SDK's CompletedCallback
// (com.aliyun.sls.android.sdk.core.callback), which no registry here serves. Told how a post
// ended.
package com.aliyun.sls.android.sdk.core.callback;

import com.aliyun.sls.android.sdk.LogException;

public interface CompletedCallback<Request, Result> {

    void onSuccess(Request request, Result result);

    void onFailure(Request request, LogException exception);
}
