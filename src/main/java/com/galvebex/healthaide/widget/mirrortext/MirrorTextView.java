/*
 * Draws its text through a vertical gradient shader so the glyphs fade in toward the bottom.
 * MirrorSwitcherTextView uses it for the reflected half of each cell.
 */
package com.galvebex.healthaide.widget.mirrortext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * 实现倒影着色。
 */
public class MirrorTextView extends TextView {

    public MirrorTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient spans the measured height, so it is skipped until that is non-zero. The top
        // half stays fully transparent, then alpha rises to 0x33 at 80% and 0xDD at the bottom.
        // Setting the shader on getPaint() overrides the plain text colour.
        if (getMeasuredHeight() > 0) {
            int color1 = 0x00000000;
            int color2 = 0x00000000;
            int color3 = 0x33FFFFFF;
            int color4 = 0xDDFFFFFF;
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, getMeasuredHeight(),
                    new int[]{color1, color2, color3, color4}, //颜色数组
                    new float[]{0, 0.5f, 0.8f, 1}, //每个颜色的位置
                    Shader.TileMode.CLAMP);
            TextPaint paint = getPaint();
            paint.setShader(linearGradient);
        }
        super.onDraw(canvas);
    }

}
