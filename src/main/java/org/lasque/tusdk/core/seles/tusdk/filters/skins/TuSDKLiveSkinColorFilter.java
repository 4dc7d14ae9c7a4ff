/*
 * Builds a two-stage skin filter group: a Gaussian bilateral blur feeds a three-input skin-color
 * filter, and the group's own input reaches both stages. Smoothing is shared state. It sets the
 * skin filter's intensity to 1 - smoothing, and together with distanceFactor it sets the blur's
 * distance normalization factor to smoothing * distanceFactor + 3. Because of this, each setter
 * recomputes the derived values from the current fields. initParams publishes tunable arguments
 * and submitFilterArg routes them back to the setters. Extra lookup textures, face points and
 * stickers are forwarded to the skin filter.
 */
package org.lasque.tusdk.core.seles.tusdk.filters.skins;

import android.graphics.PointF;

import java.util.List;

import org.lasque.tusdk.core.seles.SelesParameters;
import org.lasque.tusdk.core.seles.filters.SelesFilter;
import org.lasque.tusdk.core.seles.filters.SelesFilterGroup;
import org.lasque.tusdk.core.seles.filters.SelesThreeInputFilter;
import org.lasque.tusdk.core.seles.sources.SelesPicture;
import org.lasque.tusdk.core.seles.tusdk.filters.base.TuSDKGaussianBilateralFilter;
import org.lasque.tusdk.core.seles.tusdk.liveSticker.TuSDKLiveStickerImage;

/**
 * 美颜
 */
public class TuSDKLiveSkinColorFilter extends SelesFilterGroup
        implements SelesParameters.FilterParameterInterface, SelesParameters.FilterStickerInterface,
        SelesParameters.FilterTexturesInterface
{
   /**
   * 磨皮滤镜
   */
    private TuSDKGaussianBilateralFilter gaussianBilateralFilter = new TuSDKGaussianBilateralFilter();
    /**
     * 美颜滤镜
     */
    private _TuSDKSkinColorFilter skinColorFilter;
    /**
     * Read by both setSmoothing and setDistanceFactor, so the blur factor always uses the latest
     * smoothing and distanceFactor together.
     */
    private float smoothing;
    /**
     * Forwarded to the skin filter as its mixturePercent uniform.
     */
    private float mixed;
    /**
     * 磨皮倍数
     */
    private float distanceFactor;
    /**
     * The order of the setters matters: setSmoothing(0.6) runs while distanceFactor is still 0,
     * giving a blur factor of 0.6 * 0 + 3 = 3, and setDistanceFactor(2) then corrects it to 0.6 *
     * 2 + 3 = 4.2.
     */
    public TuSDKLiveSkinColorFilter()
    {
        
        addFilter(gaussianBilateralFilter);

        // 美颜滤镜
        skinColorFilter = new _TuSDKSkinColorFilter();
        addFilter(skinColorFilter);

        // The blurred frame goes into input slot 1 of the skin filter; slot 0 is left for the
        // group input. For this reason appendTextures starts at slot 2.
        gaussianBilateralFilter.addTarget(skinColorFilter, 1);

        // Both stages receive the group's input: the blur to smooth it, the skin filter as its
        // unblurred slot-0 source.
        setInitialFilters(gaussianBilateralFilter, skinColorFilter);
        setTerminalFilter(skinColorFilter);
        
        // 默认参数
        setSmoothing(0.6f);
        setMixed(1);
        setDistanceFactor(2);
    }
    private static String skinColorShaderSource = " varying highp vec2 textureCoordinate; "
            + "varying highp vec2 textureCoordinate2; " + "varying highp vec2 textureCoordinate3; "

            + "uniform sampler2D inputImageTexture; " + "uniform sampler2D inputImageTexture2; "
            + "uniform sampler2D inputImageTexture3; "

            + "uniform highp float intensity; " + "uniform highp float mixturePercent; "
            + "uniform mediump float enableSkinColorDetection; " + " uniform mediump float isDrawingSticker; "

            + "const highp float midPoint = 0.0009765625; "
            + "const highp float offsetPoint = 0.121246875; " + "const highp float eRgb2Hsb = 1.0e-10; "
            + " const highp vec4 weightRgb2Hsb = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0); "
            + " const highp vec2 weightSkin = vec2(5.0 / 360.0, 30.0 / 360.0); "

            + " highp vec3 handleRgb2Hsb(highp vec3 c) " + " { "
            + "     highp vec4 p = mix(vec4(c.bg, weightRgb2Hsb.wz), vec4(c.gb, weightRgb2Hsb.xy), step(c.b, c.g)); "
            + "     highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r)); "
            + "     highp float d = q.x - min(q.w, q.y); "
            + "         return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + eRgb2Hsb)), d / (q.x + eRgb2Hsb), q.x); "
            + " } "

            + " highp vec3 handleUsmSharpen(highp vec3 color)"
            + " {"
            + "     if(intensity == 1.0) return color;"
            + "     lowp vec3 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2).rgb;"
            + "     if (enableSkinColorDetection == 0.0){"
            + "         return color * intensity + blurredImageColor * (1.0 - intensity);"
            + "     }"
            + "     highp vec3 hsb = handleRgb2Hsb(blurredImageColor);"
            + "     highp float hue = hsb[0];"
            + "     if (hue >= weightSkin.x && hue <= weightSkin.y){"
            + "         color = color * intensity + blurredImageColor * (1.0 - intensity);"
            + "     }"
            + "     else{"
            + "         color = color * 0.4 + (color * intensity + blurredImageColor * (1.0 - intensity)) * 0.6;"
            + "     }"
            + "         return color;"
            + " }"

            + " highp vec3 lookupColor(highp vec3 textureColor)" + " {"
            + "     highp float blueColor = textureColor.b * 63.0;"
            + "     highp vec2 quad1;"
            + "     quad1.y = floor(floor(blueColor) / 8.0);"
            + "     quad1.x = floor(blueColor) - (quad1.y * 8.0);"

            + "     highp vec2 quad2;"
            + "     quad2.y = floor(ceil(blueColor) / 8.0);"
            + "     quad2.x = ceil(blueColor) - (quad2.y * 8.0);"

            + "     highp float red = offsetPoint * textureColor.r + midPoint;"
            + "     highp float green = offsetPoint * textureColor.g + midPoint;"

            + "     highp vec2 texPos1;"
            + "     texPos1.x = (quad1.x * 0.125) + red;"
            + "     texPos1.y = (quad1.y * 0.125) + green;"

            + "     highp vec2 texPos2;"
            + "     texPos2.x = (quad2.x * 0.125) + red;"
            + "     texPos2.y = (quad2.y * 0.125) + green;"

            + "     lowp vec4 newColor1 = texture2D(inputImageTexture3, texPos1);"
            + "     lowp vec4 newColor2 = texture2D(inputImageTexture3, texPos2);"
            + "     lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));"
            + "     return mix(textureColor, newColor.rgb, newColor.a * mixturePercent);"
            + " }"

            + " void main()"
            + " {"
            + "     if (isDrawingSticker > 0.1){"
            + "         gl_FragColor = texture2D(inputImageTexture, textureCoordinate);"
            + "     }"
            + "     else{"
            + "         highp vec3 textureColor = texture2D(inputImageTexture, textureCoordinate).rgb;"
            + "         textureColor = handleUsmSharpen(textureColor);"
            + "         textureColor = lookupColor(textureColor);"
            + "         gl_FragColor = vec4(textureColor, 1.0);"
            + "     }" + " }";

    /**
     * @return the distanceFactor
     */
    public float getDistanceFactor()
    {
        return distanceFactor;
    }

    /**
     * @return the mixed
     */
    public float getMixed()
    {
        return mixed;
    }

    /**
     * @return the smoothing
     */
    public float getSmoothing()
    {
        return smoothing;
    }

    private static class _TuSDKGPUFaceBeautyFilter extends SelesFilter
    {
        private float eyeEnlargeSize = 1.05f; // 眼睛大小参数
        private float chinSize = 0.048f; // 下巴大小参数

        private int eyePowerLocation;  // 眼睛放大图层Uniform参数位置
        private int leftEyeCoordinateLocation; // 左眼中心Uniform参数位置
        private int rightEyeCoordinateLocation; // 右眼中心Uniform参数位置
        private int mouthCoordinateLocation; // 嘴巴中心Uniform参数位置
        private int chinPowerLocation;  // 下巴放大图层Uniform参数位置

        private PointF leftEyePosition = new PointF(0.0f, 0.0f);
        private PointF rightEyePosition = new PointF(0.0f, 0.0f);
        private PointF mouthPosition = new PointF(0.0f, 0.0f);

        public _TuSDKGPUFaceBeautyFilter()
        {
            super("-sfbf1");
        }

        @Override
        protected void onInitOnGLThread()
        {
            super.onInitOnGLThread();

            eyePowerLocation = mFilterProgram.uniformIndex("eyePower");
            chinPowerLocation = mFilterProgram.uniformIndex("chinPower");
            leftEyeCoordinateLocation = mFilterProgram.uniformIndex("leftEyeCoordinate");
            rightEyeCoordinateLocation = mFilterProgram.uniformIndex("rightEyeCoordinate");
            mouthCoordinateLocation = mFilterProgram.uniformIndex("mouthCoordinate");

            setFacePositions(leftEyePosition, rightEyePosition, mouthPosition);
            setEyeEnlargeSize(eyeEnlargeSize);
            setChinSize(chinSize);
        }

        public void resetPosition()
        {
            setFacePositions(new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f));
        }

        /**
         * 设置下巴大小
         * 
         * @param chinSize the chinSize to set
         */
        public void setChinSize(float chinSize)
        {
            this.chinSize = chinSize;
            setFloat(chinSize, chinPowerLocation, mFilterProgram);
        }

        /**
         * 设置眼睛大小比例
         * 
         * @param eyeEnlargeSize the eyeEnlargeSize to set
         */
        public void setEyeEnlargeSize(float eyeEnlargeSize)
        {
            this.eyeEnlargeSize = eyeEnlargeSize;
            setFloat(eyeEnlargeSize, eyePowerLocation, mFilterProgram);
        }

        /**
         * 设置人脸部关键点
         */
        public void setFacePositions(PointF leftEye, PointF rightEye, PointF mouth)
        {
            setPoint(leftEye, leftEyeCoordinateLocation, mFilterProgram);
            setPoint(rightEye, rightEyeCoordinateLocation, mFilterProgram);
            setPoint(mouth, mouthCoordinateLocation, mFilterProgram);
        }
    }

    /**
     * 美颜滤镜
     */
    private static class _TuSDKSkinColorFilter extends SelesThreeInputFilter
    {
        /**
         * Uniform locations stay at their default of 0 until onInitOnGLThread looks them up in the
         * compiled program.
         */
        private int intensityLocation;
        private int mixLocation;

        /**
         * Cached so that onInitOnGLThread can push values that were set before the GL program
         * existed.
         */
        private float intensity;
        private float mix;

        public _TuSDKSkinColorFilter()
        {
            // The vertex stage transforms only the first texture coordinate by uTexMatrix; the
            // second and third coordinates pass through unchanged.
            super("uniform mat4 uMVPMatrix;\n" //
                    + "uniform mat4 uTexMatrix;\n" //
                    + "attribute vec4 position;\n" //
                    + "attribute vec4 inputTextureCoordinate;\n" //
                    + "attribute vec4 inputTextureCoordinate2;\n" //
                    + "attribute vec4 inputTextureCoordinate3;\n" //
                    + "\n" //
                    + "varying vec2 textureCoordinate;\n" //
                    + "varying vec2 textureCoordinate2;\n" //
                    + "varying vec2 textureCoordinate3;\n" //
                    + "\n" //
                    + "void main()\n" //
                    + "{\n" //
                    + "    gl_Position = uMVPMatrix * position;\n" //
                    + "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" //
                    + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" //
                    + "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" //
                    + "}\n", "-sscf1");

            disableThirdFrameCheck();
            // Called before GL init, so the values mainly land in the cached fields and are
            // re-applied once the locations are known.
            setIntensity(1.0f);
            setMix(1.0f);
        }

        @Override
        protected void onInitOnGLThread()
        {
            // The superclass runs first so that mFilterProgram exists before uniformIndex is
            // queried.
            super.onInitOnGLThread();

            intensityLocation = mFilterProgram.uniformIndex("intensity");
            mixLocation = mFilterProgram.uniformIndex("mixturePercent");

            // Re-sends the cached values now that the uniform locations are valid.
            setIntensity(intensity);
            setMix(mix);

            setEnableLiveSticker(true);
            setIsDrawingStickerUniform(0.0f);
        }

        /**
         * setSmoothing drives this as 1 - smoothing, so the default smoothing of 0.6 gives an
         * intensity of 0.4.
         */
        public void setIntensity(float intensity)
        {
            this.intensity = intensity;
            setFloat(intensity, intensityLocation, mFilterProgram);
        }

        public void setMix(float mix)
        {
            this.mix = mix;
            setFloat(mix, mixLocation, mFilterProgram);
        }
    }

    @Override
    protected SelesParameters initParams(SelesParameters preParams)
    {
        // Defaults are applied in order, so a positive distanceFactor default overrides the type
        // == 2 value of 6.
        SelesParameters params = super.initParams(preParams);

        if (params.getDefaultArg("type") == 2)
            setDistanceFactor(6);

        float distanceFactorDefault = params.getDefaultArg("distanceFactor");
        // Scaled by 10: a default of 0.5 gives a distanceFactor of 5, and with a smoothing of 0.6
        // the blur factor becomes 0.6 * 5 + 3 = 6.
        if (distanceFactorDefault > 0)
            setDistanceFactor(distanceFactorDefault * 10);

        float blurSizeDefault = params.getDefaultArg("blurSize");
        // Maps a default in (0, 1] to a blur size in (1, 20]; for example 0.5 becomes 0.5 * 19 + 1
        // = 10.5, which fits the 1..20 debug range below.
        if (blurSizeDefault > 0)
            gaussianBilateralFilter.setBlurSize(blurSizeDefault * 19 + 1);

        // Smoothing is exposed in the range 0..0.8, so the skin intensity of 1 - smoothing never
        // drops below 0.2 through this argument.
        params.appendFloatArg("smoothing", smoothing, 0, 0.8f);
        // This key has to match the string tested in submitFilterArg exactly, or mix changes are
        // ignored.
        params.appendFloatArg("mixied", getMixed());

        // blurSize and distanceFactor are exposed only when a positive debug default is present.
        if (params.getDefaultArg("debug") > 0)
        {
            params.appendFloatArg("blurSize", gaussianBilateralFilter.getBlurSize(), 1, 20);
            params.appendFloatArg("distanceFactor", getDistanceFactor(), 0, 10);
        }

        return params;
    }

    public void resetPosition() {}

    /**
     * 美颜倍 数
     * 
     * @param distanceFactor
     *            the distanceFactor to set
     */
    public void setDistanceFactor(float distanceFactor)
    {
        // Stores the raw multiplier; getDistanceFactor returns this unscaled value, not the
        // derived blur factor.
        this.distanceFactor = distanceFactor;
        gaussianBilateralFilter.setDistanceNormalizationFactor(smoothing * distanceFactor + 3);
    }

    /**
     * 设置混合度
     * 
     * @param mixed
     *            the mixed to set
     */
    public void setMixed(float mixed)
    {
        this.mixed = mixed;
        skinColorFilter.setMix(mixed);
    }

    /**
     * 美颜核心算法参数设置
     */
    public void setSmoothing(float smoothing)
    {
        this.smoothing = smoothing;

        // The skin filter's intensity is inverted: smoothing 0 gives intensity 1, and smoothing
        // 0.8 gives 0.2.
        skinColorFilter.setIntensity(1 - smoothing);

        gaussianBilateralFilter.setDistanceNormalizationFactor(smoothing * distanceFactor + 3);
    }

    @Override
    protected void submitFilterArg(SelesParameters.FilterArg arg)
    {
        // Null args and unrecognized keys are ignored without error.
        if (arg == null) return;

        if (arg.equalsKey("smoothing"))
        {
            setSmoothing(arg.getValue());
        }
        else if (arg.equalsKey("mixied"))
        {
            setMixed(arg.getValue());
        }
        else if (arg.equalsKey("blurSize"))
        {
            // Values arriving here are applied as they are, without the * 19 + 1 mapping used for
            // defaults, because the debug argument is already in the 1..20 range.
            gaussianBilateralFilter.setBlurSize(arg.getValue());
        }
        else if (arg.equalsKey("distanceFactor"))
        {
            // Also taken as it is; the scaling by 10 is applied only to the default in initParams.
            setDistanceFactor(arg.getValue());
        }
    }

    @Override
    public void appendTextures(List<SelesPicture> textures)
    {
        // Slots 0 and 1 are already used by the source and the blur, so the first texture goes to
        // slot 2, the next to 3, and so on in list order.
        if (textures == null) return;

        int i = 2;
        for (SelesPicture texture : textures)
        {
            // Each picture is processed before it is linked, so it has content to supply to its
            // slot.
            texture.processImage();
            texture.addTarget(skinColorFilter, i);
            i++;
        }
    }

    @Override
    public void updateFaceFeatures(PointF[] facePoints, float faceRatio)
    {
        // Face data and stickers go only to the skin filter; the blur stage does not use them.
        skinColorFilter.updateFaceFeatures(facePoints, faceRatio);
    }

    @Override
    public void updateStickers(List<TuSDKLiveStickerImage> stickerimages)
    {
        skinColorFilter.updateStickers(stickerimages);
    }
}
