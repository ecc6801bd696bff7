/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the local video of a share message.
 */
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
