/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the super group (topic) a share message is posted to.
 */
package com.sina.weibo.sdk.api;

public class SuperGroupObject {
    public String sgName;
    public String secName;
    public String sgExtParam;
}
