/*
 * List adapter for club news that copies the caller's items into its own list and binds each row
 * through a cached ViewHolder. It can replace the whole list or append a further page. Rows show
 * the cover, title, abstract and publish date in yyyy-MM-dd form.
 */
package com.galvebex.healthaide.club.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemClubDynamic;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部动态列表：封面、标题、摘要、发布日期。
 */
public class AdapterClubDynamic extends BaseAdapter {

    private Activity mActivity;

    /**
     * A copy of the lists handed in, so the caller can reuse its own list.
     */
    public List<ItemClubDynamic> mList = new ArrayList<ItemClubDynamic>();

    /**
     * Copies the elements, so adding or removing items in the caller's list later does not change
     * the rows; a null list throws here.
     */
    public AdapterClubDynamic(Activity activity, List<ItemClubDynamic> list) {
        this.mActivity = activity;
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ItemClubDynamic getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // stored in its tag and skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.item_club_dynamic, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_club_dynamic_cover);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_club_dynamic_title);
            holder.tvAbstract = (TextView) convertView.findViewById(R.id.tv_club_dynamic_abstract);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_club_dynamic_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemClubDynamic item = getItem(position);
        // Every bind sets all four views, so a recycled row shows none of its previous item's
        // values.
        ImageUtils.loadImage(mActivity, item.cover, holder.ivCover, R.drawable.default_pic, true, null);
        holder.tvTitle.setText(item.title);
        holder.tvAbstract.setText(item.abstrac);
        // Formatted with the app's DateUtils using the pattern yyyy-MM-dd: year, month and day,
        // with no time.
        holder.tvTime.setText(DateUtils.getStringByFormat(item.publishTime, "yyyy-MM-dd"));
        return convertView;
    }

    /**
     * Clears before adding, so this replaces the data, unlike notifyDataSetChangedMore which
     * appends.
     */
    public void notifyDataSetChanged(List<ItemClubDynamic> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends in the given order after the existing items with no duplicate check, e.g. 10 items
     * plus a page of 10 gives 20 rows.
     */
    public void notifyDataSetChangedMore(List<ItemClubDynamic> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvAbstract;
        TextView tvTime;
    }
}
