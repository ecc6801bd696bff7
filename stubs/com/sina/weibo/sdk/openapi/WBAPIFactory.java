/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): makes the API object for a screen.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context) {
        return new WBAPIStandIn(context);
    }
}
