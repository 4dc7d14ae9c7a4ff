/*
 * A stand-in for the TuSDK image SDK's SelesFilter (the renderer is not rebuilt): a GL filter in a graph.
 * Nothing is compiled or drawn, so shaders, uniform values, face points and stickers go nowhere.
 */
package org.lasque.tusdk.core.seles.filters;

import android.graphics.PointF;

import org.lasque.tusdk.core.seles.SelesGLProgram;
import org.lasque.tusdk.core.seles.sources.SelesOutput;
import org.lasque.tusdk.core.seles.tusdk.liveSticker.TuSDKLiveStickerImage;

import java.util.List;

public class SelesFilter extends SelesOutput {

    /** 在 GL 线程初始化后才有 */
    protected SelesGLProgram mFilterProgram;

    public SelesFilter() {
    }

    public SelesFilter(String fragmentShader) {
    }

    public SelesFilter(String vertexShader, String fragmentShader) {
    }

    protected void onInitOnGLThread() {
        mFilterProgram = new SelesGLProgram();
    }

    protected void setFloat(float value, int location, SelesGLProgram program) {
    }

    protected void setPoint(PointF point, int location, SelesGLProgram program) {
    }

    public void updateFaceFeatures(PointF[] facePoints, float faceRatio) {
    }

    public void updateStickers(List<TuSDKLiveStickerImage> stickers) {
    }
}
