/*
 * Declares an empty public class in this Weixin callback package; it has no members.
 */
package com.tencent.tmgp.birdq.wxapi;

public class WXApiUtil
{
}
