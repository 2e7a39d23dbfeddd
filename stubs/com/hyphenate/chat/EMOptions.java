// Stand-in for the IM SDK's options.
package com.hyphenate.chat;

public class EMOptions {
    String mipushAppId;
    String mipushAppKey;

    /**
     * Both ack flags ignored, unlike SDK.
     */
    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
    }

    public void setRequireAck(boolean requireAck) {
    }

    public void setMipushConfig(String appId, String appKey) {
        mipushAppId = appId;
        mipushAppKey = appKey;
    }
}
