/*
 * Backs a ListView of activities, each row showing a title, content text and up to four square
 * thumbnails. getView loads thumbnails from the cache with a placeholder and records, per list
 * position, the url and view pairs. loadImages then requests those urls over the network for the
 * rows the ListView shows. Every refresh, including both list-changing methods, goes through the
 * overridden notifyDataSetChanged, which also calls the load-images listener.
 */
package com.galvebex.healthaide.behave.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.model.EntityActivity;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

public class AdapterActivitys extends BaseAdapter {
    private Activity mActivity;
    public List<EntityActivity> mList;
    private RequestQueue mQueue;
    /**
     * Maps a list position to that row's url-and-view pairs; the entry for a position is rebuilt
     * each time getView runs for it.
     */
    private SparseArray<List<ItemLoadImage>> mLoadImages;
    private ListView mListView;
    private ItemLoadImage.OnLoadImagesListener mLoadImagesListener;

    public AdapterActivitys(Activity activity, RequestQueue queue, List<EntityActivity> list, ListView listView,
                            ItemLoadImage.OnLoadImagesListener loadImagesListener) {
        mQueue = queue;
        mList = list;
        mActivity = activity;
        mListView = listView;
        mLoadImagesListener = loadImagesListener;
        mLoadImages = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public EntityActivity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and cached in its tag, so a recycled
        // convertView reuses them.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.behave_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.images = new ImageView[4];
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_behave_item_title);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_behave_item_conent);
            viewHolder.line = convertView.findViewById(R.id.bottom_line);
            viewHolder.images[0] = (ImageView) convertView.findViewById(R.id.img_behave_item_one);
            viewHolder.images[1] = (ImageView) convertView.findViewById(R.id.img_behave_item_two);
            viewHolder.images[2] = (ImageView) convertView.findViewById(R.id.img_behave_item_three);
            viewHolder.images[3] = (ImageView) convertView.findViewById(R.id.img_behave_item_four);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String title = getItem(position).title;
        viewHolder.tvTitle.setText(title);

        String content = getItem(position).content;
        viewHolder.tvContent.setText(content);
        // The row has four image slots, so this list must hold at most four urls.
        List<String> urls = getItem(position).fourImages;
        // Clears the entry first, so a row whose item now has no urls keeps no entry from an
        // earlier bind at this position.
        mLoadImages.remove(position);
        // Each slot from the url count up to index 3 is passed a null url with placeholder 0. With
        // two urls, slots 2 and 3 get this call; with none, all four do.
        for (int i = urls == null ? 0 : urls.size(); i < viewHolder.images.length; i++) {
            VolleyUtils.loadImageFromCache(null, viewHolder.images[i], 0);
        }
        if (urls != null && urls.size() > 0) {
            // Four equal thumbnails share the screen width less 29 dp. On a 1080 px screen where
            // dip2px returns 87, each is (1080 - 87) / 4 = 248 px square.
            int wh = (ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 29)) / 4;
            List<ItemLoadImage> loadImages = new ArrayList<>();
            for (int i = 0; i < urls.size(); i++) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.images[i].getLayoutParams();
                params.height = wh;
                params.width = wh;
                viewHolder.images[i].setLayoutParams(params);
                loadImages.add(new ItemLoadImage(urls.get(i), viewHolder.images[i]));
                VolleyUtils.loadImageFromCache(urls.get(i), viewHolder.images[i], R.drawable.default_pic);
            }
            mLoadImages.append(position, loadImages);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        ImageView[] images;
        View line;
    }

    public void loadImages() {
        // Starts one below the first visible position; positions with no recorded entry, including
        // -1, return null and are skipped.
        int first = mListView.getFirstVisiblePosition() - 1;
        int last = mListView.getLastVisiblePosition();

        for (int i = first; i <= last; i++) {
            List<ItemLoadImage> itemLoadImages = mLoadImages.get(i);
            if (itemLoadImages != null) {
                for (int j = 0; j < itemLoadImages.size(); j++) {
                    VolleyUtils.loadImage(mQueue, itemLoadImages.get(j).url, itemLoadImages.get(j).iv, 0);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after every refresh so the caller can start loading the visible images.
        mLoadImagesListener.onLoadImage();
    }

    public void notifyDataSetChanged(List<EntityActivity> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void notifyDataSetchangedMore(List<EntityActivity> list) {
        // A null list adds nothing but still refreshes the view and calls the listener.
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }
}
