// Stand-in for the Unipay billing SDK (com.tencent.unipay), which no registry serves.
package com.tencent.unipay.request;

/**
 * What to buy, for whom, and how it shows.
 */
public class UnipayGameRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String acctType;
    public int resId;
    public byte[] resData;
    public boolean isCanChange;
    public String saveValue;
    public final MpInfo mpInfo = new MpInfo();
    public final ExtendInfo extendInfo = new ExtendInfo();

    public static class MpInfo {
        public String discountType;
    }

    public static class ExtendInfo {
        public String unit;
    }
}
