package com.tencent.tmgp.birdq;

/**
 * One entry of the share sheet, and the page's callback when the page asked for it.
 */
public class ShareObject {
    public String shareImage;
    public String shareTitle;
    public String shareSummary;
    public String shareURL;
    public WebViewJavascriptBridge.WVJBResponseCallback jsCallback;
}
