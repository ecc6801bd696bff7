/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): hears how a share request ended.
 */
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {

    void onComplete();

    void onError(UiError error);

    void onCancel();
}
