/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): the content of an image message,
 * a local image file, or the network address of one sent from elsewhere.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {

    private final String localUrl;
    private String remoteUrl;

    public EMImageMessageBody(File imageFile) {
        this.localUrl = imageFile.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /**
     * The network address of the image, for a message whose file is not on this device.
     */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
