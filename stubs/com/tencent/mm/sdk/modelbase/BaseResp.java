// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves in this package.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request; errCode 0 when it was granted.
 */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
