// Stand-in for the MSDK sign-in service (com.tencent.msdk), which no registry serves.
package com.tencent.msdk.weixin;

import android.app.Activity;

/**
 * The activity WeChat answers to; the app's wxapi.WXEntryActivity extends it.
 */
public class BaseWXEntryActivity extends Activity {
}
