/*
 * Lets the user pick fitness tags. It starts from a copy of the stored user's tags and fetches the
 * full tag list from the server. Each tag is drawn as a TagLayout in the FlowLayout, checked when
 * its id is in the selection, and a tap toggles it in mCheckedItems. Confirm posts the selected
 * ids to save-profile; on success the selection is stored in the saved user and the screen closes.
 * Cancel asks before closing without saving, and a failed load closes the screen.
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
import com.galvebex.healthaide.mine.model.ItemProfile;
import com.galvebex.healthaide.mine.model.ItemTag;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.flowlayout.TagLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTagsChoose extends BaseActivity implements View.OnClickListener {
    private TextView tvNegative;
    private TextView tvConfirm;

    private FlowLayout layTags;
    private Activity mActivity;
    private RequestQueue mQueue;
    private OnTagsClickListener mOnTagClick;
    /**
     * mItems is the full server list; each tag view's tag is its index here. mCheckedItems is the
     * working selection, in the order it was built.
     */
    private List<ItemTag> mItems;
    private List<ItemTag> mCheckedItems;
    private Dialog dialogWait;
    private Dialog dialogCancel;
    /**
     * This is the stored profile; its tags are replaced only after a successful save.
     */
    private ItemProfile mUser;

    public static void redirectToActivity(Context context) {
        Intent starter = new Intent(context, ActivityTagsChoose.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags_choose);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        mOnTagClick = new OnTagsClickListener();
        mItems = new ArrayList<>();

        mUser = SPUtils.getInstance().getCurrentUserCompleted();
        // A copy, so toggles don't touch the stored user's list until the save succeeds.
        // mUser.tags must not be null, because the ArrayList constructor throws on null.
        mCheckedItems = new ArrayList<>(mUser.tags);
    }

    private void initView() {
        tvNegative = (TextView) findViewById(R.id.tv_tags_choose_negative);
        tvConfirm = (TextView) findViewById(R.id.tv_tags_choose_confirm);
        layTags = (FlowLayout) findViewById(R.id.lay_tags_choose_flow);
    }

    private void initListener() {
        tvNegative.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    private void bindData() {
        getAllTagsFromService();
    }

    //从服务器拿到所有标签
    private void getAllTagsFromService() {
        HashMap httpParams = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/get-tags-list", httpParams, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A parse failure, or any exception while building the views, closes the
                    // screen.
                    mItems = ItemTag.parserTags(response);
                    showTags();
                } catch (Exception e) {
                    finish();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error closes the screen with no message.
                finish();
            }
        });
    }

    private void showTags() {
        // Old views are cleared so a redraw does not add duplicate tags.
        layTags.removeAllViews();
        TagLayout tag;
        for (int i = 0; i < mItems.size(); i++) {
            tag = new TagLayout(mActivity);
            layTags.addView(tag);
            tag.initTag(TagLayout.Type.FirstChoose, mItems.get(i).title);
            // The view's tag holds its position in mItems, which OnTagsClickListener reads back.
            tag.setTag(i);
            tag.setOnClickListener(mOnTagClick);
            tag.setChecked(false);
            // Tags are matched by id, not by object, because the selection comes from the stored
            // profile and the list comes from the server.
            for (int j = 0; j < mCheckedItems.size(); j++) {
                if (mCheckedItems.get(j).id == mItems.get(i).id) {
                    tag.setChecked(true);
                    break;
                }
            }
        }
    }

    private void saveTagsToService() {
        // Created once, on the first save, and not dismissible by touching outside, so the user
        // waits for the response.
        if (dialogWait == null) {
            dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
            dialogWait.setCanceledOnTouchOutside(false);
        }
        dialogWait.show();
        HashMap httpParams = VolleyUtils.getBaseHttpParams();
        httpParams.put("fields", "tags");
        // The ids are joined with commas; for example, ids 3, 7 and 12 give "3,7,12". With nothing
        // checked, the loop does not run and tags is sent empty.
        String tagStr = "";
        for (int i = 0; i < mCheckedItems.size(); i++) {
            if (i == 0) {
                tagStr += mCheckedItems.get(i).id;
            } else {
                tagStr += ("," + mCheckedItems.get(i).id);
            }
        }

        httpParams.put("tags", tagStr);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/save-profile", httpParams, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A cn of 0 is the only success path. Any other value shows the server's
                    // message and keeps the screen open. A missing field or bad JSON shows a retry
                    // toast.
                    if (jsonObject.getInt("cn") == 0) {
                        // The saved user now holds the same list object as mCheckedItems.
                        mUser.tags = mCheckedItems;
                        SPUtils.getInstance().saveCurrentUserCompleted(mUser);
                        ToastUtils.show("保存成功");
                        dialogWait.dismiss();
                        finish();
                    } else {
                        ToastUtils.show(jsonObject.getString("message"));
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

    private void showCancelDialog() {
        // Built on the first cancel and reused afterwards; only Confirm closes the screen.
        if (dialogCancel == null) {
            dialogCancel = DialogUtils.createConfirmDialogWithTitle(mActivity, "暂不选择健身标签", "以后可以在编辑资料中选择", new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        dialogCancel.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tags_choose_negative:
                showCancelDialog();
                break;
            case R.id.tv_tags_choose_confirm:
                saveTagsToService();
                break;
        }
    }

    class OnTagsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The index comes from the view tag set in showTags.
            int index = (int) v.getTag();
            TagLayout tag = (TagLayout) v;
            ItemTag item = mItems.get(index);
            // The view's checked state decides the action. Unchecking removes the first entry with
            // the same id; checking appends the server item.
            if (tag.isChecked()) {
                for (int i = 0; i < mCheckedItems.size(); i++) {
                    if (mCheckedItems.get(i).id == item.id) {
                        mCheckedItems.remove(i);
                        break;
                    }
                }
                tag.setChecked(false);
            } else {
                mCheckedItems.add(item);
                tag.setChecked(true);
            }
        }
    }
}
