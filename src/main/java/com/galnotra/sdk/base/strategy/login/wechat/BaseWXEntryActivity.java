/*
 * Receives callbacks from the WeChat app: on creation and on each new intent it hands the intent
 * to its IWXAPI, which then calls onReq or onResp on this activity. Each non-null response is
 * dispatched through SdkContext as event 200 with the response in an Object array, and the
 * activity then finishes; requests are ignored.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Base activity for WX entry. It receives the WeChat SDK callbacks and forwards
 * the responses to the SDK.
 */
public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private void notifyResult(BaseResp resp) {
        SdkContext.getInstance().dispatchEvent(200, new Object[]{resp});
    }

    public IWXAPI api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setSilentTheme(true);
        super.onCreate(savedInstanceState);
        String appId = SdkContext.getInstance().getReadableConfig().getString("lilith_sdk_wechat_app_id");
        // With no configured app id, api stays null and neither onCreate nor onNewIntent hands an
        // intent over, so onResp is not reached from here.
        if (!TextUtils.isEmpty(appId)) {
            api = WXAPIFactory.createWXAPI(this, appId);
            api.registerApp(appId);
        }
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        // leave blank here
    }

    @Override
    public final void onResp(BaseResp baseResp) {
        // A null response is dropped without dispatching or finishing.
        if (baseResp == null) return;
        notifyResult(baseResp);
        finish();
    }
}
