/*
 * Shows the goods of one category in one store. The title, store id and category id come from the
 * launching intent. The title is set on the header, and a FragmentMallGoodsList for that store and
 * category is placed in the container. Tapping back finishes the screen.
 */
package com.galvebex.healthaide.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.mall.fragment.FragmentMallGoodsList;

/**
 * 商品分类
 */
public class ActivityMallCategory extends BaseActivity implements View.OnClickListener{
    private static final String INTENT_TITLE = "pageTitle";
    private static final String INTENT_STORE_ID = "storeId";
    private static final String INTENT_CATEGORY_ID = "categoryId";

    /**
     * @param title          页面标题
     * @param storeId        店铺Id
     * @param categoryId     想这个页面传递一个类别Id，然后装载这个类别的数据
     */
    public static void redirectToActivity(Context context, String title,int storeId, int categoryId) {
        Intent intent = new Intent(context, ActivityMallCategory.class);
        // NEW_TASK lets a non-Activity context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_STORE_ID, storeId);
        intent.putExtra(INTENT_CATEGORY_ID, categoryId);
        context.startActivity(intent);
    }

    private View backView;
    private TextView tvTitle;

    private FragmentManager mManager;

    private String mTitle;
    private int mStoreId;
    private int mCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_category);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mManager = getSupportFragmentManager();

        mTitle = getIntent().getStringExtra(INTENT_TITLE);
        // A missing store or category id defaults to 0 and is passed on to the fragment as is.
        mStoreId = getIntent().getIntExtra(INTENT_STORE_ID, 0);
        mCategoryId = getIntent().getIntExtra(INTENT_CATEGORY_ID, 0);
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);

    }

    private void initListener() {
        backView.setOnClickListener(this);
    }

    private void bindData() {
        tvTitle.setText(mTitle);
        // Checks that the container is empty so a fragment restored after recreation is not added
        // twice; the title is still set on every create.
        if (mManager.findFragmentById(R.id.fl_mall_category) == null) {
            mManager.beginTransaction().add(R.id.fl_mall_category, FragmentMallGoodsList.getFragment(mStoreId, mCategoryId)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }
}
