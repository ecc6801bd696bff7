package com.galnotra.sdk;

import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Hears the WeChat Pay answers that the WX pay entry activity forwards as event 201 [BaseResp];
 * only pay answers reach onResult.
 */
public class PayResultListener extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id != 201 || args == null || args.length < 1 || !(args[0] instanceof PayResp)) {
            return;
        }
        onResult((PayResp) args[0]);
    }

    public void onResult(PayResp resp) {
    }
}
