/*
 * A stand-in for the TuSDK image SDK's SelesParameters (the renderer is not rebuilt): a filter's adjustable
 * arguments, and the defaults it starts from.
 */
package org.lasque.tusdk.core.seles;

import android.graphics.PointF;

import org.lasque.tusdk.core.seles.sources.SelesPicture;
import org.lasque.tusdk.core.seles.tusdk.liveSticker.TuSDKLiveStickerImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelesParameters {

    /** 参数可调的滤镜 */
    public interface FilterParameterInterface {
    }

    public interface FilterStickerInterface {
        void updateFaceFeatures(PointF[] facePoints, float faceRatio);

        void updateStickers(List<TuSDKLiveStickerImage> stickers);
    }

    public interface FilterTexturesInterface {
        void appendTextures(List<SelesPicture> textures);
    }

    public static class FilterArg {

        private final String key;
        private final float value;

        FilterArg(String key, float value) {
            this.key = key;
            this.value = value;
        }

        public boolean equalsKey(String key) {
            return this.key.equals(key);
        }

        public float getValue() {
            return value;
        }
    }

    private final Map<String, Float> defaultArgs;
    private final List<FilterArg> args = new ArrayList<>();

    public SelesParameters(Map<String, Float> defaultArgs) {
        this.defaultArgs = defaultArgs;
    }

    /** 没有给出的默认值为 0 */
    public float getDefaultArg(String key) {
        Float value = defaultArgs.get(key);
        return value == null ? 0 : value;
    }

    public void appendFloatArg(String key, float value) {
        args.add(new FilterArg(key, value));
    }

    /** 没有调节界面，取值范围不用 */
    public void appendFloatArg(String key, float value, float minValue, float maxValue) {
        appendFloatArg(key, value);
    }
}
