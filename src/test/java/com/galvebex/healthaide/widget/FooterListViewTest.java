/*
 * Tests FooterListView's paging on a real ListView inside a Robolectric activity. Setup adds one
 * page of 20 rows before the adapter is set, and counts how often onLoadMore is called. It also
 * records each footer tap and, on any tap made while the footer is not loading, puts the footer
 * back to loading. The tests jump to the last row and idle the looper, then check the load count
 * and which footer view is visible.
 */
package com.galvebex.healthaide.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.galvebex.healthaide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FooterListViewTest {

    private static final int PAGE = 20;

    private FooterListView list;
    private ArrayAdapter<String> adapter;
    /**
     * The number of onLoadMore calls so far, which the tests compare after each scroll.
     */
    private int loads;
    private final List<FooterListView.FooterStatus> footerClicks = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new FooterListView(activity);
        // as the screens do: a tap on the footer that is not loading loads again
        list.initVariable(PAGE, 2, new FooterListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }

            @Override
            public void onClickFooter(FooterListView.FooterStatus status) {
                footerClicks.add(status);
                if (status != FooterListView.FooterStatus.LOADING) {
                    list.setFooterLoading();
                }
            }
        }, null);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        // The adapter holds 20 rows before setAdapter, so the list does not start empty.
        addPage();
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the pending layout and posts, so the list is laid out before any test scrolls it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void asksForMoreAtTheEndAndRetriesFromTheErrorFooter() {
        // A one-element array lets the anonymous listener change the count, since a captured local
        // must be effectively final.
        final int[] callerScrolls = {0};
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                callerScrolls[0]++;
            }
        });
        assertEquals(0, loads);

        scrollToEnd();
        assertEquals(1, loads);
        // A scroll listener set by the caller still gets scroll calls, so the list passes scroll
        // events on to it.
        assertTrue(callerScrolls[0] > 0);
        scrollToEnd();
        // Reaching the end again while a load is already running asks for nothing more: the count
        // stays at 1.
        assertEquals(1, loads);

        list.setLoadError();
        View error = list.findViewById(R.id.tv_footer_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        ((View) error.getParent()).performClick();
        assertEquals(Collections.singletonList(FooterListView.FooterStatus.ERROR), footerClicks);
        // The error tap leads to exactly one more load: the count goes from 1 to 2.
        assertEquals(2, loads);

        // the next page came: reaching the end again asks for the one after
        addPage();
        list.setHasMore(true);
        scrollToEnd();
        // A new page plus setHasMore(true) opens paging again, so reaching the new end gives the
        // third load.
        assertEquals(3, loads);
    }

    @Test
    public void noMoreEndsPaging() {
        list.setHasMore(false);
        scrollToEnd();
        // With no more pages, reaching the end never calls onLoadMore.
        assertEquals(0, loads);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_footer_no_more).getVisibility());
    }

    private void addPage() {
        for (int i = 0; i < PAGE; i++) {
            // Labels are numbered from the current count, so the first page is rows 0 to 19 and
            // the next page is rows 20 to 39.
            adapter.add("行 " + adapter.getCount());
        }
    }

    private void scrollToEnd() {
        // Jumps to the last row. The looper must idle afterwards so that the scroll callbacks,
        // which decide about loading, actually run.
        list.setSelection(adapter.getCount() - 1);
        ShadowLooper.idleMainLooper();
    }
}
