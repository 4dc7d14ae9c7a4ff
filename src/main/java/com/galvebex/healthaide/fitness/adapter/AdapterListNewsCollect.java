/*
 * Backs a list of saved health-news entries, where each row is drawn either as an article or as a
 * product card. Rows reuse their inflated views through Holder. The form is chosen by whether
 * nowBuyUrl is empty: articles show their category, and products show a price and an optional
 * struck-through original price. Callers replace the data with notifyDataSetChanged(List) or
 * append a page with notifyDataSetChangedMore, and both redraw the list. mSecondView keeps
 * whichever row view was last bound at position 0.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemNewsCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康资讯收藏列表适配器
 */

public class AdapterListNewsCollect extends BaseAdapter {

	private Context  mContext;
	private RequestQueue mQueue;
	public List<ItemNewsCollection> mItems;

	/**
	 * Set in getView each time position 0 is bound. Row views are recycled, so this view may later
	 * be rebound to a different item.
	 */
	private View mSecondView;

	public AdapterListNewsCollect(Context context, RequestQueue queue) {
		mContext = context;
		mQueue = queue;
		mItems = new ArrayList<ItemNewsCollection>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ItemNewsCollection getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are cleared or reloaded and do not
		// follow an entry.
		return position;
	}
	public View getSecondView(){
		return mSecondView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		View view;
		if(convertView==null){
			holder = new Holder();
			view = View.inflate(mContext, R.layout.item_list_news, null);
			holder.ivNews = (ImageView) view.findViewById(R.id.iv_news_item);
			holder.tvNewsTitle = (TextView) view.findViewById(R.id.tv_news_item_title);
			holder.tvNewsCategory = (TextView) view.findViewById(R.id.tv_news_item_category);
			holder.layProduct = view.findViewById(R.id.lay_news_item_product);
			holder.tvPrice = (TextView) view.findViewById(R.id.tv_news_item_price);
			holder.tvOriginalPrice = (TextView) view.findViewById(R.id.tv_news_item_original_price);
			holder.line = view.findViewById(R.id.view_line);
			// The holder is stored as the tag so that recycled rows skip the findViewById lookups.
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (Holder) view.getTag();
		}
		// Reset on every bind, so the separator stays hidden even in a recycled row.
		holder.line.setVisibility(View.GONE);
		final ItemNewsCollection item = mItems.get(position);

		if(position == 0){
			mSecondView = view;
		}
		// A null or empty nowBuyUrl selects the article form. Both branches load the cover with
		// the same placeholder and set the title.
		if(TextUtils.isEmpty(item.nowBuyUrl)){
			VolleyUtils.loadImage(mQueue, item.cover, holder.ivNews, R.drawable.default_pic360);
			holder.tvNewsTitle.setText(item.title);
			holder.tvNewsCategory.setText(item.categoryName);
			holder.tvNewsCategory.setVisibility(View.VISIBLE);
			holder.layProduct.setVisibility(View.GONE);
		}else{
			VolleyUtils.loadImage(mQueue, item.cover, holder.ivNews, R.drawable.default_pic360);
			holder.tvNewsTitle.setText(item.title);
			holder.tvPrice.setText(String.format("￥%s", item.price));
			// A missing, non-numeric, zero or negative originalPrice hides it with INVISIBLE, so it
			// still takes up space.
			if(AdapterNewsListMode.hasNoOriginalPrice(item.originalPrice)){
				holder.tvOriginalPrice.setVisibility(View.INVISIBLE);
			}else{
				holder.tvOriginalPrice.setVisibility(View.VISIBLE);

				// setFlags replaces the paint's whole flag set with strike-through plus
				// anti-aliasing. The flag stays on this recycled TextView, which is harmless
				// because the view is only visible in this branch.
				holder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.tvOriginalPrice.setText(String.format("￥%s", item.originalPrice));
			}
			// Category and product visibility is set in both branches, so a recycled row never
			// keeps the other form's layout.
			holder.tvNewsCategory.setVisibility(View.GONE);
			holder.layProduct.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Replaces the contents of the existing list rather than the list object. data must not be
	 * null, because addAll rejects null.
	 */
	public void notifyDataSetChanged(List<ItemNewsCollection> data) {
		mItems.clear();
		mItems.addAll(data);
		super.notifyDataSetChanged();
	}

	/**
	 * Appends without clearing, for loading the next page. Positions of earlier rows stay the
	 * same.
	 */
	public void notifyDataSetChangedMore(List<ItemNewsCollection> data){
		mItems.addAll(data);
		super.notifyDataSetChanged();
	}

	static class Holder{
		ImageView ivNews;
		TextView tvNewsTitle;
		TextView tvNewsCategory;
		View layProduct;
		TextView tvPrice;
		TextView tvOriginalPrice;
		View line;
	}

}
