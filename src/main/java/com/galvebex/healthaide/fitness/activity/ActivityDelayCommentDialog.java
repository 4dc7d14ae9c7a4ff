/*
 * Runs a dialog-styled screen where the user rates a delayed lesson with an overall star score, a
 * rank for each comment dimension and optional text, then posts the result to the server.
 * redirectToActivity packs the comment id, coach JSON and tags JSON into the Intent. onCreate
 * unpacks them in initVariable, closes at once if the tags could not be parsed, then builds the
 * views, fills the dimension list adapter and shows the coach. Tapping confirm goes through
 * onClick, which requires a star score before commitToService checks the remaining input, sends it
 * with Volley and closes the screen when the server reports success.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.DelayCommentListAdapter;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.PostRank;
import com.galvebex.healthaide.fitness.model.TagsDataBean;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.galvebex.healthaide.widget.StarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程延时评价界面(dialog)
 */
public class ActivityDelayCommentDialog extends Activity implements View.OnClickListener {
    /**
     * These keys are written by redirectToActivity and read by initVariable, so both sides must
     * keep using the same constants.
     */
    private static final String INTENT_COMMENT_ID = "intent_comment_id";
    private static final String INTENT_COACH_INFO = "intent_coach_info";
    private static final String INTENT_TAGS_DATA = "intent_tags_data";

    private View ivClose;
    private ImageView ivCoach;
    private TextView tvCoach;
    private StarView svStars;
    private ListView mCommentListView;
    private EditText etComment;
    private TextView tvConfirm;
    private Activity mActivity;
    private Dialog dialogWait;
    private List<String> mCheckedTags;    //所有已选中的评论标签

    /**
     * Comment record id from the intent; it is 0 when the extra is absent, and it is sent as the
     * "id" parameter.
     */
    private int mId;
    private String mCoachName;
    private String mCoachAvatar;
    /**
     * Stays null when the tags JSON is absent or fails to parse; onCreate then finishes before
     * initView can dereference it.
     */
    private TagsDataBean tagsDataBean;
    private DelayCommentListAdapter mCommentListAdapter;
    private RequestQueue mQueue;

    /**
     * coachInfo must be a JSON object string, read for "avatar" and "realname", and tagsData must
     * be JSON that Gson can map onto TagsDataBean; with FLAG_ACTIVITY_SINGLE_TOP an instance
     * already on top of the task is reused rather than recreated, so this class's fields keep the
     * extras it was created with.
     */
    public static void redirectToActivity(Context context, int id, String coachInfo, String tagsData) {
        Intent intent = new Intent(context, ActivityDelayCommentDialog.class);
        intent.putExtra(INTENT_COMMENT_ID, id);
        intent.putExtra(INTENT_COACH_INFO, coachInfo);
        intent.putExtra(INTENT_TAGS_DATA, tagsData);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_comment_dialog);
        mActivity = this;
        // initVariable is the only place that sets tagsDataBean, so it must run before the null
        // check below.
        initVariable();
        if (tagsDataBean == null) {
            finish();
            return;
        }
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mCheckedTags = new ArrayList<>();
        mId = getIntent().getIntExtra(INTENT_COMMENT_ID, 0);
        try {
            // Coach info is parsed first; if that string is not valid JSON the exception skips the
            // tags parse as well, tagsDataBean stays null and the screen closes.
            JSONObject coachInfo = new JSONObject(getIntent().getStringExtra(INTENT_COACH_INFO));
            mCoachAvatar = JsonParserBase.getString(coachInfo, "avatar");
            mCoachName = JsonParserBase.getString(coachInfo, "realname");
            String tagsDataJson = getIntent().getStringExtra(INTENT_TAGS_DATA);
            // Gson returns null for null input, which also leads to the early finish in onCreate.
            tagsDataBean = new Gson().fromJson(tagsDataJson, TagsDataBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ivClose = findViewById(R.id.iv_delay_comment_close);
        ivCoach = (ImageView) findViewById(R.id.iv_delay_comment_coach_avatar);
        tvCoach = (TextView) findViewById(R.id.tv_delay_comment_coach_name);
        svStars = (StarView) findViewById(R.id.sv_delay_comment);
        mCommentListView = (ListView) findViewById(R.id.tag_list);
        etComment = (EditText) findViewById(R.id.et_delay_comment);
        tvConfirm = (TextView) findViewById(R.id.tv_delay_comment_confirm);
        // Created once and then shown and dismissed around each submission.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);

        mCommentListAdapter = new DelayCommentListAdapter(this);
        mCommentListView.setAdapter(mCommentListAdapter);
        // The adapter takes the comment-setting dimensions; each item's rank field holds that
        // dimension's score, which commitToService later reads back through getList.
        mCommentListAdapter.notifyDataSetChanged(tagsDataBean.getCommentSetting());


        //设置Dialog样式
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is 85% of the screen width, so a 1080 px wide screen gives (int) 918.0 = 918
        // px, and the height wraps its content.
        lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.85);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Touches outside the window do not close it, so the user closes it with the close icon.
        setFinishOnTouchOutside(false);

        svStars.setmStarItemClickListener(new StarView.OnStarItemClickListener() {
            @Override
            public void onItemClick(View view, int starNum) {
                // The tapped star 0 to 4 picks level_1 to level_5. Any other value leaves the tip
                // text unchanged.
                switch (starNum) {
                    case 0:
                        ((TextView) findViewById(R.id.star_tips)).setText(R.string.level_1);
                        break;
                    case 1:
                        ((TextView) findViewById(R.id.star_tips)).setText(R.string.level_2);
                        break;
                    case 2:
                        ((TextView) findViewById(R.id.star_tips)).setText(R.string.level_3);
                        break;
                    case 3:
                        ((TextView) findViewById(R.id.star_tips)).setText(R.string.level_4);
                        break;
                    case 4:
                        ((TextView) findViewById(R.id.star_tips)).setText(R.string.level_5);
                        break;
                }
            }
        });
    }

    /**
     * Both views share this activity as listener, and onClick tells them apart by reference.
     */
    private void initListener() {
        tvConfirm.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    private void bindData() {
        tvCoach.setText(mCoachName);
        ImageUtils.loadImage(getApplicationContext(), mCoachAvatar, ivCoach, R.drawable.default_coach, true, null);
    }

    private void commitToService() {
        // A score of 3 or less requires text: a score of 3 with an empty box stops here, while 4
        // with an empty box goes on. Spaces count as text.
        if (svStars.getCurrentStarNum() <= 3 && TextUtils.isEmpty(etComment.getText().toString())) {
            ToastUtils.showWithGravity(getString(R.string.please_input_comment), Gravity.CENTER);
            return;
        }
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("id", String.valueOf(mId));
        params.put("rank", String.valueOf(svStars.getCurrentStarNum()));
        params.put("android", String.valueOf(1));

        List<TagsDataBean.CommentSetting> commentSettings = mCommentListAdapter.getList();
        for (TagsDataBean.CommentSetting commentSetting : commentSettings) {
            // A rank of 0 marks a dimension the user has not scored; a single one aborts the whole
            // submission with a prompt to rate the rest.
            if (commentSetting.rank == 0) {
                ToastUtils.show("请对剩余维度进行评分");
                return;
            }
        }
        List<PostRank> postRanks = new ArrayList<>();
        for (TagsDataBean.CommentSetting commentSetting : commentSettings) {
            // getId must be a numeric string, or Integer.valueOf throws NumberFormatException. An
            // id of "7" ranked 4 becomes PostRank(7, "4"), and the list is sent as a Gson JSON
            // array string under "customRank".
            postRanks.add(new PostRank(Integer.valueOf(commentSetting.getId()), String.valueOf(commentSetting.rank)));
        }
        params.put("customRank", new Gson().toJson(postRanks));

        // The tag parameter is always sent empty.
        params.put("tag", "");

        // The comment parameter is left out entirely when the box is empty.
        if (!TextUtils.isEmpty(etComment.getText().toString())) {
            params.put("comment", etComment.getText().toString());
        }

        // Shown before the request starts; both callbacks dismiss it.
        dialogWait.show();
        Log.e("Comment",params.toString());
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "DelayComemnt/comment", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    // A cn of 0 means success: the screen closes and a success toast appears. Any
                    // other value shows the server's message and keeps the screen open so the user
                    // can retry.
                    if (itemResponseBase.cn == 0) {
                        finish();
                        ToastUtils.show("提交成功");
                    } else ToastUtils.show(itemResponseBase.message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed is treated like a failed submission.
                    ToastUtils.show("提交失败，请稍后重试");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network or server errors dismiss the wait dialog and leave the input in place
                // for another try.
                dialogWait.dismiss();
                ToastUtils.show("提交失败，请稍后重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tvConfirm) {
            // Confirm goes on to commitToService only after a star score above 0; otherwise it
            // asks the user to rate the lesson.
            if (svStars.getCurrentStarNum() > 0) {        //评了分才能提交
                commitToService();
            } else ToastUtils.show("请为本次课程打分");
        } else if (v == ivClose) finish();
    }
}
