/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the web page card of a share message.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
