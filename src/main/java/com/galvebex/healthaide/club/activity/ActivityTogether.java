/*
 * Builds a workout invitation screen with a swipeable photo strip and its indicator dots, a
 * swipeable strip of editable quotes, the club logo and name, and an appointment time line. Club
 * data is read from the local cache and then from the server. Each path fills mImages and mMaxims
 * and posts MSG_GET_CLUB_DATA_SUCCESS, so handler rebuilds every page through refreshAdapter.
 * Picking or deleting photos, editing a quote and choosing a time change those lists, pages or
 * tvTime. Posting first ends any edit, then captures layMain to a JPEG in the cache directory
 * through shoot, then passes that image and the quote and time text to the FragmentTogether share
 * dialog.
 */
package com.galvebex.healthaide.club.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.fragment.FragmentTogether;
import com.galvebex.healthaide.club.model.ItemClub;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.SelectPicUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterTogetherPager;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.view.WheelView;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 约健身界面
 */
public class ActivityTogether extends BaseActivity implements View.OnClickListener {

    /**
     * Message id sent to handler once club data is ready, whether it came from the cache or the
     * server.
     */
    private final int MSG_GET_CLUB_DATA_SUCCESS = 1001;

    private final int REQUEST_CODE_TAKE_PHOTO = 301;

    private ViewPager vpImages;
    private ViewPager vpMaxims;

    /**
     * One ImageView per entry of mImages, rebuilt by refreshAdapter in the same order, so a page
     * index is also an index into mImages.
     */
    private ArrayList<View> mImageViews = new ArrayList<>();

    /**
     * Indicator dots, one per photo page and in the same order; changePointBackground marks the
     * one at the selected index.
     */
    private List<ImageView> mPointImageViews = new ArrayList<>();

    /**
     * Inflated quote pages, one per entry of mMaxims; each holds a TextView (R.id.tv) and an
     * EditText (R.id.et) that changeText swaps between.
     */
    private List<View> mMaximViews = new ArrayList<>();

    private LinearLayout layPoints;

    private AdapterTogetherPager mAdapterImages;

    private AdapterTogetherPager mAdapterMaxims;

    private ImageView ivLeft;

    private ImageView ivRight;

    private ImageView ivEdit;

    private ImageView ivCamera;

    private RoundedImageView ivClubLogo;

    private TextView tvTitle;

    private TextView tvClub;

    private TextView tvTime;

    private View timeView;

    private Button btnPost;

    /**
     * Last parsed club, or null until the cache or the server returns data that parses; handler
     * only shows the logo and name when it is set.
     */
    private ItemClub mClub;

    /**
     * Quote texts shown in vpMaxims; if empty when refreshAdapter runs, four built-in quotes are
     * added.
     */
    private List<String> mMaxims = new ArrayList<>();

    /**
     * Photo sources, each a http(s) URL, a local path from the picker, or one of the fixed keys
     * that refreshAdapter maps to bundled drawables.
     */
    private ArrayList<String> mImages = new ArrayList<>();

    /**
     * Page index of vpMaxims. Swipes set it through OnTextPageChangeListener and the arrow buttons
     * set it in onClick; posting reads the quote at this index.
     */
    private int currentIndex = 0;

    /**
     * Quote page that was put into edit mode, kept so finishing the edit restores the same page
     * even if the user swiped away meanwhile.
     */
    private int mEditIndex = 0;

    /**
     * File the captured screen is written to by shoot and then passed to the share dialog.
     */
    private String mPath;

    private RequestQueue mQueue;

    /**
     * Most recent screen capture, set by getViewBitmap and handed to dialogPreview when posting.
     */
    private Bitmap togetherBitmap;

    /**
     * True while a quote page shows its EditText; toggled by the edit button and forced back to
     * false before posting.
     */
    private boolean changeTextFlag = false;

    private RelativeLayout layBack;

    private Activity mActivity;

    //分享框
    private FragmentTogether dialogPreview;

    private LinearLayout layMain;

    //---------------------------------设置预约时间--------------------------------------------

    private Dialog mSetTimeDialog;

    /**
     * Selectable dates as yyyy-MM-dd, from today through 59 days ahead, filled once by
     * setAppointTime.
     */
    private List<String> mDates;

    private List<String> mMinutes;

    /**
     * Hour strings "00" to "23"; zero padding lets indexOf match the "HH" text of the current
     * time.
     */
    private List<String> mHours;

    /**
     * Date, hour and minute picked on the wheels; they are reset to the current time each time the
     * dialog is built, and read when it is confirmed.
     */
    private String mDate;

    private String mHour;

    private String mMin;

    //---------------------------------设置预约时间--------------------------------------------

    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: initVariable creates the adapters and the time lists, initView
        // finds the views, and bindData attaches the adapters and starts loading data, which needs
        // both of the earlier steps.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_together);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    /**
     * 选择图片回调处理
     *
     * @param requestCode  请求码
     * @param resultCode   响应码
     * @param data         数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were cancelled, and request codes other than the picture picker, are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SelectPicUtils.REQUEST_CODE_SELECT_PICS:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // New picks are appended after the current photos, including the four built-in
                    // ones if those are still in the list.
                    mImages.addAll(SelectPicUtils.getPathsByLocalMedias(selectList));
                    refreshAdapter();
                    if (vpImages != null && mImageViews!=null&&mImageViews.size()>0) {
                        // Jumps to the last page so the newest pick is shown. The dots are reset
                        // to the first one by refreshAdapter and are not moved here.
                        vpImages.setCurrentItem(mImageViews.size() - 1);
                    }
                    break;
            }
        }
    }

    private void initVariable() {
        // The file sits under the app's internal cache directory; savePic creates the missing
        // parent folders before writing.
        mPath = getCacheDir() + "/healthaide/Cache" + File.separator + "together.jpg";
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapterImages = new AdapterTogetherPager();
        mAdapterMaxims = new AdapterTogetherPager();
        dialogPreview = new FragmentTogether();

        mDates = new ArrayList<>();
        mMinutes = new ArrayList<>();
        mHours = new ArrayList<>();
        // Fills mDates, mHours and mMinutes once, so that every later time dialog reuses the same
        // lists.
        setAppointTime();
    }

    public void initView() {
        ivClubLogo = (RoundedImageView) findViewById(R.id.img_club_logo);
        ivEdit = (ImageView) findViewById(R.id.img_edit);
        ivRight = (ImageView) findViewById(R.id.img_right_btn);
        ivLeft = (ImageView) findViewById(R.id.img_left_btn);
        ivCamera = (ImageView) findViewById(R.id.img_camera);
        tvTitle = (TextView) findViewById(R.id.title_text);
        tvClub = (TextView) findViewById(R.id.tv_club);
        tvTime = (TextView) findViewById(R.id.tv_time);
        timeView =  findViewById(R.id.ry_time);
        btnPost = (Button) findViewById(R.id.title_right_btn);
        vpImages = (ViewPager) findViewById(R.id.viewpager);
        vpMaxims = (ViewPager) findViewById(R.id.viewpager2);
        layPoints = (LinearLayout) findViewById(R.id.ll_point);
        layBack = (RelativeLayout) findViewById(R.id.title_left_layout);
        layMain = (LinearLayout) findViewById(R.id.rootliner);
        // The title bar's right button is restyled as the dark publish button with white text.
        btnPost.setBackgroundColor(Color.parseColor("#2C2C2C"));
        btnPost.setVisibility(View.VISIBLE);
        btnPost.setTextColor(Color.parseColor("#ffffff"));

    }

    private void initListener() {
        vpImages.addOnPageChangeListener(new OnImagePageChangeListener());
        vpMaxims.addOnPageChangeListener(new OnTextPageChangeListener());
        ivEdit.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        layBack.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        btnPost.setOnClickListener(this);
        timeView.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    public void bindData() {
        btnPost.setText("发布");
        tvTitle.setText("约健身");
        // Starts with today's current time, for example "约健身啦，今天14:05", until the time dialog
        // replaces it.
        tvTime.setText("约健身啦，今天" + DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm"));
        vpImages.setAdapter(mAdapterImages);
        vpMaxims.setAdapter(mAdapterMaxims);
        // The cache read runs before the server request, so saved data can show first. Whichever
        // callback finishes later decides what is finally shown.
        getClubFromCache();
        getClubFromService();
    }

    /**
     * 缓存中获取健身房信息
     */
    private void getClubFromCache() {
        // The cache key is the info URL with the user's club id appended directly after it, for
        // example the id 12 gives ".../clubs/info12".
        DBCacheUtils.getData(Constant.ROOT_URL + "clubs/info"
                + SPUtils.getInstance().getInt("user_club_id"), new GetDbData() {
            @Override
            public void getData(String data) {
                // Empty or unparsable cached data leaves the lists untouched, but the message is
                // still sent, so refreshAdapter runs and fills in the built-in photos and quotes.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        mClub = ItemClub.parserClub(data);
                        mMaxims.clear();
                        mMaxims.addAll(mClub.imgDesc);
                        mImages.clear();
                        mImages.addAll(mClub.images);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(MSG_GET_CLUB_DATA_SUCCESS);
            }

        });
    }

    private void getClubFromService() {
        VolleyUtils.post(VolleySingleton.getInstance(this).getRequestQueue(), Constant.ROOT_URL + "clubs/info", null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Both lists are replaced with the server data. The message is sent only when
                    // parsing succeeds, so a failed request or bad JSON leaves the screen as it
                    // was.
                    mClub = ItemClub.parserClub(response);
                    mMaxims.clear();
                    mMaxims.addAll(mClub.imgDesc);
                    mImages.clear();
                    mImages.addAll(mClub.images);
                    handler.sendEmptyMessage(MSG_GET_CLUB_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Takes UI updates from both data callbacks; the logo and name are set only when mClub exists,
     * but the pages are always rebuilt.
     */
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_CLUB_DATA_SUCCESS:
                    if (mClub != null) {
                        VolleyUtils.loadImage(mQueue, mClub.logo, ivClubLogo, R.drawable.default_pic);
                        tvClub.setText(mClub.name);
                    }
                    refreshAdapter();
                    break;
            }
        }
    };

    /**
     * Only the page at index is touched, so an index outside mMaximViews changes nothing.
     */
    private void changeText(int index, boolean changeTextFlag) {
        //得到即将编辑的文字所在容器
        for (int i = 0; i < mMaximViews.size(); i++) {
            if (i == index) {
                View pcvImgItem = mMaximViews.get(i);
                EditText editText = (EditText) pcvImgItem.findViewById(R.id.et);
                TextView textView = (TextView) pcvImgItem.findViewById(R.id.tv);
                if (changeTextFlag) {
                    // Entering edit mode copies the shown text into the EditText and puts the
                    // cursor at its end; leaving copies the edited text back, which is where
                    // posting later reads it from.
                    editText.setText(textView.getText().toString());
                    textView.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                    editText.setSelectAllOnFocus(true);
                    editText.setSelection(editText.getText().length());
                } else {
                    textView.setText(editText.getText().toString());
                    textView.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    editText.clearFocus();
                }
            }
        }
    }

    /**
     * 改变指示点背景颜色
     */
    private void changePointBackground(int selected) {
        // Exactly one dot is shown as selected, and a selected index past the end leaves all dots
        // normal.
        for (int i = 0; i < mPointImageViews.size(); i++) {
            if (i == selected) {
                mPointImageViews.get(i).setImageResource(R.drawable.ic_together_point_selected);
            } else {
                mPointImageViews.get(i).setImageResource(R.drawable.ic_together_point_normal);
            }
        }
    }

    private void refreshAdapter() {
        // With no photos, four fixed keys are added, and the loop below maps them to bundled
        // drawables together_pic1 to together_pic4. They count toward the nine-photo limit that
        // onClick applies.
        if (mImages.size() == 0) {
            mImages.add("tmp_image_string" + 1);
            mImages.add("tmp_image_string" + 2);
            mImages.add("tmp_image_string" + 3);
            mImages.add("tmp_image_string" + 4);
        }
        // Every image view is rebuilt from mImages, so indexes given to OnImageClickListener stay
        // in line with the list after each add or delete.
        mImageViews.clear();
        for (int i = 0; i < mImages.size(); i++) {
            String image = mImages.get(i);
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (image.equals("tmp_image_string" + 1)) {
                imageView.setImageResource(R.drawable.together_pic1);
            } else if (image.equals("tmp_image_string" + 2)) {
                imageView.setImageResource(R.drawable.together_pic2);
            } else if (image.equals("tmp_image_string" + 3)) {
                imageView.setImageResource(R.drawable.together_pic3);
            } else if (image.equals("tmp_image_string" + 4)) {
                imageView.setImageResource(R.drawable.together_pic4);
            } else if (image.toLowerCase().startsWith("http")) {
                ImageUtils.loadImage(mActivity, image, imageView, R.drawable.default_pic, true,null);
            } else {
                imageView.setImageURI(Uri.parse(image));
            }
            mImageViews.add(imageView);
            // The page's own index is captured so a tap can delete this exact entry from mImages.
            imageView.setOnClickListener(new OnImageClickListener(i));
        }
        mAdapterImages.notifyDataSetChanged(mImageViews);
        layPoints.removeAllViews();
        mPointImageViews.clear();
        // Each dot is 7dp square with 5dp on each side, for example 21px by 21px with 15px margins
        // at 3x density. The first dot is marked because the rebuilt pager is expected to show
        // page 0.
        LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mActivity, 7), ScreenUtils.dip2px(mActivity, 7));
        pointParams.leftMargin = ScreenUtils.dip2px(mActivity, 5);
        pointParams.rightMargin = ScreenUtils.dip2px(mActivity, 5);
        for (int i = 0; i < mImages.size(); i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setLayoutParams(pointParams);
            if (i == 0) {
                imageView.setImageResource(R.drawable.ic_together_point_selected);
            } else {
                imageView.setImageResource(R.drawable.ic_together_point_normal);
            }
            layPoints.addView(imageView);
            mPointImageViews.add(imageView);
        }
        if (mMaxims.size() == 0) {
            mMaxims.add("运动是健康的源泉，也是长寿的秘诀。——马约翰");
            mMaxims.add("想着要赢得比赛不会给你力量，在锻炼中挣扎力量才会增长，当你克服困难不想放弃时，这就是力量。”——阿诺德·施瓦辛格");
            mMaxims.add("静止便是死亡，只有运动才能敲开永生的大门。——泰戈尔");
            mMaxims.add("身体锻炼好,八十不算老,身体锻炼差,四十长白发");
        }
        // Quote pages are rebuilt from mMaxims, which discards any text typed into an EditText
        // that was not first copied back by changeText.
        mMaximViews.clear();
        for (int j = 0; j < mMaxims.size(); j++) {
            View textItem = View.inflate(mActivity, R.layout.textview_or_editview, null);
            TextView textView = (TextView) textItem.findViewById(R.id.tv);
            textView.setText(mMaxims.get(j));
            mMaximViews.add(textItem);
        }
        mAdapterMaxims.notifyDataSetChanged(mMaximViews);
    }

    /**
     * 封装了获取View的cache图
     */
    private Bitmap getViewBitmap(View v) {
        //让视图清除焦点
        v.clearFocus();
        //取消视图的按下状态
        v.setPressed(false);
        //能否绘制缓存
        boolean willNotCache = v.willNotCacheDrawing();
        // The view's caching flag and cache background color are saved here and put back at the
        // end, so the capture leaves the view's drawing settings as they were.
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A non-zero background color means an old cache may have been built with that color, so
        // it is dropped before the cache is built again with a zero background.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        //启用绘制缓存
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // A null cache, for example when the view has not been laid out yet, returns null and
        // leaves togetherBitmap with its previous value.
        if (cacheBitmap == null) {
            return null;
        }
        // The bitmap is taken from the cache before the cache is released below, and it is also
        // kept in togetherBitmap for the share dialog.
        togetherBitmap = Bitmap.createBitmap(cacheBitmap);    //根据缓存获取bitmap
        //释放绘制缓存，所用的内存
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return togetherBitmap;
    }

    private void savePic(Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        try {
            // Missing folders under the cache directory are created first; an IOException from
            // opening or writing is printed and the method returns without a file.
            new File(strFileName).getParentFile().mkdirs();
            fos = new FileOutputStream(strFileName);
            if (null != fos) {
                try {
                    // The image is saved as a JPEG at quality 80, and the finally block closes the
                    // stream even if compress or flush throws.
                    b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void shoot() {
        Bitmap bitmap;
        // Edit controls are hidden so they don't appear in the captured image.
        ivCamera.setVisibility(View.INVISIBLE);
        ivEdit.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps each control's space, so the layout does not shift before it is
        // captured.
        ivLeft.setVisibility(View.INVISIBLE);
        ivRight.setVisibility(View.INVISIBLE);
        // Capture and save do not depend on external storage, since mPath is in the internal cache
        // directory.
        bitmap = getViewBitmap(layMain);
        if (bitmap != null) {
            savePic(bitmap, mPath);//接着就是保存一下
        }
        // The controls are shown again whether or not the capture succeeded.
        ivCamera.setVisibility(View.VISIBLE);
        ivEdit.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
    }


    class OnImagePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // The dots track swipes on the photo pager.
            changePointBackground(index);
        }

    }

    class OnTextPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Keeps currentIndex in step with swipes, so the arrow buttons and posting act on the
            // quote now on screen.
            currentIndex = index;
        }

    }

    class OnImageClickListener implements View.OnClickListener {

        private int mIndex;

        public OnImageClickListener(int index) {
            this.mIndex = index;
        }

        @Override
        public void onClick(View view) {
            DialogUtils.createConfirmDialogWithTitle(ActivityTogether.this,
                    "删除照片", "确定删除这张照片？", new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            // The range check guards against an index that no longer exists.
                            // Removing the last photo leaves the list empty, so refreshAdapter
                            // adds the four built-in photos again.
                            if (mImages.size() > mIndex) {
                                mImages.remove(mIndex);
                            }
                            refreshAdapter();
                            // Returns to the first page to match the first dot, which
                            // refreshAdapter has just selected.
                            vpImages.setCurrentItem(0);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
        }
    }

    /**
     * 设置预约日期
     */
    private void setAppointTime() {
        long now = System.currentTimeMillis();
        // Day offsets are whole days from now. For example i = 1 adds 86,400,000 ms; the product i
        // * 86400 stays an int, which fits for i up to 59, before the long multiply.
        for (int i = 0; i < 60; i++) {
            String item = DateUtils.getStringByFormat(now + i * 24 * 60 * 60 * 1000L, "yyyy-MM-dd");
            mDates.add(item);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 24; i++) {
            sb.setLength(0);
            // Values below 10 get a leading zero, for example 5 becomes "05", so the items match
            // the "HH" and "mm" date formats.
            if (i < 10) {
                sb.append("0");
            }
            sb.append(i + "");
            mHours.add(sb.toString());
        }
        for (int i = 0; i < 60; i++) {
            sb.setLength(0);
            if (i < 10) {
                sb.append("0");
            }
            sb.append(i + "");
            mMinutes.add(sb.toString());
        }
    }

    /**
     * 创建预约时间对话框
     */
    public Dialog createAppointTimeDialog(Context context) {
        // Any open copy of the dialog is closed before a new one is built, so only one time dialog
        // is shown.
        if (mSetTimeDialog != null && mSetTimeDialog.isShowing()) {
            mSetTimeDialog.dismiss();
            mSetTimeDialog = null;
        }
        mSetTimeDialog = new Dialog(context, R.style.CustomDialog);

        //对话框显示的内容
        View layout = View.inflate(context, R.layout.dialog_appoimt_fitness_set_time, null);
        mSetTimeDialog.setContentView(layout);

        mDate = DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy-MM-dd");
        mHour = DateUtils.getStringByFormat(System.currentTimeMillis(), "HH");
        mMin = DateUtils.getStringByFormat(System.currentTimeMillis(), "mm");
        // The current time is found in the padded lists, for example 09:07 gives hourIndex 9 and
        // minIndex 7, so the hour and minute wheels open at the current time.
        int hourIndex = mHours.indexOf(mHour);
        int minIndex = mMinutes.indexOf(mMin);
        WheelView wheelDateView = (WheelView) layout.findViewById(R.id.wheel_start_date);
        wheelDateView.setOffset(1);
        wheelDateView.setItems(mDates);
        // The date wheel always opens on index 0, which is today's entry in mDates.
        wheelDateView.setSeletion(0);
        wheelDateView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mDate = item;
            }
        });
        WheelView wheelHourView = (WheelView) layout.findViewById(R.id.wheel_start_hour_time);
        wheelHourView.setOffset(1);
        wheelHourView.setItems(mHours);
        wheelHourView.setSeletion(hourIndex);
        wheelHourView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mHour = item;
            }
        });

        WheelView wheelMinView = (WheelView) layout.findViewById(R.id.wheel_start_min_time);
        wheelMinView.setOffset(1);
        wheelMinView.setItems(mMinutes);
        wheelMinView.setSeletion(minIndex);
        wheelMinView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mMin = item;
            }
        });

        Button btn_cancel = (Button) layout.findViewById(R.id.tv_dialog_cancel);
        Button btn_Modify = (Button) layout.findViewById(R.id.tv_dialog_confirm);

        View view = layout.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams layoutParamFour = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The dialog body is sized to 80% of the screen width, for example 864px on a 1080px wide
        // screen.
        layoutParamFour.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        view.setLayoutParams(layoutParamFour);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetTimeDialog.dismiss();
            }
        });

        btn_Modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetTimeDialog.dismiss();
                // A picked date equal to today is shown as "今天" and any other date is shown in
                // full. A tab separates the date part from the time.
                if (mDate.equals(DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                    tvTime.setText("约健身啦，今天" + "\t" + mHour + ":" + mMin);
                } else {
                    tvTime.setText("约健身啦，" + mDate + "\t" + mHour + ":" + mMin);
                }

            }
        });
        return mSetTimeDialog;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_camera:
                // Caps the total at nine photos, for example four current photos allow five more
                // picks.
                SelectPicUtils.selectPics(mActivity, true, 9 - mImages.size(), null, true);
                break;
            case R.id.img_edit:
                // The edit button toggles between starting an edit on the current quote page and
                // finishing the edit on the page stored in mEditIndex.
                changeTextFlag = !changeTextFlag;
                if (changeTextFlag) {
                    mEditIndex = currentIndex;
                    ivEdit.setImageResource(R.drawable.ic_together_edit_finish);
                } else {
                    ivEdit.setImageResource(R.drawable.ic_together_edit);
                }
                changeText(mEditIndex, changeTextFlag);
                break;
            case R.id.title_right_btn:
                //发布
                if (changeTextFlag) {
                    changeTextFlag = !changeTextFlag;
                    ivEdit.setImageResource(R.drawable.ic_together_edit);
                    changeText(mEditIndex, changeTextFlag);
                }
                // shoot must run before setBitmap, because it refreshes togetherBitmap and writes
                // the file at mPath that the dialog receives.
                shoot();
                if (dialogPreview != null && dialogPreview.isVisible()) {
                    dialogPreview.dismiss();
                }
                if (dialogPreview != null) {
                    dialogPreview.setBitmap(togetherBitmap, mPath);
                }
                // The share text is built from the TextView of the quote now on screen, and the
                // second text also includes the appointment line from tvTime.
                dialogPreview.setContent("#健身邀约帖#" + ((TextView) mMaximViews.get(currentIndex).findViewById(R.id.tv)).getText());
                dialogPreview.setContentTwo("约健身:"
                        + "\n" + ((TextView) mMaximViews.get(currentIndex).findViewById(R.id.tv)).getText()
                        + "\n" + tvTime.getText());
                dialogPreview.show(getSupportFragmentManager(), getPackageName());
                break;
            case R.id.img_left_btn:
                // The arrow buttons keep currentIndex between 0 and the last quote page and move
                // the pager to match it.
                if (currentIndex > 0) {
                    currentIndex--;
                    vpMaxims.setCurrentItem(currentIndex);
                }
                break;
            case R.id.img_right_btn:
                if (currentIndex + 1 < mMaximViews.size()) {
                    currentIndex++;
                    vpMaxims.setCurrentItem(currentIndex);
                }
                break;
            case R.id.title_left_layout:
                finish();
                break;
            case R.id.ry_time:
                createAppointTimeDialog(mActivity).show();
                break;
        }
    }

}
