package com.galnotra.sdk;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Hears WeChat's answers that the WX entry activity forwards as event 200 [BaseResp]: sign-in
 * answers go to onAuthResponse, share answers to onShareResponse; other answers are dropped.
 */
public class WXResponseListener extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id != 200 || args == null || args.length < 1 || !(args[0] instanceof BaseResp)) {
            return;
        }
        if (args[0] instanceof SendAuth.Resp) {
            onAuthResponse((SendAuth.Resp) args[0]);
        } else if (args[0] instanceof SendMessageToWX.Resp) {
            onShareResponse((SendMessageToWX.Resp) args[0]);
        }
    }

    public void onAuthResponse(SendAuth.Resp resp) {
    }

    public void onShareResponse(SendMessageToWX.Resp resp) {
    }
}
