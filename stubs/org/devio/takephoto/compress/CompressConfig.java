/*
 * A stand-in for TakePhoto's CompressConfig: the bounds a taken picture is compressed to.
 */
package org.devio.takephoto.compress;

public class CompressConfig {

    /** 最大字节数，0 为不限 */
    final int maxSize;
    /** 长边最大像素，0 为不限 */
    final int maxPixel;
    /** 压缩后是否保留原图 */
    final boolean reserveRaw;

    private CompressConfig(Builder builder) {
        maxSize = builder.maxSize;
        maxPixel = builder.maxPixel;
        reserveRaw = builder.reserveRaw;
    }

    public static class Builder {

        /**
         * Bounds left unset stay 0 here, which means no limit, unlike TakePhoto, whose builder
         * starts from its defaults of 1200 pixels and 100 KB.
         */
        private int maxSize;
        private int maxPixel;
        private boolean reserveRaw;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean reserveRaw) {
            this.reserveRaw = reserveRaw;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(this);
        }
    }
}
