/*
 * A stand-in for TakePhoto's TakePhotoOptions. Only the gallery choice is set by the app, and this
 * stand-in picks from no gallery (it takes from the camera), so the options change nothing.
 */
package org.devio.takephoto.model;

public class TakePhotoOptions {

    private TakePhotoOptions() {
    }

    public static class Builder {

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
