/*
 * A stand-in for TakePhoto's TResult: what one take gave.
 */
package org.devio.takephoto.model;

public class TResult {

    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
