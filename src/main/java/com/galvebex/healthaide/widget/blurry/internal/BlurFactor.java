package com.galvebex.healthaide.widget.blurry.internal;

public class BlurFactor {
    public int width;
    public int height;

    public static final int DEFAULT_RADIUS = 25;
    /**
     * A sampling of 1 keeps the image at full size, with no downscaling.
     */
    public static final int DEFAULT_SAMPLING = 1;

    /**
     * the radius that apply on the blur algorithm
     */
    public int radius = DEFAULT_RADIUS;

    /**
     * scale the image to 1/sampling times size of original image<br/>
     * larger will make the process faster but get poor effect.
     */
    public int sampling = DEFAULT_SAMPLING;

    /**
     * 0 is a fully transparent ARGB color.
     */
    public int color = 0;
}
