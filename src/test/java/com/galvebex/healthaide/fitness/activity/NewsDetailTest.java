/*
 * Checks collecting, sharing and uncollecting news articles. The share SDK's static answerer is
 * replaced by a stub that records each share instead of calling a platform. The first test opens
 * an article from its redirect, collects it and shares it to WeChat. The second test opens an
 * article from the collection list, uncollects it and hands the detail's result back to the list.
 * It then checks that the list has changed.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.fitness.model.ItemNewsCollection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    @After
    public void tearDown() {
        Platform.answerer = null;
    }

    @Test
    public void anArticleIsCollectedAndShared() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-news");
        final List<String> shared = new ArrayList<>();
        // The stub records each share as the platform name and the title parameter, and returns an
        // empty result map.
        Platform.answerer = new Platform.Answerer() {
            @Override
            public HashMap<String, Object> answer(Platform platform, int action, Platform.ShareParams params) {
                shared.add(platform.getName() + " " + params.get("title"));
                return new HashMap<>();
            }
        };
        ActivityNewsDetail.redirectToActivityNews(RuntimeEnvironment.getApplication(), "127.0.0.1/news/101", "", "怎样吃早餐", 101);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/news/101", intent.getStringExtra("newUrl"));
        ActivityNewsDetail detail = Robolectric.buildActivity(ActivityNewsDetail.class, intent).setup().get();
        FitnessSession.settle(500);

        // The first tap on an uncollected article sends type "1" with post id 101.
        detail.findViewById(R.id.iv_title_collect).performClick();
        FitnessSession.settle(500);
        BackendServer.Request collect = backend.lastRequest("users/collects");
        assertEquals("101", collect.fields.get("postId"));
        assertEquals("1", collect.fields.get("type"));
        assertEquals("已经加入收藏", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.iv_title_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // The WeChat row of the share dialog shares a title built around the article name.
        share.findViewById(R.id.lay_share_weixin).performClick();
        FitnessSession.settle(200);
        // The list's toString wraps the single recorded share in brackets.
        assertEquals("[Wechat 发现好文章！《怎样吃早餐》]", shared.toString());
    }

    @Test
    public void anArticleUncollectedInItsDetailLeavesTheCollection() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-collection");
        ActivityNewsCollection collection = Robolectric.buildActivity(ActivityNewsCollection.class).setup().get();
        FitnessSession.settle(1500);
        ListView list = (ListView) collection.findViewById(R.id.lv_news_collect);
        // ListView positions count header views too, so the header count is the position of the
        // first article.
        int first = list.getHeaderViewsCount();
        // A null view is passed; only the position is used here.
        list.performItemClick(null, first, 0);
        Intent open = shadowOf(collection).getNextStartedActivity();
        assertEquals(ActivityNewsDetail.class.getName(), open.getComponent().getClassName());

        ActivityNewsDetail detail = Robolectric.buildActivity(ActivityNewsDetail.class, open).setup().get();
        FitnessSession.settle(500);
        detail.findViewById(R.id.iv_title_collect).performClick();
        FitnessSession.settle(500);
        // Tapping collect on an article that is already collected sends type "0", the reverse of
        // the first test.
        assertEquals("0", backend.lastRequest("users/collects").fields.get("type"));
        assertEquals("已经取消收藏", ShadowToast.getTextOfLatestToast());
        detail.finish();
        // Finishing leaves RESULT_OK, which is passed back to the collection as the answer to the
        // intent it started.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(collection).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        // After that result the first row holds the scenario's next article, so the uncollected
        // article has left the list.
        assertEquals("蛋白粉", ((ItemNewsCollection) list.getItemAtPosition(first)).title);
    }
}
