package com.solvobex.hgame.cn.wxapi;

import com.galnotra.sdk.base.strategy.pay.wechat.BaseWXPayEntryActivity;

/**
 * 微信支付activity
 */
public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
