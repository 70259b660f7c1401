// Stand-in for the Unipay billing SDK (com.tencent.unipay), which no registry serves.
package com.tencent.unipay.plugsdk;

/**
 * How a purchase ended: resultCode 0 and payState 0 when it was paid.
 */
public class UnipayResponse {
    public int resultCode;
    public int payChannel;
    public int payState;
    public int provideState;
    public int realSaveNum;
    public String resultMsg;
    public String extendInfo;
}
