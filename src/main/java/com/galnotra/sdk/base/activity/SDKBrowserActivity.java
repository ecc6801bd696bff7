/*
 * Hosts an in-app web page with a title bar and a back button, and can force a screen orientation
 * taken from the launching intent. onCreate sets the orientation, builds the view through
 * initView, then loads the title and URL from saved state or intent extras through applyExtras.
 * onSaveInstanceState stores the current URL and title under the same keys, so a recreated
 * activity reopens the page the user was on. initView puts the shared JavaScript bridge on the web
 * view and registers this page's receivers, which onDestroy removes after destroying the browser.
 * Back presses first go back in the page history and close the activity only when there is no
 * history left.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galnotra.sdk.BrowserPanel;
import com.galnotra.sdk.JsBridgeRegistry;
import com.galnotra.sdk.R;
import com.galnotra.sdk.WebReceiver;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticWebApi;

import java.util.List;

public class SDKBrowserActivity extends NotchActivity implements View.OnClickListener {

	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_ORIENTATION = "extra_orientation";

	public FrameLayout container;
	public BrowserPanel browser;
	public ImageButton backButton;
	public List<Pair<WebReceiver, String>> jsInterfaces;

	/**
	 * A null bundle leaves the browser untouched. Both keys are read with getString, so a missing
	 * key passes null to setTitle or loadUrl.
	 */
	private void applyExtras(Bundle newExtras) {
		if (null == newExtras) {
			return;
		}

		// Show title
		String title = newExtras.getString(EXTRA_TITLE);
		browser.setTitle(title);

		// Load URL
		String url = newExtras.getString(EXTRA_URL);
		browser.loadUrl(url);
	}

	private void initView() {
		final int layoutId = R.layout.lilith_sdk_browser;
		final LayoutInflater inflater = getLayoutInflater();
		final View content = inflater.inflate(layoutId, null);

		/** 适配刘海屏代码专用**/
		container = (FrameLayout) content.findViewById(R.id.ll_common_web_safe);
		// The safe-area container is found in the inflated view rather than through the activity,
		// because the content is not attached until setContentView below.
		super.setupNotchContent(container, R.color.lilith_sdk_common_browser_title_bar);
		/** 适配刘海屏代码专用**/
		browser = new BrowserPanel(content);
		setContentView(content);
		// The page reaches the SDK through the bridge object; its receivers answer into the view.
		browser.browserView.addJavascriptInterface(JsBridgeRegistry.getJsBridgeObject(), JsBridgeRegistry.getJsBridgeName());
		// The returned receivers are kept in jsInterfaces so that onDestroy removes exactly these
		// from the shared registry.
		jsInterfaces = UILessDomesticWebApi.getInstance().getJsInterfaces(this, browser.browserView);
		JsBridgeRegistry.addReceivers(jsInterfaces);
	}

	@Override
	public void onBackPressed() {
		final boolean handled = browser.goBack();
		if (!handled) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (null == intent) {
			return;
		}

		if (intent.hasExtra(EXTRA_ORIENTATION)) {
			// Without the extra the orientation is left as it is. The UNSPECIFIED default applies
			// only when the extra exists but cannot be read as an int.
			final int orientation = intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setRequestedOrientation(orientation);
		}

		initView();

		// After recreation the saved bundle holds the URL and title written by
		// onSaveInstanceState, so it takes precedence over the original intent extras.
		Bundle savedBundle = savedInstanceState;
		if (null == savedBundle) {
			savedBundle = intent.getExtras();
		}

		applyExtras(savedBundle);

		// The back button is looked up only after setContentView, since it belongs to the inflated
		// layout.
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		browser.destroy();
		// This removes the same list that initView added.
		JsBridgeRegistry.removeReceivers(jsInterfaces);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// browser is still null when onCreate returned early because there was no intent.
		if (null != browser) {
			outState.putString(EXTRA_URL, browser.getUrl());
			outState.putString(EXTRA_TITLE, browser.getTitle());
		}
	}
}
