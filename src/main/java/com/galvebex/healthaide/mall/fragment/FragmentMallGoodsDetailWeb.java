/*
 * Hosts the web page shown when the goods detail screen is pulled up, together with a pull-back
 * hint. loadUrl and showPullText may be called before or after the view exists. Both store their
 * value and apply it only if the view is there, and onCreateView applies the stored values once
 * the views are found. Page load progress is forwarded to the hosting ActivityMallGoodsDetail.
 */
package com.galvebex.healthaide.mall.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsDetail;
import com.galvebex.healthaide.widget.verticalslideview.VerticalSlideWebView;

/**
 * 商品详情界面上拉后显示的图文详情网页
 */
public class FragmentMallGoodsDetailWeb extends Fragment {
    /*
     * 界面元素
     */
    private VerticalSlideWebView wvDetail;  // 图文详情，滚到顶部后下拉交给 DragLayout 回到商品页
    private TextView tvPull;            // 下拉提示

    /*
     * 其它变量
     */
    private View mView;
    /**
     * Set by casting getActivity(), so this fragment can only be attached to
     * ActivityMallGoodsDetail; any other host throws ClassCastException.
     */
    private ActivityMallGoodsDetail mActivity;
    private String mUrl;                // 当前加载的地址，界面未创建时先记下
    /**
     * Remembered for the same reason as mUrl and applied in onCreateView.
     */
    private boolean mIsShowPullText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mall_goods_detail_web, null);

        initVariable();
        initView();

        // These run after initView so the stored values reach the freshly found views.
        showPullText(mIsShowPullText);
        loadUrl(mUrl);
        return mView;
    }

    private void initVariable() {
        mActivity = (ActivityMallGoodsDetail) getActivity();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        wvDetail = (VerticalSlideWebView) mView.findViewById(R.id.wv_mall_goods_detail_web);
        tvPull = (TextView) mView.findViewById(R.id.tv_mall_goods_detail_web_pull);

        wvDetail.getSettings().setJavaScriptEnabled(true);
        wvDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvDetail.setWebChromeClient(new WebChromeClient() {
            // The first argument is true while loading is under way, e.g. 45 passes (true, 45) and
            // 100 passes (false, 100).
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 加载进度显示在Activity标题栏下的进度条
                mActivity.setWebProgressBarStatus(newProgress < 100, newProgress);
            }
        });
    }

    /**
     * 加载网页，传入空字符串时清空页面
     */
    public void loadUrl(String url) {
        mUrl = url;
        if (wvDetail == null) {
            return;
        }
        // A null or empty url loads about:blank, which replaces any page shown before.
        if (TextUtils.isEmpty(url)) {
            wvDetail.loadUrl("about:blank");
        } else {
            wvDetail.loadUrl(url);
        }
    }

    /**
     * 控制是否显示下拉返回的提示语
     */
    public void showPullText(boolean isShow) {
        mIsShowPullText = isShow;
        if (tvPull != null) {
            tvPull.setText(isShow ? getString(R.string.txt_mall_goods_detail_pull_down_for_back) : "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once destroyed, the reference is cleared, so later loadUrl calls only record the url
        // until a new view is created.
        if (wvDetail != null) {
            wvDetail.destroy();
            wvDetail = null;
        }
    }
}
