/*
 * A small replacement of the TuSDK image SDK's AccelerateDecelerateInterpolator: starts and ends slowly,
 * fastest in the middle.
 */
package org.lasque.tusdk.core.utils.anim;

import android.view.animation.Interpolator;

public class AccelerateDecelerateInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.cos(input * Math.PI)) / 2f;
    }
}
