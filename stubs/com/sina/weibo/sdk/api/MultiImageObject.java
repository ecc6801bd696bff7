/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the several local images of a share message.
 */
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
