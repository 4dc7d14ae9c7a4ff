/*
 * Lets the user pick fitness tags from a server-provided list and save the choice to their
 * profile. On create it copies the current user's tags into a working selection. It then draws the
 * tag list twice: first from a local cache, then from the server. Each result replaces mItems and
 * rebuilds the flow layout. Tapping a tag toggles it in mCheckedItems. Save posts the selected ids
 * and, on success, stores them in the user profile and closes the page.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.mine.model.ItemProfile;
import com.galvebex.healthaide.mine.model.ItemTag;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.flowlayout.TagLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健身标签编辑页面
 */
public class ActivityTagsEdit extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private RequestQueue mQueue;
    private TextView tvSave;
    private FlowLayout layTags;
    private List<ItemTag> mItems;           // 列表数据
    /**
     * Working selection edited by taps; the stored profile only changes when a save succeeds.
     */
    private List<ItemTag> mCheckedItems;    // 被选中的数据
    private OnTagsClickListener mOnTagClick;
    private Dialog dialogWait;

    private ItemProfile mUser;

    /**
     * The NEW_TASK flag lets callers start this page from a non-Activity context, such as an
     * application context.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityTagsEdit.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags_edit);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();

        mOnTagClick = new OnTagsClickListener();
        mItems = new ArrayList<>();

        mUser = SPUtils.getInstance().getCurrentUserCompleted();
        // Copying into a new ArrayList keeps toggles from altering mUser.tags until the save
        // succeeds and assigns this list back.
        mCheckedItems = new ArrayList<>(mUser.tags);
    }

    private void initView() {
        tvSave = (TextView) findViewById(R.id.tv_tags_edit_save);
        layTags = (FlowLayout) findViewById(R.id.lay_tags_edit_flow);
    }

    private void initListener() {
        tvSave.setOnClickListener(this);
        findViewById(R.id.lay_title_back).setOnClickListener(this);
    }

    /**
     * The cache read gives an early render, and the server response then replaces it and refreshes
     * the cache. Whichever callback runs last decides what is shown.
     */
    private void bindData() {
        getAllTagsFromCache();
        getAllTagsFromService();
    }

    /**
     * The same key is used for reading the cached tag list and for writing the fresh one.
     */
    private final String DB_CACHE_KEY = "db_cache_tags_edit";
    private void getAllTagsFromCache() {
        DBCacheUtils.getData(DB_CACHE_KEY, new GetDbData() {
            @Override
            public void getData(String data) {
                try {
                    // A failure to parse cached data is only logged, so the page waits for the
                    // server list instead.
                    mItems = ItemTag.parserTags(data);
                    showTags();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getAllTagsFromService() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        String url = Constant.ROOT_URL + "users/get-tags-list";

        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mItems = ItemTag.parserTags(response);
                    showTags();
                    // The cache is written only after the response has parsed and been drawn, so a
                    // response that fails to parse is not cached.
                    DBCacheUtils.saveData(DB_CACHE_KEY, response);
                } catch (Exception e) {
                    // A response that fails to parse closes the page, as a network error does
                    // below, even when cached tags are already on screen.
                    finish();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                finish();
            }
        });
    }

    /** 生成健身标签列表 */
    private void showTags() {
        // Rebuilding every view keeps each view's index tag in step with the current mItems.
        layTags.removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            ItemTag item = mItems.get(i);
            TagLayout layTag = new TagLayout(mActivity);
            layTags.addView(layTag);

            layTag.initTag(TagLayout.Type.Edit, item.title);
            // OnTagsClickListener reads this index back to find the matching ItemTag in mItems.
            layTag.setTag(i);
            layTag.setOnClickListener(mOnTagClick);
            layTag.setChecked(false);

            // A tag starts checked when its id matches any selected tag. Comparing ids lets a
            // cached copy of the user's tags match freshly parsed ones.
            for (int j = 0; j < mCheckedItems.size(); j++) {
                if (mCheckedItems.get(j).id == mItems.get(i).id) {
                    layTag.setChecked(true);
                    break;
                }
            }
        }
    }

    /** 保存标签到服务器端 */
    private void saveTagsToService() {
        // The dialog is created once and reused on later saves. Touching outside does not dismiss
        // it while the request runs.
        if (dialogWait == null) {
            dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
            dialogWait.setCanceledOnTouchOutside(false);
        }
        dialogWait.show();

        String url = Constant.ROOT_URL + "users/save-profile";
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("fields", "tags");
        String tags = "";
        // Builds a comma-separated id list: ids 3, 7 and 12 give "3,7,12", and an empty selection
        // sends an empty string.
        for (int i = 0; i < mCheckedItems.size(); i++) {
            if (i == 0) tags += mCheckedItems.get(i).id;
            else tags += ("," + mCheckedItems.get(i).id);
        }
        params.put("tags", tags);

        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    // A cn of 0 means success. Any other value shows the server's message and
                    // keeps the page open for another try.
                    if (object.getInt("cn") == 0) {
                        // The working list becomes the user's tags and is persisted before the
                        // page finishes.
                        mUser.tags = mCheckedItems;
                        SPUtils.getInstance().saveCurrentUserCompleted(mUser);

                        ToastUtils.show("保存成功");
                        dialogWait.dismiss();
                        finish();
                    } else {
                        ToastUtils.show(object.getString("message"));
                        dialogWait.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("保存失败，请重试");
                    dialogWait.dismiss();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("保存失败，请重试");
                dialogWait.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.tv_tags_edit_save:
                saveTagsToService();
                break;
        }
    }

    class OnTagsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag holds the view's index in mItems, set in showTags.
            int position = (Integer) view.getTag();
            TagLayout tagLayout = (TagLayout) view;
            ItemTag tag = mItems.get(position);

            // Unchecking removes the first selected entry with the same id, and checking appends.
            // So mCheckedItems keeps tap order, and the saved ids follow that order.
            if (tagLayout.isChecked()) {
                for (int i = 0; i < mCheckedItems.size(); i++) {
                    if (mCheckedItems.get(i).id == tag.id) {
                        mCheckedItems.remove(i);
                        break;
                    }
                }
                tagLayout.setChecked(false);
            } else {
                mCheckedItems.add(tag);
                tagLayout.setChecked(true);
            }
        }
    }
}
