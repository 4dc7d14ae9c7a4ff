/*
 * A stand-in for the TuSDK image SDK's SelesPicture (the renderer is not rebuilt): a still picture fed to
 * filters; with no GL there is no texture to upload.
 */
package org.lasque.tusdk.core.seles.sources;

public class SelesPicture extends SelesOutput {

    public void processImage() {
    }
}
