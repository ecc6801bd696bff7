/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): a share message: any mix of text, web page, image, video, several images and a super group.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
    public VideoSourceObject videoSourceObject;
    public MultiImageObject multiImageObject;
    public SuperGroupObject superGroupObject;
}
