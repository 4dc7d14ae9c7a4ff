/*
 * A stand-in for the TuSDK image SDK's album entry of a picture: its file path in the media store.
 */
package org.lasque.tusdk.core.struct;

public class ImageSqlInfo {

    public String path;

    public ImageSqlInfo(String path) {
        this.path = path;
    }
}
