/*
 * Shows discovery entries as a two-column RecyclerView grid of cover images, optionally followed
 * by one footer view, and opens a different screen for each entry type when its cover is tapped.
 * Every cover shares one click listener. The bound position is stored on the image view under a
 * resource-id tag key, so the listener can find the item in mItems. The footer appears only while
 * mIsShowFooter is set, and the view it shows must be supplied through setFooter beforehand.
 */
package com.galvebex.healthaide.behave.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.activity.ActivityBehaveDetail;
import com.galvebex.healthaide.behave.activity.ActivityDiscoverActivitys;
import com.galvebex.healthaide.behave.activity.ActivityDiscoverQuestion;
import com.galvebex.healthaide.behave.model.ItemDiscovery;
import com.galvebex.healthaide.behave.model.ItemSpecialBarList;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.club.activity.ActivityStore;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.activity.ActivityNewsImageMode;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;
import com.galvebex.healthaide.mall.entity.ItemStore;
import com.galvebex.healthaide.mine.activity.ActivityActionFilter;
import com.galvebex.healthaide.mine.activity.ActivityMakePlanList;
import com.galvebex.healthaide.mine.activity.ActivitySystemPlan;

import java.util.ArrayList;
import java.util.List;

public class AdapterDiscoveryGrid extends RecyclerView.Adapter<AdapterDiscoveryGrid.ViewHolder> {
    private List<ItemDiscovery> mItems;
    private Context mContext;
    private static final int ITEM_VIEW_TYPE_FOOTER = 1;
    private static final int ITEM_VIEW_TYPE_ITEM = 0;
    /**
     * View.setTag with a key requires an application resource id, so an id resource serves as the
     * key.
     */
    private final int TAG_IMAGE_POSITION = R.id.id_view_position_tag;
    private boolean mIsShowFooter;
    private View mFooterView;
    /**
     * One instance serves every cover; it knows which item was tapped only from the position tag.
     */
    private OnItemClickListener mOnItemClick;

    public AdapterDiscoveryGrid(Context context) {
        mContext = context;
        mOnItemClick = new OnItemClickListener();
        mItems = new ArrayList<>();
    }

    @Override
    public AdapterDiscoveryGrid.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns the view given to setFooter, so setFooter must be called before the footer is
        // shown.
        if (viewType == ITEM_VIEW_TYPE_FOOTER) return new ViewHolder(mFooterView, viewType);
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_discovery, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(AdapterDiscoveryGrid.ViewHolder holder, int position) {
        // The footer holder has no ivDiscovery, so binding stops here.
        if (getItemViewType(position) == ITEM_VIEW_TYPE_FOOTER) return;
        ItemDiscovery itemDiscovery = mItems.get(position);

        // Rebinding a recycled holder overwrites this tag, so a tap reads the position it was last
        // bound to.
        holder.ivDiscovery.setTag(TAG_IMAGE_POSITION, position);
        holder.ivDiscovery.setOnClickListener(mOnItemClick);
        ImageUtils.loadImage(mContext, itemDiscovery.cover, holder.ivDiscovery, R.drawable.default_pic,
                true, null);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivDiscovery.getLayoutParams();
        // Two columns share the screen width less 24 dp, and the height is two thirds of the
        // width. If dip2px returns 72 on a 1080 px screen, the width is (1080 - 72) / 2 = 504 px
        // and the height is 336 px.
        params.width = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 24)) / 2;
        params.height = params.width * 2 / 3;
        holder.ivDiscovery.setLayoutParams(params);
    }

    @Override
    public int getItemViewType(int position) {
        // the footer occupies the last position
        if (mIsShowFooter && position == getItemCount() - 1) {
            return ITEM_VIEW_TYPE_FOOTER;
        }
        return ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The footer adds one position after the items, so 6 items with the footer shown give
        // positions 0 to 6, with the footer at 6.
        return mIsShowFooter ? mItems.size() + 1 : mItems.size();
    }

    public void setShowFooter(boolean isShow) {
        // Refreshes at once so the footer slot appears or disappears.
        mIsShowFooter = isShow;
        notifyDataSetChanged();
    }

    public void setFooter(View view) {
        mFooterView = view;
    }

    /**
     * Replaces the contents. The adapter owns its list, so the passed list is only read.
     */
    public void notifyDataSetChanged(List<ItemDiscovery> list) {
        mItems.clear();
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a page. The list must not be null, because addAll throws NullPointerException on
     * null.
     */
    public void notifyDataSetChangedLoadMore(List<ItemDiscovery> list) {
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivDiscovery;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == ITEM_VIEW_TYPE_ITEM) {
                ivDiscovery = (ImageView) itemView.findViewById(R.id.iv_item_discovery);
            }
        }
    }

    private class OnItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer stored at bind time.
            int position = (int) v.getTag(TAG_IMAGE_POSITION);
            ItemDiscovery itemDiscovery = mItems.get(position);
            // Types 2, 5 and 7, and type 3 with hasSpecialBar 0, parse linkTo with
            // Integer.parseInt, so for them it must be a decimal integer string or a
            // NumberFormatException is thrown. Types outside 0 to 10 do nothing.
            switch (itemDiscovery.type) {
                case 0:
                    ActivityDiscoverActivitys.redirectToDiscoverActivitys(mContext);
                    break;
                case 1:
                    ActivityDiscoverQuestion.redirectToDiscoverQuestion(mContext);
                    break;
                case 2:
                    ActivityBehaveDetail.redirectToActivity(mContext, Integer.parseInt(itemDiscovery.linkTo));
                    break;
                case 3:
                    // With hasSpecialBar 0, one entry is built from the item's own fields and
                    // set as the only entry of its specialBarList before opening. With 1, the item opens as is.
                    // Other values do nothing.
                    if (itemDiscovery.hasSpecialBar == 0) {
                        ItemSpecialBarList specialBarList = new ItemSpecialBarList();
                        specialBarList.id = Integer.parseInt(itemDiscovery.linkTo);
                        specialBarList.title = itemDiscovery.title;
                        specialBarList.appearMode = itemDiscovery.appearMode;
                        specialBarList.isText = itemDiscovery.isText;
                        itemDiscovery.specialBarList.clear();
                        itemDiscovery.specialBarList.add(specialBarList);
                        ActivityNewsImageMode.redirectToActivity(mContext, itemDiscovery);
                    } else if (itemDiscovery.hasSpecialBar == 1) {
                        ActivityNewsImageMode.redirectToActivity(mContext, itemDiscovery);
                    }
                    break;
                case 4:
                    ActivityWeb.redirectToActivityWithShareImage(mContext, itemDiscovery.linkTo, itemDiscovery.title,
                            itemDiscovery.cover);
                    break;
                case 5:
                    // Casts the context, so type 5 needs an Activity context.
                    ActivityCircleTopicList.redirectToActivityInterestCircle((Activity) mContext, itemDiscovery.title,
                            Integer.parseInt(itemDiscovery.linkTo), false);
                    break;
                case 6:
                    ActivitySystemPlan.redirectToActivity(mContext);
                    break;
                case 7:
                    ActivityWeb.redirectToActivityPlan(mContext, itemDiscovery.url, itemDiscovery.title, Integer.parseInt
                            (itemDiscovery.linkTo), null, false);
                    break;
                case 8:
                    // A club id of 0 opens the store screen with linkTo and the title. Any other
                    // club id opens the mall home for a store built from storeId and storeName.
                    if (SPUtils.getInstance().getCurrentClubId() == 0){
                        ActivityStore.redirectToActivity(mContext, itemDiscovery.linkTo, itemDiscovery.title);
                    } else {
                        Log.e("ZYN", itemDiscovery.storeId + "----"+itemDiscovery.storeName);
                        ItemStore itemStore = new ItemStore();
                        itemStore.id = itemDiscovery.storeId;
                        itemStore.name = itemDiscovery.storeName;
                        ActivityMallHome.redirectToActivity(mContext, itemStore);
                    }
                    break;

                case 9:
                    ActivityMakePlanList.redirectToActivity(mContext);
                    break;
                case 10:
                    ActivityActionFilter.redirectToActivity(mContext);
                    break;
            }
        }
    }

}
