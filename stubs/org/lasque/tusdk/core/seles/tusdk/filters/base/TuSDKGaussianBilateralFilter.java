/*
 * A stand-in for the TuSDK image SDK's bilateral blur filter (the renderer is not rebuilt): keeps its blur
 * size; nothing is blurred.
 */
package org.lasque.tusdk.core.seles.tusdk.filters.base;

import org.lasque.tusdk.core.seles.filters.SelesFilter;

public class TuSDKGaussianBilateralFilter extends SelesFilter {

    private float blurSize = 1;

    public float getBlurSize() {
        return blurSize;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    public void setDistanceNormalizationFactor(float factor) {
    }
}
