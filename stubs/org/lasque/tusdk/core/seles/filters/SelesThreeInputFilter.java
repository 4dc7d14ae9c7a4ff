/*
 * A stand-in for the TuSDK image SDK's SelesThreeInputFilter (the renderer is not rebuilt): a filter with
 * three input frames, which may draw live stickers.
 */
package org.lasque.tusdk.core.seles.filters;

public class SelesThreeInputFilter extends SelesFilter {

    public SelesThreeInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** 第三路输入不必每帧都到 */
    public void disableThirdFrameCheck() {
    }

    public void setEnableLiveSticker(boolean enable) {
    }

    protected void setIsDrawingStickerUniform(float drawing) {
    }
}
