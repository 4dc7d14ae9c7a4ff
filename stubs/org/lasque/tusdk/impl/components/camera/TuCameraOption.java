/*
 * A stand-in for the TuSDK image SDK's TuCameraOption. The system camera takes the picture and saves it to
 * the album, so the filter, sound and output settings change nothing here.
 */
package org.lasque.tusdk.impl.components.camera;

public class TuCameraOption {

    public TuCameraFragment fragment() {
        return new TuCameraFragment();
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
    }

    public void setOutputCompress(int compress) {
    }

    public void setEnableFilters(boolean enable) {
    }

    public void setEnableFilterConfig(boolean enable) {
    }

    public void setSaveLastFilter(boolean save) {
    }

    public void setAutoSelectGroupDefaultFilter(boolean autoSelect) {
    }

    public void setEnableFiltersHistory(boolean enable) {
    }

    public void setEnableOnlineFilter(boolean enable) {
    }

    public void setDisplayFiltersSubtitles(boolean display) {
    }

    public void setDisableCaptureSound(boolean disable) {
    }
}
