/*
 * Empty subclass that exposes `BaseWXEntryActivity` behaviour under this package.
 */
package com.solvobex.hgame.cn.wxapi;

import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
