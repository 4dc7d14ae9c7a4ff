/*
 * Shows a list of image URLs as swipeable pages in a full-screen pager, starting at a requested
 * index and showing a "current/total" counter. Callers start it through the static redirect
 * methods, which pack the list and start index into the intent. onCreate reads them back, attaches
 * the pager adapter and jumps to the start page, and the page-change callback keeps the counter in
 * step. A fade-in is applied on open and a fade-out on finish.
 */
package com.galvebex.healthaide.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.adapter.AdapterPagerImageViewer;
import com.galvebex.healthaide.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ActivityImageViewer extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static final String INTENT_IMAGE_URLS = "images";

    public static final String INTENT_FIRST_INDEX = "showIndex";

    public static final String PREFIX_URI = "uri:";

    /**
     * Copies the list into an ArrayList so it can travel as a Serializable extra; the NEW_TASK
     * flag lets a non-activity context start this screen.
     */
    public static void redirectToActivity(Context context, List<String> urls, int index) {
        Intent intent = new Intent(context, ActivityImageViewer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_IMAGE_URLS, new ArrayList<String>(urls));
        intent.putExtra(INTENT_FIRST_INDEX, index);
        context.startActivity(intent);
    }

    /**
     * Wraps a single URL in a one-element list and opens it at index 0.
     */
    public static void redirectToActivity(Context context, String imageUrl) {
        List<String> urls = new ArrayList<>();
        urls.add(imageUrl);
        redirectToActivity(context, urls, 0);
    }

    private List<String> mUrls;

    private HackyViewPager mViewPager;
    private TextView tvIndex;
    private int mFirstIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        overridePendingTransition(android.R.anim.fade_in, 0);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mUrls = (ArrayList<String>) getIntent().getSerializableExtra(INTENT_IMAGE_URLS);
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }

        // The requested index is wrapped by the list size, so index 5 with 3 images opens the
        // third page (5 % 3 = 2); an empty list forces 0 so the modulo never divides by zero.
        mFirstIndex = mUrls.size() != 0 ? getIntent().getIntExtra(INTENT_FIRST_INDEX, 0) % mUrls.size() : 0;
    }

    private void initView() {
        mViewPager = (HackyViewPager) findViewById(R.id.vp_image_viewer);
        tvIndex = (TextView) findViewById(R.id.tv_image_viewer_index);
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    private void bindData() {
        mViewPager.setAdapter(new AdapterPagerImageViewer(this, mUrls));
        mViewPager.setCurrentItem(mFirstIndex);
        // The counter is one-based: start index 2 of 3 images shows "3/3".
        tvIndex.setText(String.format("%d/%d", mFirstIndex + 1, mUrls.size()));
        // With one image or none there is nothing to count, so the counter is hidden.
        if (mUrls.size() <= 1) {
            tvIndex.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the one-based counter in step as the user swipes.
        tvIndex.setText(String.format("%d/%d", position + 1, mUrls.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void finish() {
        super.finish();
        // Pairs the fade-out exit with the fade-in set in onCreate.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
