/*
 * Builds a two-page expression picker: 35 strings are split into two grids held by a ViewPager,
 * and the two indicator images follow the selected page. Grid taps go to the listener set through
 * setEmojiconMenuListener. The last cell of each page is treated as a delete key.
 */
package com.galvebex.healthaide.chat.widget.emojicon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.adapter.AdapterChatExpression;
import com.galvebex.healthaide.chat.adapter.AdapterChatExpressionPager;
import com.galvebex.healthaide.chat.utils.EaseExpressionUtil;
import com.galvebex.healthaide.widget.MeasuredGridView;

import java.util.ArrayList;
import java.util.List;

public class EaseEmojMenu extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * May be null; taps are dropped until setEmojiconMenuListener supplies a listener.
     */
    protected EaseEmojiconMenuListener mListener;
    private ViewPager pagerView;
    private ImageView indicator1;
    private ImageView indicator2;

    public EaseEmojMenu(Context context) {
        super(context);
        init(context);
    }

    public EaseEmojMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseEmojMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ease_widget_emojicon, this);
        pagerView = (ViewPager) findViewById(R.id.vp_emoj);
        indicator1 = (ImageView) findViewById(R.id.indicator_emoj_1);
        indicator2 = (ImageView) findViewById(R.id.indicator_emoj_2);
        // Registers this view so onPageSelected can swap the indicator images.
        pagerView.addOnPageChangeListener(this);

        List<View> pagerViewLis = new ArrayList<>();
        // The argument picks which slice of the expression list a page shows; only 1 and 2 produce
        // cells.
        View gridOne = getGridChildView(1);
        View gridTwo = getGridChildView(2);
        pagerViewLis.add(gridOne);
        pagerViewLis.add(gridTwo);
        pagerView.setAdapter(new AdapterChatExpressionPager(pagerViewLis));
    }

    private View getGridChildView(int i) {
        View view = View.inflate(getContext(), R.layout.view_chat_expression_gridview, null);
        MeasuredGridView gv = (MeasuredGridView) view.findViewById(R.id.gridview);
        // Always builds the full list of 35 strings. Page 1 takes indexes 0 to 19 and page 2 takes
        // 20 to 34, so page 1 has 20 cells and page 2 has 15.
        List<String> list = getExpressionString(35);
        final List<String> subList = new ArrayList<>();
        if (1 == i) {
            subList.addAll(list.subList(0, 20));
        } else if (2 == i) {
            subList.addAll(list.subList(20, list.size()));
        }
        final AdapterChatExpression gridAdapter = new AdapterChatExpression(getContext(), 1, subList);
        gv.setAdapter(gridAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell of each page acts as delete. On page 1, positions 0 to 18 send
                // their string and position 19 calls onDeleteImageClicked.
                if (position < gridAdapter.getCount() - 1) {
                    if (null != mListener) {
                        mListener.onExpressionClicked(gridAdapter.getItem(position));
                    }
                } else {
                    if (null != mListener) {
                        mListener.onDeleteImageClicked();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Builds one entry per index from 0 to size minus 1 through EaseExpressionUtil.getItemString;
     * a size of 0 gives an empty list.
     */
    public List<String> getExpressionString(int size) {
        List<String> list = new ArrayList<>();
        for (int x = 0; x < size; x++) {
            String filename = EaseExpressionUtil.getItemString(x);
            list.add(filename);
        }
        return list;
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only pages 0 and 1 exist, so swapping the two indicator images marks the selected page.
        if (position == 0) {
            indicator1.setImageResource(R.drawable.ic_banner_indicator_selected);
            indicator2.setImageResource(R.drawable.ic_banner_indicator_normal);
        } else if (position == 1) {
            indicator1.setImageResource(R.drawable.ic_banner_indicator_normal);
            indicator2.setImageResource(R.drawable.ic_banner_indicator_selected);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public interface EaseEmojiconMenuListener {

        void onExpressionClicked(String emojicon);

        void onDeleteImageClicked();

    }
}
