/*
 * Inflates the shared title-bar layout into itself and keeps references to its left area, title
 * text and right image, which callers drive through the setters and the getter. The three views
 * are looked up once in the constructor, so the layout must contain those ids.
 */
package com.galvebex.healthaide.club.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;

/**
 * 通用标题栏：左边返回，中间标题，右边一个默认隐藏的图片按钮。
 */
public class PublicTitleView extends RelativeLayout {

    private View layLeft;
    private TextView tvTitle;
    private ImageView ivRight;

    /**
     * Only the XML constructor exists, so the view can be inflated from a layout but not created
     * with new PublicTitleView(context).
     */
    public PublicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_public_title, this);
        layLeft = findViewById(R.id.lay_public_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_public_title);
        ivRight = (ImageView) findViewById(R.id.iv_public_title_right);
    }

    public void setTitleLeftLayoutClick(View.OnClickListener listener) {
        layLeft.setOnClickListener(listener);
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Hands out the right image itself, so callers set its icon, click listener and visibility
     * directly.
     */
    public ImageView getTitleRightImageBtn() {
        return ivRight;
    }
}
