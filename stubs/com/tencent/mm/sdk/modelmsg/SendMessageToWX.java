// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves in this package.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Shares a message to a chat (scene 0) or to Moments (scene 1).
 */
public class SendMessageToWX {
    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
