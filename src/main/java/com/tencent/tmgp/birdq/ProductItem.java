package com.tencent.tmgp.birdq;

/**
 * The page's pay data ({"totalPrice":N}) and the callback that gets the pay result.
 */
public class ProductItem {
    public String data;
    public WebViewJavascriptBridge.WVJBResponseCallback jsCallback;
}
