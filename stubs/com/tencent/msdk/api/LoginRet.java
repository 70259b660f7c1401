// Stand-in for the MSDK sign-in service (com.tencent.msdk), which no registry serves.
package com.tencent.msdk.api;

/**
 * The answer of a login: flag 0 when it succeeded, with the platform, open id and tokens.
 */
public class LoginRet {
    public int flag = -1;
    public String desc = "";
    public int platform;
    public String open_id;
    public String accessToken;
    public String payToken;
    public String pf;
    public String pf_key;

    void copyTo(LoginRet ret) {
        ret.flag = flag;
        ret.desc = desc;
        ret.platform = platform;
        ret.open_id = open_id;
        ret.accessToken = accessToken;
        ret.payToken = payToken;
        ret.pf = pf;
        ret.pf_key = pf_key;
    }
}
