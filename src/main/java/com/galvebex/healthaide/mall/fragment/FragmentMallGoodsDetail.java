/*
 * Shows one product's detail page, always reading the data fresh from the host
 * ActivityMallGoodsDetail through getGoodsDetail() rather than keeping its own copy. onCreateView
 * caches the activity, looks up the views, wires the two clicks and binds the data, in that order,
 * because each step uses what the previous one set. refreshAttribute switches between the "choose
 * an attribute" row and the "chosen attribute and count" row and picks which price to show. It is
 * public, so it can be run again after the selection changes. Taps on either row hand control back
 * to the activity's showAttributeView.
 */
package com.galvebex.healthaide.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsDetail;
import com.galvebex.healthaide.mall.adapter.AdapterMallGoodsDetailImages;
import com.galvebex.healthaide.mall.entity.ItemGoodsDetail;
import com.galvebex.healthaide.widget.autoviewpager.AutoViewPager;
import com.galvebex.healthaide.widget.autoviewpager.hintview.IconHintView;

import java.text.DecimalFormat;

/**
 * 商品详情界面的Fragment类
 */
public class FragmentMallGoodsDetail extends Fragment implements View.OnClickListener {
    /*
     * 界面元素
     */
    private TextView tvName;            // 名字
    private TextView tvPrice;           // 价格
    private TextView tvPull;            // 上拉提示
    private TextView tvDescription;     // 商品描述

    private TextView tvAttributeAndCount;       // 商品属性和数量
    private View layAttributeAndCount;          // 商品属性和数量布局
    private View layAttributeChoose;            // 商品属性选择布局

    private AutoViewPager vpImages;     // 滑动图片浏览设置

    /*
     * 其它变量
     */
    private View mView;                         // 当前界面
    /**
     * Set in initVariable; refreshAttribute returns early while this is still null, that is before
     * onCreateView has run.
     */
    private ActivityMallGoodsDetail mActivity;  // 当前Activity

    /**
     * 创建View时的回调函数
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mall_goods_detail, null);

        // initVariable must come first: initView needs mActivity for the screen width, and
        // bindData reads the goods detail from it.
        initVariable();         // 初始化变量
        initView();             // 初始化界面元素
        initListener();         // 初始化监听事件

        bindData();             // 初始数据绑定

        return mView;
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        mActivity = (ActivityMallGoodsDetail) getActivity();
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        // After these lookups the pager's height is set to the screen width in pixels, which needs
        // mActivity to be set already.
        vpImages = (AutoViewPager) mView.findViewById(R.id.vp_mall_goods_detail_images);
        tvName = (TextView) mView.findViewById(R.id.tv_mall_goods_detail_name);
        tvDescription = (TextView) mView.findViewById(R.id.tv_mall_goods_detail_description);
        tvPrice = (TextView) mView.findViewById(R.id.tv_mall_goods_detail_price);
        layAttributeChoose = mView.findViewById(R.id.lay_mall_goods_detail_attribute_choose);
        layAttributeAndCount = mView.findViewById(R.id.lay_mall_goods_detail_attribute_and_count);
        tvAttributeAndCount = (TextView) mView.findViewById(R.id.tv_mall_goods_detail_attribute_and_count);
        tvPull = (TextView) mView.findViewById(R.id.tv_mall_goods_detail_pull);

        // 计算并改变图片查看的高度
        vpImages.getLayoutParams().height = ScreenUtils.getScreenWidth(mActivity);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        layAttributeChoose.setOnClickListener(this);
        layAttributeAndCount.setOnClickListener(this);
    }

    /***************
     * 自定义函数区
     ***************/
    /**
     * 绑定数据
     */
    public void bindData() {
        refreshView();
    }

    /**
     * 在每次数据发生变化时，刷新页面
     */
    private void refreshView() {
        // Fetched again on each call, so any change the activity made to the detail shows up here.
        ItemGoodsDetail detail = mActivity.getGoodsDetail();

        tvName.setText(detail.name);
        tvDescription.setText(detail.description);
        // A new image adapter and hint view are created on every refreshView call, replacing the
        // previous ones.
        refreshAttribute();
        // 数据绑定
        vpImages.setAdapter(new AdapterMallGoodsDetailImages(mActivity, vpImages, detail.images));
        // 页签设置
        vpImages.setHintView(new IconHintView(mActivity, R.drawable.ic_mall_banner_indicator_selected, R.drawable.ic_mall_banner_indicator_normal,
                ScreenUtils.dip2px(mActivity, 6.0F), ScreenUtils.dip2px(mActivity, 5.0F)));
    }

    /**
     * 刷新商品属性
     */
    public void refreshAttribute() {
        if (mActivity == null) return;
        ItemGoodsDetail detail = mActivity.getGoodsDetail();
        // A null chosenAttribute means nothing is picked yet: show the choose row and the goods'
        // base price.
        if (detail.chosenAttribute == null) {
            layAttributeChoose.setVisibility(View.VISIBLE);
            layAttributeAndCount.setVisibility(View.GONE);

            // "#.##" keeps at most two decimals and drops trailing zeros, e.g. 12.50 gives "￥12.5"
            // and 12.00 gives "￥12".
            tvPrice.setText(String.format("￥%s", new DecimalFormat("#.##").format(detail.price)));
        } else {
            layAttributeChoose.setVisibility(View.GONE);
            layAttributeAndCount.setVisibility(View.VISIBLE);

            // Joins the attribute name and the count, e.g. name "Red" with count 2 gives "Red x2";
            // the price shown then comes from the chosen attribute, not the goods.
            tvAttributeAndCount.setText(detail.chosenAttribute.name + " x"+ detail.count);
            tvPrice.setText(String.format("￥%s", new DecimalFormat("#.##").format(detail.chosenAttribute.price)));
        }
    }

    /**
     * 控制是否显示上拉更多的提示语
     * @param isShow 是否显示上拉提示
     */
    public void showPullText(boolean isShow) {
        // An empty string clears the hint text, but the view keeps its place in the layout.
        tvPull.setText(isShow ? getString(R.string.txt_mall_goods_detail_pull_up_for_more) : "");
    }

    /***************
     * 外部接口调用区
     ***************/

    /**
     * View的单击回调监听
     */
    @Override
    public void onClick(View v) {
        // Both rows open the same attribute picker, whichever of the two is visible.
        if (v == layAttributeChoose || v == layAttributeAndCount) {
            mActivity.showAttributeView();
        }
    }
}
