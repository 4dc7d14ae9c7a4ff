/*
 * Lists interest circles, each with a logo, name and an enter button that opens the circle's topic
 * list, and hides the divider under the last row. Items arrive only through
 * notifyDataSetChanged(List), which replaces the contents and treats null as empty. Logos load
 * through the shared Volley request queue, with default_pic used while loading.
 */
package com.galvebex.healthaide.club.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemInterestCircle;

import java.util.ArrayList;
import java.util.List;

public class ClubInterestAdapter extends BaseAdapter {
    private List<ItemInterestCircle> mItems;
    private Context mContext;
    private RequestQueue mQueue;

    /**
     * The context must be an Activity, because the enter button casts it to one.
     */
    public ClubInterestAdapter(Context context) {
        mContext = context;
        mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemInterestCircle getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.club_interest_item, null);
            holder.btnEnter = (Button) view.findViewById(R.id.bt_item_go);
            holder.ivIcon = (ImageView) view.findViewById(R.id.img_item_icon);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_item_titie);
            holder.divide = view.findViewById(R.id.view_item_line);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        holder = (ViewHolder) view.getTag();
        final ItemInterestCircle data = getItem(position);
        // The listener is replaced on every bind, so a recycled row opens the circle it now shows,
        // captured in the final data variable.
        holder.btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCircleTopicList.redirectToActivityInterestCircle((Activity) mContext,
                        data.name, data.id, false);
            }
        });
        VolleyUtils.loadImage(mQueue, data.logo, holder.ivIcon, R.drawable.default_pic);
        holder.tvTitle.setText(data.name);
        // Only the last row hides its divider; the others set it visible again because a recycled
        // view may have been the last row before.
        if (position == getCount() - 1) {
            holder.divide.setVisibility(View.GONE);
        } else {
            holder.divide.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private class ViewHolder {
        Button btnEnter;
        ImageView ivIcon;
        TextView tvTitle;
        View divide;
    }

    /**
     * Clears before adding, so passing null leaves the list empty; the base class notify then
     * redraws it.
     */
    public void notifyDataSetChanged(List<ItemInterestCircle> datas) {
        mItems.clear();
        if (datas != null) {
            mItems.addAll(datas);
        }
        super.notifyDataSetChanged();
    }
}
