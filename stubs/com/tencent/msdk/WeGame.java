// Stand-in for the MSDK sign-in service (com.tencent.msdk), which no registry serves.
package com.tencent.msdk;

/**
 * The platforms a login record can come from.
 */
public class WeGame {
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;
}
