/*
 * A stand-in for TakePhoto's TImage: one picture taken, and its compressed copy.
 */
package org.devio.takephoto.model;

public class TImage {

    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /** 未开启压缩时为原图路径 */
    public String getCompressPath() {
        return compressPath;
    }
}
