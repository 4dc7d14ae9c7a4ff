/*
 * Lays out post images as a grid of square cells, followed by an add cell while fewer than 9
 * images are shown. Local images load through the shared ImageLoader, and the add cell shows a
 * fixed drawable.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.widget.selectphotos.ImageLoader;

import java.util.List;

public class AdapterPostImagesGridView extends BaseAdapter {

    private Context mContext;
    private List<String> mImages;
    private int mWidth;

    public AdapterPostImagesGridView(Context context, List<String> images) {
        this.mContext = context;
        this.mImages = images;
        // Cell side is the screen width minus 70dp, split four ways. For example, a 1080px screen
        // at density 3 gives 70dp = 210px, so (1080 - 210) / 4 = 217px.
        mWidth = (ScreenUtils.getScreenWidth(context) -
                ScreenUtils.dip2px(context, 70.0F)) / 4;
    }

    @Override
    public int getCount() {
        // 9 最多显示的图片个数
        return mImages.size() < 9 ? mImages.size() + 1 : mImages.size();
    }

    @Override
    public String getItem(int position) {
        // The add cell sits at index mImages.size() and is reported by a fixed marker string
        // instead of a path.
        return position == mImages.size() ? "ic_add_pic" : mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_add_pic, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.img_item_add_pic);

            ViewGroup.LayoutParams lp = holder.iv.getLayoutParams();
            lp.width = mWidth;
            lp.height = mWidth;
            holder.iv.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag holds either the image path or the add marker, so click handling elsewhere can
        // tell cells apart.
        holder.iv.setTag(getItem(position));
        if (position == mImages.size()) {
            holder.iv.setImageResource(R.drawable.ic_add_pic);
        } else {
            // 加载本地图片
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
                    getItem(position), holder.iv);
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv;
    }

    public void notifyDataSetChanged(List<String> images) {
        // Keeps the caller's list itself rather than a copy, so later changes to it appear on the
        // next refresh.
        this.mImages = images;
        notifyDataSetChanged();
    }

}
