// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves in this package.
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat; its type tells which.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
