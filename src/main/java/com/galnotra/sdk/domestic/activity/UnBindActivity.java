/*
 * Screen of five unbind buttons, one for each login type. A click maps the button that was pressed
 * to its LoginType by identity and passes it, with an empty Bundle, to the unbind method of the
 * handler that SdkContext returns for 2, cast to BindHandler.
 */
package com.galnotra.sdk.domestic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.BindHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.constant.LoginType;

public class UnBindActivity extends CommonTitleActivity implements View.OnClickListener {
	public Button wechatButton;
	public Button lilithButton;
	public Button phoneButton;
	public Button qqButton;
	public Button weiboButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lilith_sdk_unbind_activity);
		wechatButton = (Button)findViewById(R.id.un_bind_wechat);
		lilithButton = (Button)findViewById(R.id.un_bind_lilith);
		phoneButton = (Button)findViewById(R.id.un_bind_phone);
		qqButton = (Button)findViewById(R.id.un_bind_qq);
		weiboButton = (Button)findViewById(R.id.un_bind_weibo);
		lilithButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v){
		// The handler is looked up on every click and is not cached.
		BindHandler bindHandler = (BindHandler) SdkContext.getInstance().getHandler(2);
		Bundle extra = new Bundle();
		LoginType loginType = null;
		if (v == lilithButton) {
			loginType = LoginType.TYPE_LILITH_LOGIN;
		} else if (v == qqButton) {
			loginType = LoginType.TYPE_QQ_LOGIN;
		} else if (v == phoneButton) {
			loginType = LoginType.TYPE_MOBILE_LOGIN;
		} else if (v == wechatButton) {
			loginType = LoginType.TYPE_WECHAT_LOGIN;
		} else if (v == weiboButton) {
			loginType = LoginType.TYPE_WEIBO_LOGIN;
		} else {
			// Views other than the five buttons return before unbind is called.
			return;
		}
		bindHandler.unbind(loginType, extra);
	}
}
