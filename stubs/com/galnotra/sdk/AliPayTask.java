/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry; the caller imports it under
 * this name from this package). A real PayTask hands the order string to the Alipay app (or its web
 * cashier) and blocks until the user leaves it, answering
 * "resultStatus={..};memo={..};result={..}". No payment can be made here: pay answers that the
 * user left the cashier without paying (resultStatus 6001), unless a test's own call to
 * setNextResult gave the answer for the next payment. The last order string is kept for tests.
 */
package com.galnotra.sdk;

import android.app.Activity;

public class AliPayTask {
    public static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    public static volatile String nextResult;
    public static volatile String lastOrderInfo;

    public final Activity activity;

    public AliPayTask(Activity activity) {
        this.activity = activity;
    }

    public static void setNextResult(String result) {
        nextResult = result;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        String result = nextResult;
        nextResult = null;
        return result != null ? result : RESULT_CANCELLED;
    }
}
