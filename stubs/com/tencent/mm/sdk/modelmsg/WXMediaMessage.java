// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves in this package.
package com.tencent.mm.sdk.modelmsg;

/**
 * A shared message: its object, title, description and thumbnail bytes.
 */
public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
