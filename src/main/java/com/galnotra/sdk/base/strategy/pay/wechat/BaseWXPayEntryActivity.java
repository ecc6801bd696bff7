/*
 * Receives WeChat Pay callbacks for the SDK: on creation it builds and registers a WeChat API
 * client from the configured app id, then hands the launching intent, and any later intent, to
 * that client, which calls back onReq or onResp. Each non-null response is forwarded as an
 * SdkContext event and the activity then finishes.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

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

public class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	public IWXAPI wxApi;

	@Override
	public final void onCreate(Bundle bundle) {
	    setSilentTheme(true);
		super.onCreate(bundle);
		String appId = SdkContext.getInstance().getReadableConfig().getString("lilith_sdk_wechat_app_id");
		// With no app id configured, wxApi stays null and no intent is handled, so no response is
		// ever dispatched from here.
		if(!TextUtils.isEmpty(appId)){
			wxApi = WXAPIFactory.createWXAPI(this, appId);
			wxApi.registerApp(appId);
		}
		if(wxApi != null) {
			wxApi.handleIntent(this.getIntent(), this);
		}
	}

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later WeChat Pay response comes in the new intent, not getIntent().
        if(wxApi != null) {
        	wxApi.handleIntent(intent, this);
        }
    }

	@Override
	public final void onReq(BaseReq req) {

	}

	@Override
	public final void onResp(BaseResp resp) {
		// A null response is ignored and does not finish the activity.
		if(resp == null) {
			return;
		} else {
			notifyPayResult(resp);
			this.finish();
		}
	}

	private void notifyPayResult(BaseResp resp){
		 //notifuy the wechat pay result
		SdkContext.getInstance().dispatchEvent(201, new Object[]{resp});
	}
}
