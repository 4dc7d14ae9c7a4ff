/*
 * Shows a person's profile page: name, avatar, gender-specific titles, specialty, description and
 * phone, with actions to book them as coach, chat, open their diary or call. Values come first
 * from intent extras, and refreshView draws them right away. getUserDataFromService then fetches
 * the user by userId and redraws the page with the fetched name and avatar. Every string extra is
 * read with "" appended, so an absent extra becomes the text "null", which is why refreshView
 * tests for that text. onClick tells the clicked views apart by reference and then starts another
 * screen, places a call or finishes.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.StringUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.UserCacheUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachOrder;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他的主页
 */
public class ActivityPersonPage extends BaseActivity implements View.OnClickListener {
    
    /**
     * Keys shared by both redirectToActivity overloads and initVariable.
     */
    private static final String INTENT_COACH_ID = "coachId";
    private static final String INTENT_AVATAR = "avatar";
    private static final String INTENT_NICKNAME = "nickname";
    private static final String INTENT_GOOD_AT = "goodAt";
    private static final String INTENT_DESC = "desc";
    private static final String INTENT_PHONE = "phone";
    private static final String INTENT_GENDER = "gender";
    private static final String INTENT_USER_ID = "userId";
    
    
    private RoundedImageView ivAvatar;
    private TextView tvName;
    private Button btnBookCoach;
    private Button btnChat;
    
    private ImageView ivCall;
    private TextView tvPhone;
    
    private ImageView ivGender;
    private TextView tvTitle;
    private TextView tvGoodAt;
    
    private ImageView ivBack;
    private TextView tvBack;
    
    private TextView tvDairy;
    private RelativeLayout layDairy;
    
    private TextView tvDescription;
    private Activity mActivity;
    
    private RequestQueue mQueue;
    /**
     * Parsed from the getUser response; only its name and avatar are copied into fields for
     * display.
     */
    private ItemUser mUser;
    //上个页面传递过来的数据,用于展示
    private String coachId;
    private String avatar;
    private String nickname;
    private String goodAt;
    private String desc;
    private String phoneNumber;
    private String gender;
    private String userId;
    
    /**
     * Overload for callers that already hold the coach's details; coachUserId is stored under
     * INTENT_USER_ID, which the fetch, chat and diary actions read.
     */
    public static void redirectToActivity(Context mContext, String coachId, String avatar,
                                          String nickname, String goodAt, String desc, String phoneNumber
            , String gender, String coachUserId) {
        Intent intent = new Intent(mContext, ActivityPersonPage.class);
        intent.putExtra(INTENT_COACH_ID, coachId);
        intent.putExtra(INTENT_AVATAR, avatar);
        intent.putExtra(INTENT_NICKNAME, nickname);
        intent.putExtra(INTENT_GOOD_AT, goodAt);
        intent.putExtra(INTENT_DESC, desc);
        intent.putExtra(INTENT_PHONE, phoneNumber);
        intent.putExtra(INTENT_GENDER, gender);
        intent.putExtra(INTENT_USER_ID, coachUserId);
        
        mContext.startActivity(intent);
    }
    
    /**
     * Only userId is passed, so every other field reads as "null". The page first shows the
     * placeholders (no description, no phone, the non-"1" gender branch), and the fetch then fills
     * in the name and avatar.
     */
    public static void redirectToActivity(Context context, String userId) {
        Intent intent = new Intent(context, ActivityPersonPage.class);
        // FLAG_ACTIVITY_NEW_TASK allows a start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_USER_ID, userId);
        context.startActivity(intent);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_page);
        
        initVariable();
        initView();
        initListener();
        bindData();
    }
    
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        
        // Appending "" turns a missing extra into the text "null", so these fields are never null
        // afterwards.
        coachId = getIntent().getStringExtra(INTENT_COACH_ID) + "";
        avatar = getIntent().getStringExtra(INTENT_AVATAR) + "";
        nickname = getIntent().getStringExtra(INTENT_NICKNAME) + "";
        goodAt = getIntent().getStringExtra(INTENT_GOOD_AT) + "";
        desc = getIntent().getStringExtra(INTENT_DESC) + "";
        phoneNumber = getIntent().getStringExtra(INTENT_PHONE) + "";
        gender = getIntent().getStringExtra(INTENT_GENDER) + "";
        userId = getIntent().getStringExtra(INTENT_USER_ID) + "";
        
        
    }
    
    private void initView() {
        
        tvTitle = (TextView) findViewById(R.id.title);
        tvDairy = (TextView) findViewById(R.id.tv_person_page_dairy);
        tvDescription = (TextView) findViewById(R.id.tv_person_page_description);
        
        ivBack = (ImageView) findViewById(R.id.iv_person_page_back);
        tvBack = (TextView) findViewById(R.id.tv_person_page_back);
        
        
        ivAvatar = (RoundedImageView) findViewById(R.id.iv_person_page_avatar);
        tvName = (TextView) findViewById(R.id.tv_person_page_name);
        
        btnBookCoach = (Button) findViewById(R.id.btn_person_page_book);
        btnChat = (Button) findViewById(R.id.btn_person_page_chat);
        
        layDairy = (RelativeLayout) findViewById(R.id.lay_person_page_dairy);
        
        ivCall = (ImageView) findViewById(R.id.iv_person_page_call);
        
        ivGender = (ImageView) findViewById(R.id.iv_person_page_gender);
        tvGoodAt = (TextView) findViewById(R.id.tv_person_page_good_at);
        
        tvPhone = (TextView) findViewById(R.id.tv_personal_phone);
        
        
    }
    
    private void initListener() {
        btnBookCoach.setOnClickListener(this);
        btnBookCoach.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        layDairy.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }
    
    private void bindData() {
        refreshView();
        getUserDataFromService();
    }
    
    /**
     * Runs once from bindData and again after the fetch. Each run sets every view from the current
     * fields, so the second run fully redraws the page.
     */
    private void refreshView() {
        
        
        if (desc == null || "null".equals(desc)) {
            tvDescription.setText("还没有介绍哦");
        } else {
            tvDescription.setText(desc);
        }
        
        if (goodAt == null || "null".equals(goodAt)) {
            tvGoodAt.setText("擅长:");
        } else {
            tvGoodAt.setText("擅长:" + goodAt);
        }
        
        // For "null" or an empty number, the placeholder text is shown and the call icon is
        // hidden, so onClick cannot reach the dialing branch in that case.
        if (phoneNumber == null || "null".equals(phoneNumber)||"".equals(phoneNumber)) {
            tvPhone.setText("无电话信息");
            ivCall.setVisibility(View.INVISIBLE);
        } else {
            tvPhone.setText(phoneNumber);
        }
        
        
        // Only a result of "1" selects the male titles and icon; any other value, including
        // "null", selects the female ones.
        if (("1").equals(StringUtils.subStringWithPoint(gender))) {
            tvTitle.setText("他的主页");
            tvDairy.setText("他的日记");
            ivGender.setImageResource(R.drawable.ic_male);
        } else {
            tvTitle.setText("她的主页");
            tvDairy.setText("她的日记");
            ivGender.setImageResource(R.drawable.ic_female);
        }
        
        tvName.setText(nickname);
        // Loads whatever avatar holds: the intent value on the first run and the fetched value
        // after the user is loaded.
        VolleyUtils.loadImage(mQueue, avatar, ivAvatar, 0);
        
    }
    
    
    private void getUserDataFromService() {
        // The fetch is keyed by userId, which is the text "null" when the caller passed none.
        UserCacheUtils.getUser(mQueue, userId, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    
                    mUser = ItemUser.parserUser(response);
                    // The fetched name and avatar replace the intent's; refreshView draws the rest
                    // from the intent-derived fields.
                    nickname = mUser.name;
                    avatar = mUser.avatar;
                    refreshView();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("获取用户信息失败");
                }
                
            }
            
            @Override
            public void onError(VolleyError e) {
                ToastUtils.show("获取用户信息失败");
            }
        });
    }
    
    /**
     * Message code handled by mHandler below.
     */
    private final int MSG_GET_USER_DATA_SUCCESS = 222;
    
    /**
     * For MSG_GET_USER_DATA_SUCCESS it parses obj as JSON and, when cn is 0, shows data.userData's
     * nickname and avatar, with default_avatar as the fallback image. JSON errors are only logged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            
            switch (msg.what) {
                case MSG_GET_USER_DATA_SUCCESS:
                    String data = (String) msg.obj;
                    if (data != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // getInt and getJSONObject throw JSONException when a key is absent,
                            // and that lands in the catch below.
                            if (jsonObject.getInt("cn") == 0) {
                                JSONObject j = jsonObject.getJSONObject("data");
                                JSONObject result = j.getJSONObject("userData");
                                tvName.setText(result.getString("nickname"));
                                String image = result.getString("avatar");
                                VolleyUtils.loadImage(mQueue, image, ivAvatar, R.drawable.default_avatar);
                            }
                        } catch (JSONException e) {
                            
                            e.printStackTrace();
                        }
                    }
                    
                    
            }
        }
        
    };
    
    @Override
    public void onClick(View v) {
        // Clicked views are matched by reference against the fields bound in initView.
        if (v == btnBookCoach) {
            Intent intent = new Intent(this, ActivityCoachOrder.class);
            // Literal keys carry this page's fields to the order screen; the user id goes under
            // "coachUserId" rather than this class's "userId".
            intent.putExtra("coachId", coachId);
            intent.putExtra("avatar", avatar);
            intent.putExtra("nickname", nickname);
            intent.putExtra("goodAt", goodAt);
            intent.putExtra("desc", desc);
            intent.putExtra("phone", phoneNumber);
            intent.putExtra("gender", gender);
            intent.putExtra("coachUserId", userId);
            
            startActivity(intent);
            
        } else if (v == btnChat) {
            // The chat id is Constant.CHAT_PREFIX followed by the formatted user id.
            ActivityChat.redirectToActivitySingleChat(this, Constant
                    .CHAT_PREFIX + UserCacheUtils.formatUserId(userId));
        } else if (v == layDairy) {
            ActivityFitnessDiary.redirectToActivity(this,userId);
        } else if (v == ivCall) {
            // phoneNumber is never null here, and the "null" and empty cases already had the icon
            // hidden by refreshView.
            if (phoneNumber != null && phoneNumber.length() > 0) {
                // ACTION_CALL dials the number directly instead of opening the dialer, which on
                // Android requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        } else if (v == ivBack || v == tvBack) {
            // The back image and the back text both close the page.
            finish();
        }
    }
    
    
}
