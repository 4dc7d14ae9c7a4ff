/*
 * Shows one shop item for the store and goods ids passed in the launching intent. onCreate wires
 * the views and listeners, then posts a request for the item. A successful parse stores it in
 * mItem and, through mHandler, runs refreshView, which builds the two stacked fragments, the cart
 * badge, the action buttons and the attribute panel. Buying and adding to the cart both need a
 * chosen attribute; until one is picked, those buttons open the attribute panel, where the tags
 * set the selection and the quantity lives in mItem.count, clamped to the attribute's stock. One
 * onClick serves the title bar, the share sheet, the attribute panel and the quantity dialog, and
 * mItem stays null until the first successful load.
 */
package com.galvebex.healthaide.mall.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ShareTools;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.entity.ItemCart;
import com.galvebex.healthaide.mall.entity.ItemCheckout;
import com.galvebex.healthaide.mall.entity.ItemGoodsAttribute;
import com.galvebex.healthaide.mall.entity.ItemGoodsDetail;
import com.galvebex.healthaide.mall.fragment.FragmentMallGoodsDetail;
import com.galvebex.healthaide.mall.fragment.FragmentMallGoodsDetailWeb;
import com.galvebex.healthaide.mall.view.TagMallGoodsDetailAttribute;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.verticalslideview.DragLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 商城-商品详情
 */
public class ActivityMallGoodsDetail extends BaseActivity implements View.OnClickListener, TextWatcher, PlatformActionListener {
    /**
     * Codes handled by mHandler: success rebuilds every view from mItem, fail dismisses the wait
     * dialog and shows the network-error toast, and the third shows the wait dialog.
     */
    private static final int MSG_GET_DATA_SUCCESS = 1001;
    private static final int MSG_GET_DATA_FAIL = 1002;
    private static final int MSG_SHOW_DIALOG_WAIT = 1003;

    /**
     * Extra keys written by redirectToActivity and read back in initVariable.
     */
    private static final String INTENT_STORE_ID = "intent_store_id";
    private static final String INTENT_GOODS_ID = "intent_goods_id";

    private View layBack;
    private View tvTitle;
    private View layShop;
    private View layShare;
    private View layTitleBg;
    private DragLayout layGoods;
    private ProgressBar pbWeb;
    private View layCart;
    private TextView tvCartNumber;
    private ImageView ivCollect;
    private View btnOneClickBuy;
    private View btnAddToCart;
    private View btnSoldOut;
    private View btnUnavailable;
    private View layAttributeBg;
    private View layAttribute;
    private View layAttributeContent;
    private View layAttributeClose;
    private ImageView ivAttribute;
    private TextView tvAttributePrice;
    private TextView tvAttributeName;
    private FlowLayout flAttributes;
    private View layReduce;
    private TextView tvCount;
    private View layAdd;
    private Dialog dialogEdit;
    private ImageView ivDialogReduce;
    private ImageView ivDialogAdd;
    private EditText etDialogCount;
    private Dialog dialogWait;
    private View btnDialogCancel;
    private View btnDialogConfirm;
    
    /**
     * Share sheet built once in initShareDialog; its buttons report to this activity's onClick,
     * which tells them apart by view id rather than by field.
     */
    private Dialog dialogShare;
    /**
     * Platform handles fetched once, after ShareSDK is initialised; each reports its result to
     * this activity's PlatformActionListener methods, which are empty.
     */
    private Platform mPlatformWeixin,mPlatformCircle,mPlatformWeibo;
    private Activity mActivity;
    /**
     * Item parsed from the server; null until the first successful response, so the click branches
     * that read it test for null first. Its count and chosenAttribute fields hold the panel's
     * quantity and selection.
     */
    private ItemGoodsDetail mItem;
    private RequestQueue mQueue;
    private View.OnClickListener mOnAttributeClick;
    /**
     * Set when the show or hide animation starts, not when it ends, so a back press or buy click
     * during an animation already sees the new state.
     */
    private boolean mIsShowingAttribute; // 是否正在显示属性
    /**
     * While a show or hide animation runs, further show and hide calls return at once, so the two
     * animations never overlap.
     */
    private boolean mIsAnimating; // 动画是否正在进行
    /**
     * Both fragments are created together on the first refreshView; a null here is how refreshView
     * recognises the first load.
     */
    private FragmentMallGoodsDetail mFragmentDetail;
    private FragmentMallGoodsDetailWeb mFragmentWeb;
    /**
     * Both ids default to 0 when the intent lacks the extras, and are sent as strings in every
     * request.
     */
    private int mStoreId;
    private int mGoodsId;

    /**
     * 跳转到商品详情
     *
     * @param context  上下文
     * @param storeId 商店id
     * @param goodsId  商品id
     */
    public static void redirectToActivity(Context context, int storeId, int goodsId) {
        // FLAG_ACTIVITY_NEW_TASK lets the caller pass a context that is not an activity, such as
        // the application context.
        Intent intent = new Intent(context, ActivityMallGoodsDetail.class);
        intent.putExtra(INTENT_STORE_ID, storeId);
        intent.putExtra(INTENT_GOODS_ID, goodsId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A Handler built without a looper binds to the thread that constructs the activity, the main
     * thread, so every branch below touches views safely even when posted from a network callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // refreshView assumes mItem was set just before this message was posted.
                    refreshView();
                    break;
                case MSG_GET_DATA_FAIL:
                    dialogWait.dismiss();
                    ToastUtils.show(R.string.toast_mall_network_error);
                    break;
                case MSG_SHOW_DIALOG_WAIT:
                    dialogWait.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_mall_goods_detail);

        // Order matters: initVariable sets mActivity, which initView uses for the dialogs; views
        // must exist before initListener attaches to them; bindData comes last because it starts
        // the request.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        mActivity = this;
        // Shared queue, also handed out through getRequestQueue.
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mOnAttributeClick = new OnAttributeClickListener();
        // Missing extras give 0, which is still sent to the server as is.
        mStoreId = getIntent().getIntExtra(INTENT_STORE_ID, 0);
        mGoodsId = getIntent().getIntExtra(INTENT_GOODS_ID, 0);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvTitle = findViewById(R.id.tv_title);
        layShop = findViewById(R.id.lay_mall_goods_detail_shop);
        layShare = findViewById(R.id.lay_mall_goods_detail_share);
        layTitleBg = findViewById(R.id.lay_title_bg);
        pbWeb = (ProgressBar) findViewById(R.id.pb_mall_goods_detail_web);
        layGoods = (DragLayout) findViewById(R.id.lay_mall_goods_detail);
        layCart = findViewById(R.id.lay_mall_goods_detail_cart);
        tvCartNumber = (TextView) findViewById(R.id.tv_mall_goods_detail_cart_number);
        ivCollect = (ImageView) findViewById(R.id.iv_mall_goods_detail_collect);
        btnOneClickBuy = findViewById(R.id.lay_mall_goods_detail_one_click_buy);
        btnAddToCart = findViewById(R.id.lay_mall_goods_detail_add_to_cart);
        btnSoldOut = findViewById(R.id.lay_mall_goods_detail_sold_out);
        btnUnavailable = findViewById(R.id.lay_mall_goods_detail_unavailable);
        layAttributeBg = findViewById(R.id.lay_mall_goods_detail_attribute_bg);
        layAttribute = findViewById(R.id.lay_mall_goods_detail_attribute);
        layAttributeContent = findViewById(R.id.lay_mall_goods_detail_attribute_content);
        layAttributeClose = findViewById(R.id.iv_mall_goods_detail_attribute_close);
        ivAttribute = (ImageView) findViewById(R.id.iv_mall_goods_detail_attribute);
        tvAttributePrice = (TextView) findViewById(R.id.tv_mall_goods_detail_chosen_attribute_price);
        tvAttributeName = (TextView) findViewById(R.id.tv_mall_goods_detail_chosen_attribute_name);
        flAttributes = (FlowLayout) findViewById(R.id.fl_mall_goods_detail_attribute);
        layReduce = findViewById(R.id.iv_mall_goods_detail_reduce);
        tvCount = (TextView) findViewById(R.id.tv_mall_goods_detail_count);
        layAdd = findViewById(R.id.iv_mall_goods_detail_add);
        // Built here so every request path can show and dismiss the same wait dialog.
        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, null);
        initShareDialog();
    }
    
	private void initShareDialog(){
		// Share sheet styled as a custom dialog; kept in dialogShare and shown from onClick.
		Dialog dialog = new Dialog(mActivity, R.style.CustomDialog);
        this.dialogShare = dialog;
        
		// ShareSDK must be initialised before the getPlatform calls below.
		ShareSDK.initSDK(mActivity,Constant.SHARE_SDK_APP_ID);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Passing this makes the activity the click listener for the share buttons, which is why
		// onClick also checks the share ids.
		ShareTools.initShareDialog(dialog,inflater,this);
		mPlatformWeixin = ShareSDK.getPlatform (Wechat.NAME);
		mPlatformCircle = ShareSDK.getPlatform (WechatMoments.NAME);
		mPlatformWeibo = ShareSDK.getPlatform (SinaWeibo.NAME);
		mPlatformWeixin.setPlatformActionListener (this);
		mPlatformCircle.setPlatformActionListener (this);
		mPlatformWeibo.setPlatformActionListener (this);
	}

    /**
     * 初始化事件监听
     */
    private void initListener() {
        layBack.setOnClickListener(this);
        layShare.setOnClickListener(this);
        layShop.setOnClickListener(this);
        layCart.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        btnOneClickBuy.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);
        layAttributeBg.setOnClickListener(this);
        layAttributeClose.setOnClickListener(this);
        layAttribute.setOnClickListener(this);
        layReduce.setOnClickListener(this);
        layAdd.setOnClickListener(this);
        tvCount.setOnClickListener(this);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Loading is asynchronous; the views fill in later through MSG_GET_DATA_SUCCESS.
        getDataFromService();
    }

    /**
     * 刷新控件状态
     */
    private void refreshView() {
        // Collect icon follows the server flag; switchCollect later flips it in place.
        ivCollect.setImageResource(mItem.isCollected ? R.drawable.ic_mall_goods_detail_collected
                : R.drawable.ic_mall_goods_detail_not_collected);

        // First load adds both fragments; the detail page goes in the upper container and the web
        // page in the lower one of the DragLayout.
        if (mFragmentDetail == null) {
            mFragmentDetail = new FragmentMallGoodsDetail();
            mFragmentWeb = new FragmentMallGoodsDetailWeb();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lay_mall_goods_detail_top, mFragmentDetail)
                    .add(R.id.lay_mall_goods_detail_bottom, mFragmentWeb)
                    .commit();
            // Page listener is attached only once, together with the fragments it drives.
            layGoods.setPageChangeListener(new OnPageChangeListener());
        }
        else {
            // On later loads the existing fragments are rebound and the web page is reloaded from
            // the item's URL, instead of stacking duplicate fragments.
            mFragmentDetail.bindData();
            mFragmentWeb.loadUrl(mItem.detailUrl);
        }

        // initAttribute must run before refreshAttribute, because it clears chosenAttribute and
        // rebuilds the tags that refreshAttribute describes.
        refreshCartGoodsCount();
        refreshStatus();
        initAttribute();
        refreshAttribute();
    }

    /**
     * 刷新状态
     */
    private void refreshStatus() {
        // Three exclusive states. A status other than Normal shows only the unavailable button and
        // hides the collect icon, whatever the stock. A Normal item whose attributes have stocks 0
        // and 0 totals 0, so it shows sold-out but keeps the collect icon. Any positive total
        // shows both purchase buttons.
        if (mItem.status != ItemGoodsDetail.Status.Normal) {
            ivCollect.setVisibility(View.GONE);
            btnOneClickBuy.setVisibility(View.GONE);
            btnAddToCart.setVisibility(View.GONE);
            btnSoldOut.setVisibility(View.GONE);
            btnUnavailable.setVisibility(View.VISIBLE);
        }
        else if (getTotalStock() == 0) {
            ivCollect.setVisibility(View.VISIBLE);
            btnOneClickBuy.setVisibility(View.GONE);
            btnAddToCart.setVisibility(View.GONE);
            btnSoldOut.setVisibility(View.VISIBLE);
            btnUnavailable.setVisibility(View.GONE);
        }
        else {
            ivCollect.setVisibility(View.VISIBLE);
            btnOneClickBuy.setVisibility(View.VISIBLE);
            btnAddToCart.setVisibility(View.VISIBLE);
            btnSoldOut.setVisibility(View.GONE);
            btnUnavailable.setVisibility(View.GONE);
        }
    }

    /**
     * 根据属性, 获取商品总的库存量
     *
     * @return 商品总的库存量
     */
    private int getTotalStock() {
        // Sums stock over every attribute; an empty attribute list totals 0 and so reads as sold
        // out.
        int total = 0;
        for (ItemGoodsAttribute item : mItem.attributes)
            total += item.stock;
        return total;
    }

    /**
     * 刷新购物车商品数量
     */
    private void refreshCartGoodsCount() {
        // Reads the per-store count last saved by addToCart; 0 hides the badge entirely.
        int count = ItemCart.getCartGoodsCount(mStoreId);
        if (count == 0)
            tvCartNumber.setVisibility(View.GONE);
        else {
            tvCartNumber.setVisibility(View.VISIBLE);
            tvCartNumber.setText(String.valueOf(count));
        }
    }

    /**
     * 初始化列表属性
     */
    private void initAttribute() {
        // Cleared so a reload never keeps a selection that points into the previous item's
        // attribute list.
        mItem.chosenAttribute = null;
        flAttributes.removeAllViews();
        for (int i = 0; i < mItem.attributes.size(); i++) {
            ItemGoodsAttribute attribute = mItem.attributes.get(i);
            // One tag per attribute, in list order; the view is added to the layout before it is
            // initialised.
            TagMallGoodsDetailAttribute tag = new TagMallGoodsDetailAttribute(mActivity);
            flAttributes.addView(tag);
            tag.initTag(attribute.name);
            // The view tag carries the attribute object, which OnAttributeClickListener casts back
            // when the tag is pressed.
            tag.setTag(attribute);
            tag.setOnClickListener(mOnAttributeClick);
            // Out-of-stock attributes are disabled, so a chosen attribute normally has stock above
            // 0.
            tag.setTagEnable(attribute.stock > 0);
            tag.setChecked(false);

        }
    }

    /**
     * 刷新属性的控件状态
     */
    private void refreshAttribute() {
        // 图片内容
        ImageUtils.loadImage(mActivity, mItem.images.get(0), ivAttribute, R.drawable.default_img, true, null);

        // 属性文本
        if (mItem.chosenAttribute == null) {
            // 商品名
            tvAttributeName.setText(R.string.txt_mall_goods_detail_attribute_name_not_choose);

            // 价格
            DecimalFormat format = new DecimalFormat("#.##");
            // "#.##" keeps at most two decimals and drops trailing zeros: 12.5 shows 12.5, 12.0
            // shows 12, and 9.999 shows 10.
            tvAttributePrice.setText(String.format("价格: ￥%s", format.format(mItem.price)));

            // With no attribute chosen, both steppers are disabled and the quantity is reset to 1.
            layReduce.setEnabled(false);
            layAdd.setEnabled(false);
            mItem.count = 1;
            tvCount.setText(String.valueOf(mItem.count));
        }
        else {
            tvAttributeName.setText(mItem.chosenAttribute.name);
            DecimalFormat format = new DecimalFormat("#.##");
            tvAttributePrice.setText(String.format("价格: ￥%s", format.format(mItem.chosenAttribute.price)));

            // Clamps the count into [1, stock]. With stock 3, a count of 5 becomes 3; reduce is
            // enabled (3 > 1) and add is disabled (3 < 3 is false). A count of 0 becomes 1.
            if (mItem.count < 1) {
                mItem.count = 1;
            }
            else if (mItem.count > mItem.chosenAttribute.stock) {
                mItem.count = mItem.chosenAttribute.stock;
            }
            layReduce.setEnabled(mItem.count > 1);
            layAdd.setEnabled(mItem.count < mItem.chosenAttribute.stock);
            tvCount.setText(String.valueOf(mItem.count));
        }

        // frgment详情的属性
        mFragmentDetail.refreshAttribute();
    }

    /**
     * 显示属性选择布局
     */
    public void showAttributeView() {
        // A call during any running animation is dropped, not queued.
        if (mIsAnimating)
            return;

        // One 350 ms value from 0 to 1 drives three effects. At 0.4 the background alpha is 0.2
        // and the panel scaleY is 0.5. The scale reaches 1 at 0.8, after which the content fades
        // in.
        ValueAnimator ani = ValueAnimator.ofFloat(0, 1).setDuration(350);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 设置透明背景
                float value = (float) animation.getAnimatedValue();
                layAttributeBg.setAlpha(0.5f * value);

                // 属性布局动画
                layAttribute.setScaleY(1.25 * value >= 1 ? 1 : 1.25f * value);
                // Content alpha is value * 5 - 4 over the last fifth: 0.8 gives 0, 0.9 gives 0.5,
                // and 1 gives 1.
                if (value >= 0.8)
                    layAttributeContent.setAlpha(value * 5 - 4);
            }
        });
        ani.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Flags are set on start, so a click arriving mid-animation sees the panel as
                // showing.
                mIsAnimating = true;
                mIsShowingAttribute = true;

                layAttributeBg.setVisibility(View.VISIBLE);
                // Alphas are reset before the first frame so the background and content do not
                // flash at values left over from an earlier run.
                layAttributeBg.setAlpha(0);
                layAttribute.setVisibility(View.VISIBLE);
                layAttributeContent.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsAnimating = false;
            }
        });
        ani.start();
    }

    /**
     * 隐藏属于选择布局
     */
    public void hideAttributeView() {
        if (mIsAnimating)
            return;

        // Slides the panel down by its own height plus 48 dp, moving it fully below its resting
        // place.
        ObjectAnimator ani = ObjectAnimator.ofFloat(
                layAttribute, "translationY", 0, layAttribute.getMeasuredHeight() + ScreenUtils.dip2px(mActivity, 48)
        );
        ani.setDuration(150);
        ani.setInterpolator(new AccelerateInterpolator());
        ani.start();

        // The 200 ms background fade outlasts the 150 ms slide, so its end listener hides both
        // views only after the slide has finished.
        ValueAnimator valueAni = ValueAnimator.ofFloat(1, 0).setDuration(200);
        valueAni.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 设置透明背景
                float value = (float) animation.getAnimatedValue();
                layAttributeBg.setAlpha(0.5f * value);
            }
        });
        valueAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsAnimating = true;
                mIsShowingAttribute = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsAnimating = false;
                layAttributeBg.setVisibility(View.GONE);
                layAttribute.setVisibility(View.GONE);

                // Translation is reset because the show animation only scales and expects the
                // panel at its natural position.
                layAttribute.setTranslationY(0);
            }
        });
        valueAni.start();
    }

    /**
     * 显示修改数量的对话框
     */
    private void showEditCountDialog() {
        // The dialog and its views are built once and reused on later opens.
        if (dialogEdit == null) {
            dialogEdit = new Dialog(mActivity, R.style.CustomDialog);
            View view = View.inflate(mActivity, R.layout.dialog_mall_cart_edit_count, null);

            View layDialog = view.findViewById(R.id.lay_dialog);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
            // Dialog width is 80% of the screen width, set on the inflated layout's root
            // parameters.
            params.width = (int) (0.8 * ScreenUtils.getScreenWidth(mActivity));
            layDialog.setLayoutParams(params);

            ivDialogReduce = (ImageView) view.findViewById(R.id.iv_mall_cart_dialog_reduce);
            etDialogCount = (EditText) view.findViewById(R.id.et_mall_cart_dialog_count);
            ivDialogAdd = (ImageView) view.findViewById(R.id.iv_mall_cart_dialog_add);
            ivDialogReduce.setOnClickListener(this);
            // This activity's onTextChanged validates each edit against the chosen attribute's
            // stock.
            etDialogCount.addTextChangedListener(this);
            ivDialogAdd.setOnClickListener(this);

            btnDialogCancel = view.findViewById(R.id.tv_dialog_cancel);
            btnDialogCancel.setOnClickListener(this);
            btnDialogConfirm = view.findViewById(R.id.tv_dialog_confirm);
            btnDialogConfirm.setOnClickListener(this);

            dialogEdit.setContentView(view);
            dialogEdit.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Opens the keyboard once the dialog is visible, so the field can be typed
                    // into at once.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etDialogCount, InputMethodManager.SHOW_IMPLICIT);

                    // Moves the caret after the last digit.
                    etDialogCount.setSelection(etDialogCount.length());
                }
            });
        }
        // Each open starts from the panel's current quantity, clamped to [1, stock].
        refreshDialogStatus(mItem.count);
        dialogEdit.show();
    }

    /**
     * 刷新对话框的状态
     */
    private void refreshDialogStatus(int count) {
        // Clamps to [1, stock] before writing the text: with stock 4, a count of 7 writes 4 and
        // disables add. The written text is already valid, so onTextChanged shows no toast.
        if (count < 1) {
            count = 1;
        }
        else if (count > mItem.chosenAttribute.stock) {
            count = mItem.chosenAttribute.stock;
        }
        ivDialogReduce.setEnabled(count > 1);
        ivDialogAdd.setEnabled(count < mItem.chosenAttribute.stock);
        etDialogCount.setText(String.valueOf(count));
    }

    /**
     * 从网络获取数据
     */
    private void getDataFromService() {
        // Posted rather than shown directly, so the dialog appears on a later pass of the main
        // loop.
        mHandler.sendEmptyMessage(MSG_SHOW_DIALOG_WAIT);

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("storeId", String.valueOf(mStoreId));
        params.put("goodsId", String.valueOf(mGoodsId));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/goods/getGoodsInfo", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    // cn 0 means success; any other value shows the server message and leaves
                    // mItem unchanged.
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    if (base.cn == 0) {
                        // The item is parsed here, but views are touched only through the success
                        // message.
                        mItem = ItemGoodsDetail.parserSingle(base.data.getJSONObject("goods"));
                        mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
                    }
                    else
                        ToastUtils.show(base.message);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures post the fail message, which dismisses the wait dialog again
                    // and shows the network-error toast.
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }
        });
    }

    /**
     * 切换收藏状态
     */
    private void switchCollect() {
        dialogWait.show();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("storeId", String.valueOf(mStoreId));
        params.put("goodsId", String.valueOf(mGoodsId));

        // Endpoint chosen from the current flag: add when not collected, cancel when collected.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + (!mItem.isCollected ? "shop/favorite/addGoods" : "shop/favorite/cancelGoods"),
                params, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        dialogWait.dismiss();

                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            if (base.cn == 0) {
                                // The flag flips only after the server confirms, so a failed
                                // request leaves icon and state unchanged.
                                mItem.isCollected = !mItem.isCollected;
                                ToastUtils.show(mItem.isCollected ? R.string.toast_mall_goods_detail_collect_success :
                                        R.string.toast_mall_goods_detail_cancel_collect_success);
                                ivCollect.setImageResource(mItem.isCollected ? R.drawable.ic_mall_goods_detail_collected
                                        : R.drawable.ic_mall_goods_detail_not_collected);
                                return;
                            }
                            ToastUtils.show(base.message);
                            return;
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached only when parsing throws; the two returns above skip it.
                        ToastUtils.show(R.string.toast_mall_network_error);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dialogWait.dismiss();
                        ToastUtils.show(R.string.toast_mall_network_error);
                    }
                });
    }

    /**
     * 一键购买
     */
    private void oneClickBuy() {
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("storeId", String.valueOf(mStoreId));
        params.put("goodsId", String.valueOf(mGoodsId));
        // Needs a chosen attribute; onClick calls this only when one is set.
        params.put("attributeId", String.valueOf(mItem.chosenAttribute.id));
        // Quantity is sent as the displayed text, which refreshAttribute keeps within [1, stock].
        params.put("goodsNum", tvCount.getText().toString());

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/buy/stepOne", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    // 解析数据
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    if (base.cn == 0) {
                        // Checkout data from the server is completed with a single cart line built
                        // from the chosen attribute and the displayed quantity.
                        ItemCheckout item = ItemCheckout.parser(base.data,mStoreId);
                        item.storeId = mStoreId;
                        List<ItemCart> itemcarts = new ArrayList<>();
                        ItemCart itemCart = new ItemCart();
                        itemCart.goodsImage = mItem.images.get(0);
                        itemCart.goodsCount = Integer.parseInt(tvCount.getText().toString());
                        itemCart.goodsId = mGoodsId;
                        itemCart.attributeId = mItem.chosenAttribute.id;
                        itemCart.attributeName = mItem.chosenAttribute.name;
                        itemCart.goodsPrice = mItem.chosenAttribute.price;
                        itemCart.storeId = mStoreId;
                        itemCart.goodsName = mItem.name;
                        itemcarts.add(itemCart);
                        item.goodsItems.addAll(itemcarts);
                        // An addressId of 0 sends the user to create an address before checkout;
                        // otherwise checkout opens directly.
                        if (item.addressId == 0) {
                            // 跳转到新增地址
                            ActivityMallAddressDetail.redirectToActivityCreateForCheckoutFromOneClick(mActivity, item);
                        }

                        else {
                            // 跳转到结算页
                            ActivityMallCheckout.redirectToActivityOneClick(mActivity, item);
                        }
                    }
                    else {
                        ToastUtils.show(base.message);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The wait dialog is dismissed by the fail message's handler branch.
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }
        });
    }

    /**
     * 加入购物车
     */
    private void addToCart() {
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("storeId", String.valueOf(mStoreId));
        params.put("goodsId", String.valueOf(mGoodsId));
        params.put("attributeId", String.valueOf(mItem.chosenAttribute.id));
        params.put("goodsNum", tvCount.getText().toString());

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/cart/add", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    if (base.cn == 0) {
                        ToastUtils.show(R.string.toast_mall_goods_detail_add_to_cart_success);
                        // The server returns the store's new total cart count; it is saved per
                        // store and the badge is redrawn from it.
                        int count = JsonParserBase.getInt(base.data, "num");
                        ItemCart.saveCartGoodsCount(count, mStoreId);
                        refreshCartGoodsCount();
                    }
                    else {
                        ToastUtils.show(base.message);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }
        });
    }

    @Override
    public void onClick(View v) {
		// Share-sheet buttons are matched by id first; none of them is a field tested below, so
		// the later checks leave them alone.
		switch (v.getId()) {
		case R.id.lay_share_weixin:
			dialogShare.dismiss();
			shareWechat();
			break;
		case R.id.lay_share_circle:
			dialogShare.dismiss();
			shareWechatCircle();
			break;
		case R.id.lay_share_weibo:
			dialogShare.dismiss();
			shareWeibo();
			break;
		case R.id.lay_share_cancel:
			dialogShare.dismiss();
			break;
		}
    	
        // Back, share, shop and cart need no attribute; share and shop need a loaded item.
        if (v == layBack)
            finish();
        else if (v == layShare && mItem != null){
        	dialogShare.show();
        }
        else if (v == layShop) {
            if (mItem != null)
                ActivityMallHome.redirectToActivity(mActivity, mItem.storeId,mItem.storeName,mItem.storePhone);
        }
        else if (v == layCart) {
            // The cart opens even before the item has loaded, since it needs only the store id.
            ActivityMallCart.redirectToActivity(mActivity, mStoreId);
        }
        else if (v == ivCollect && mItem != null) {
            switchCollect();
        }
        else if (v == btnOneClickBuy && mItem != null) {
            // Without an attribute: if the panel is hidden it opens; if it is already open, the
            // panel is refreshed and the user is prompted to pick one.
            if (mItem.chosenAttribute == null) {
                if (mIsShowingAttribute) {
                    refreshAttribute();
                    ToastUtils.show(R.string.toast_mall_goods_detail_choose_attribute);
                }
                else
                    showAttributeView();
            }
            else
                oneClickBuy();
        }
        else if (v == btnAddToCart && mItem != null) {
            if (mItem.chosenAttribute == null) {
                if (mIsShowingAttribute) {
                    refreshAttribute();
                    ToastUtils.show(R.string.toast_mall_goods_detail_choose_attribute);
                }
                else
                    showAttributeView();
            }
            else
                addToCart();
        }
        else if (v == layAttributeClose || v == layAttributeBg) {
            hideAttributeView();
        }
        else if (v == layReduce) {
            // The count is changed first and refreshAttribute then clamps it; the steppers are
            // also disabled at the bounds.
            mItem.count--;
            refreshAttribute();
        }
        else if (v == tvCount) {
            // The quantity dialog needs a chosen attribute for its stock limit.
            if (mItem.chosenAttribute != null)
                showEditCountDialog();
            else
                ToastUtils.show(R.string.toast_mall_goods_detail_choose_attribute);
        }
        else if (v == layAdd) {
            mItem.count++;
            refreshAttribute();
        }

        // The dialog section runs for every click once the dialog exists; clicks on other views
        // match none of its branches.
        if (etDialogCount == null)
            return;
        String text = etDialogCount.getText().toString();
        // An empty field counts as 0, so add gives 1, and reduce gives -1, which
        // refreshDialogStatus clamps to 1.
        if (text.isEmpty())
            text = "0";
        int count = Integer.parseInt(text);
        if (v == ivDialogReduce) {
            count--;
            refreshDialogStatus(count);
            etDialogCount.setSelection(etDialogCount.length());
        }
        else if (v == ivDialogAdd) {
            count++;
            refreshDialogStatus(count);
            etDialogCount.setSelection(etDialogCount.length());
        }
        else if (v == btnDialogCancel) {
            dialogEdit.dismiss();
        }
        else if (v == btnDialogConfirm) {
            // Confirm writes the clamped text first and reads it back, so mItem.count gets a value
            // in [1, stock]; an empty field becomes 1.
            refreshDialogStatus(count);
            mItem.count = Integer.parseInt(etDialogCount.getText().toString());
            refreshAttribute();
            dialogEdit.dismiss();
        }
    }

 
	private void shareWeibo(){
		// Weibo and Moments share the description, detail URL and first image.
		SinaWeibo.ShareParams sp = ShareTools.getShareParamsWeibo(mItem.description,mItem.detailUrl,mItem.images.get(0));
		mPlatformWeibo.share (sp);
	}

    private void shareWechatCircle(){
    	WechatMoments.ShareParams sp= ShareTools.getShareParamsCircle(mItem.description,mItem.detailUrl,mItem.images.get(0));
    	mPlatformCircle.share (sp);
    }
    
    private void shareWechat(){
    	// WeChat also passes the item name.
    	Wechat.ShareParams sp = ShareTools.getShareParamsWeixin(mItem.name,mItem.description,mItem.detailUrl,mItem.images.get(0));
    	mPlatformWeixin.share (sp);
    }
    

	/**
	 * Only onTextChanged does work; the other two TextWatcher methods are empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field is left alone so the user can clear it and type a new number.
        if (TextUtils.isEmpty(etDialogCount.getText().toString()))
            return;
        int currentCount = Integer.parseInt(etDialogCount.getText().toString());
        boolean invalid = false;

        // With stock 5 and "8" typed, the over-limit toast shows and the field is rewritten as 5;
        // a typed 0 becomes 1 with the invalid-count toast.
        if (currentCount > mItem.chosenAttribute.stock) {
            ToastUtils.show(R.string.toast_mall_cart_item_count_over_limit);
            invalid = true;
        }
        else if (currentCount < 1) {
            ToastUtils.show(R.string.toast_mall_cart_item_count_invalid);
            invalid = true;
        }

        if (invalid) {
            // The listener is detached while the text is rewritten, so the setText inside
            // refreshDialogStatus does not re-enter this method.
            etDialogCount.removeTextChangedListener(this);
            refreshDialogStatus(currentCount);
            // Only the main panel is redrawn; mItem.count changes only on confirm.
            refreshAttribute();
            etDialogCount.setSelection(etDialogCount.getText().length());
            etDialogCount.addTextChangedListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // An open attribute panel is closed first; only a second back press leaves the screen.
        if (mIsShowingAttribute)
            hideAttributeView();
        else
            super.onBackPressed();
    }

    /**
     * 获取商品详情
     *
     * @return 商品详情
     */
    public ItemGoodsDetail getGoodsDetail() {
        // Null until the first successful load.
        return mItem;
    }

    /**
     * 获取公用的queue
     *
     * @return queue
     */
    public RequestQueue getRequestQueue() {
        // The same queue this activity uses for its own requests.
        return mQueue;
    }

    /**
     * 修改进度条的状态
     *
     * @param show     是否显示
     * @param progress 进度
     */
    public void setWebProgressBarStatus(boolean show, int progress) {
        // Public so that other objects holding this activity can drive the bar; changePage also
        // hides it when returning to the top page.
        if (show) {
            pbWeb.setVisibility(View.VISIBLE);
            pbWeb.setProgress(progress);
        }
        else
            pbWeb.setVisibility(View.GONE);
    }

    /**
     * Single choice: pressing the checked tag clears the selection; pressing another tag moves the
     * selection to it.
     */
    class OnAttributeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The attribute stored by initAttribute through setTag.
            ItemGoodsAttribute item = (ItemGoodsAttribute) v.getTag();
            TagMallGoodsDetailAttribute current = (TagMallGoodsDetailAttribute) v;

            // 当前标签已经选中, 则取消选中
            if (current.isChecked()) {
                current.setChecked(false);
                mItem.chosenAttribute = null;
            }
            // 当前标签未选中, 则取消其他标签并选中当前标签
            else {
                // Every tag is unchecked, including the current one, before the current tag is
                // checked, so at most one tag is checked at a time.
                for (int i = 0; i < flAttributes.getChildCount(); i++) {
                    TagMallGoodsDetailAttribute tag = (TagMallGoodsDetailAttribute) flAttributes.getChildAt(i);
                    tag.setChecked(false);
                }
                current.setChecked(true);
                mItem.chosenAttribute = item;
            }

            // Redraws price, name and quantity bounds for the new selection.
            refreshAttribute();
        }
    }

    /**
     * Reacts to the DragLayout switching between the upper detail page and the lower web page.
     */
    class OnPageChangeListener implements DragLayout.PageChangeNotifier {
        @Override
        public void changePage(int position) {
            // 上一个页面
            if (position == 0) {
                // Top page: the title background is transparent and the title hidden; the web
                // fragment gets an empty URL and the progress bar is hidden.
                layTitleBg.setAlpha(0);
                tvTitle.setVisibility(View.INVISIBLE);
                mFragmentDetail.showPullText(true);
                mFragmentWeb.showPullText(false);
                mFragmentWeb.loadUrl("");
                setWebProgressBarStatus(false, 0);
            }
            // 下一个页面
            else {
                layTitleBg.setAlpha(1);
                tvTitle.setVisibility(View.VISIBLE);
                mFragmentDetail.showPullText(false);
                mFragmentWeb.showPullText(true);
                // The lower page reloads the item's detail URL each time it is reached.
                mFragmentWeb.loadUrl(mItem.detailUrl);
            }
        }
    }

	/**
	 * Share results are ignored; none of the three callbacks gives the user any feedback.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
	}
}
