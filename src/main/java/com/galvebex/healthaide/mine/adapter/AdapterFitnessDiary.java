/*
 * Lists fitness diary entries, each row showing date, time, optional text, up to three type
 * markers and up to three images. getView inflates a row only once and then reuses its ViewHolder.
 * Because rows are reused, each branch resets the visibility and sizes a recycled row may carry
 * over. Image views are tagged with "positionXindex" strings, which the shared click listener
 * parses to open ActivityImageViewer on that entry's images. The list is replaced or extended
 * through the two notify methods, and the view last bound at position 0 is kept for getSecondView.
 */
package com.galvebex.healthaide.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityImageViewer;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.model.FitnessDiaryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 健身日记列表适配器
 */
public class AdapterFitnessDiary extends BaseAdapter {

    private Context mContext;
    private RequestQueue mQueue;
    private List<FitnessDiaryEntity> mItems;
    private View.OnClickListener mOnImageClickListener;

    /**
     * The row view most recently bound at position 0, returned by getSecondView.
     */
    private View mSecondView;

    public AdapterFitnessDiary(Context context, RequestQueue queue) {
        mContext = context;
        mQueue = queue;
        mItems = new ArrayList<>();
        mOnImageClickListener = new OnImageClickListener();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FitnessDiaryEntity getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when the list has none to recycle. The holder stored in the
        // view's tag saves the findViewById lookups on reuse.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.mine_fitnessdiary_listivew_item, null);
            holder = new ViewHolder();
            //本条信息时间
            holder.tv_current_time = (TextView) view.findViewById(R.id.tvtimer);
            //本条信息内容
            holder.tv_content = (TextView) view.findViewById(R.id.tv_one_infortion);
            //本条时间时分时间
            holder.tv_time = (TextView) view.findViewById(R.id.time_one);
            //动态信息标记
            holder.image_title1 = (ImageView) view.findViewById(R.id.mine_fitnessdiaryimageView0);
            holder.image_title2 = (ImageView) view.findViewById(R.id.mine_fitnessdiary_imageView1);
            holder.image_title3 = (ImageView) view.findViewById(R.id.mine_fitnessdiary_imageView2);
            holder.imageLayout = (GridLayout) view.findViewById(R.id.mine_fitnessdiary_listivew_images_layout);
            // Three slots cap how many images a row can show.
            holder.imageviews = new ImageView[3];
            holder.imageviews[0] = (ImageView) view.findViewById(R.id.behave_detail_list_imageView0);
            holder.imageviews[1] = (ImageView) view.findViewById(R.id.behave_detail_list_imageView1);
            holder.imageviews[2] = (ImageView) view.findViewById(R.id.behave_detail_list_imageView2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FitnessDiaryEntity item = getItem(position);
        holder.tv_current_time.setText(item.publishTime_new);//本条数据发布的时间显示xx月/xx日
        holder.tv_time.setText(item.time_hours);//本条数据发布的时间显示xx时xx分
        // Empty or null content hides the text view, and the VISIBLE branch restores it on rows
        // reused from such an entry.
        if (TextUtils.isEmpty(item.content)) {
            holder.tv_content.setVisibility(View.GONE);
        } else {
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_content.setText(item.content);
        }
        // Since views are recycled, this keeps whichever view last showed the first entry.
        if (position == 0) {
            mSecondView = view;
        }

        // A null or empty type list hides all three markers. Otherwise getPicStateNumber always
        // receives at least one entry.
        if (item.type_new == null || item.type_new.size() == 0) {
            holder.image_title1.setVisibility(View.GONE);
            holder.image_title2.setVisibility(View.GONE);
            holder.image_title3.setVisibility(View.GONE);
        } else {
            //打卡、活动、健身圈标识
            getPicStateNumber(holder, item.type_new);
        }

        //图片信息
        ArrayList<String> imgIds = (ArrayList<String>) item.images_new;

        holder.imageLayout.setVisibility(View.GONE);
        if (imgIds != null && imgIds.size() > 0) {
            holder.imageLayout.setVisibility(View.VISIBLE);

            // A single image is drawn large, as a square 52% of the screen width: 561 px on a 1080
            // px screen. The other two views are hidden.
            if (imgIds.size() == 1) {
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) holder.imageviews[0].getLayoutParams();
                layoutParams.width = (int) (ScreenUtils.getScreenWidth(mContext) * 0.52);
                layoutParams.height = layoutParams.width;
                holder.imageviews[0].setLayoutParams(layoutParams);
                holder.imageviews[1].setVisibility(View.GONE);
                holder.imageviews[2].setVisibility(View.GONE);
            } else {
                for (int i = 0; i < imgIds.size(); i++) {
                    if (i < holder.imageviews.length) {
                        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) holder.imageviews[i].getLayoutParams();
                        // Several images share a row, each a square of (screen width - 58dp) / 3.
                        // If 58dp is 174 px on a 1080 px screen, that gives (1080 - 174) / 3 = 302
                        // px. This also shrinks view 0 back after a recycled single-image row
                        // enlarged it.
                        layoutParams.width = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 58)) / 3;
                        layoutParams.height = layoutParams.width;
                        holder.imageviews[i].setLayoutParams(layoutParams);
                    }
                }
                // 隐藏复用条目中多余的图片
                for (int i = imgIds.size(); i < holder.imageviews.length; i++) {
                    holder.imageviews[i].setVisibility(View.GONE);
                }
            }

            // Only the first three images are shown. Each shown view gets a tag such as "2X1"
            // (entry 2, image 1) for the click listener.
            for (int i = 0; i < imgIds.size(); i++) {
                if (i < holder.imageviews.length) {
                    holder.imageviews[i].setVisibility(View.VISIBLE);
                    VolleyUtils.loadImage(mQueue, imgIds.get(i), holder.imageviews[i], R.drawable.default_pic360);
                    holder.imageviews[i].setTag(position + "X" + i);
                    holder.imageviews[i].setOnClickListener(mOnImageClickListener);
                }
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 得到打卡活动圈信息
     */
    private void getPicStateNumber(ViewHolder holder, List<String> list) {
        // Up to three entries set markers; unused markers are hidden and further entries ignored.
        if (list.size() == 1) {
            showTag(list.get(0),holder.image_title1);
            holder.image_title1.setVisibility(View.VISIBLE);
            holder.image_title2.setVisibility(View.GONE);
            holder.image_title3.setVisibility(View.GONE);
        } else if (list.size() == 2) {
            showTag(list.get(0),holder.image_title1);
            showTag(list.get(1),holder.image_title2);
            holder.image_title1.setVisibility(View.VISIBLE);
            holder.image_title2.setVisibility(View.VISIBLE);
            holder.image_title3.setVisibility(View.GONE);
        } else {
            // Lists of three or more entries land here, since the earlier branches cover one and
            // two.
            showTag(list.get(0),holder.image_title1);
            showTag(list.get(1),holder.image_title2);
            showTag(list.get(2),holder.image_title3);
            holder.image_title1.setVisibility(View.VISIBLE);
            holder.image_title2.setVisibility(View.VISIBLE);
            holder.image_title3.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Maps a marker label to its icon. Any other label leaves the view's current image in place,
     * which on a recycled row is the previous entry's icon.
     */
    private void showTag( String title,ImageView imageView){
        if("打卡".equals(title)){
            imageView.setImageResource(R.drawable.ic_dairy_item_check);
        }else if("活动".equals(title)){
            imageView.setImageResource(R.drawable.ic_dairy_item_activity);
        }else if("健身圈".equals(title)){
            imageView.setImageResource(R.drawable.ic_dairy_item_fitness_circle);
        }
    }
    /**
     * Replaces all entries, and null simply clears the list.
     */
    public void notifySetChanged(List<FitnessDiaryEntity> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Appends a page of entries. Null or empty input only redraws.
     */
    public void notifyChangeMoreData(List<FitnessDiaryEntity> items) {
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
        }

        super.notifyDataSetChanged();
    }

    public View getSecondView() {
        return mSecondView;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_current_time;
        TextView tv_content;
        TextView tv_time;
        ImageView image_title1, image_title2, image_title3; //动态标记
        GridLayout imageLayout;
        ImageView[] imageviews;
    }

    private class OnImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String value = (String) v.getTag();
            // Splits the tag written in getView: "4X1" gives entry 4 and image 1.
            int position = Integer.parseInt(value.split("X")[0]);
            int index = Integer.parseInt(value.split("X")[1]);

            Intent intent = new Intent(mContext, ActivityImageViewer.class);
            // NEW_TASK lets the viewer start even when mContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The viewer receives the entry's whole image list along with the index of the tapped
            // image to open on.
            intent.putExtra("showIndex", index);
            intent.putExtra("images", (ArrayList<String>) getItem(position).images_new);
            mContext.startActivity(intent);
        }
    }
}
