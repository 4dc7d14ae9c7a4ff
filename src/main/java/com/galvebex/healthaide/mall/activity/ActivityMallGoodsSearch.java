/*
 * Searches one store's goods as the user types, showing the results in a hosted goods list
 * fragment. The store id arrives as an intent extra and is given to the fragment when it is
 * created. Each text change with non-empty text is forwarded to the fragment, and the cancel area
 * empties the field. The back area closes the screen.
 */
package com.galvebex.healthaide.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.mall.fragment.FragmentMallGoodsList;

public class ActivityMallGoodsSearch extends BaseActivity implements View.OnClickListener, TextWatcher {

    private static final String INTENT_STORE_ID = "storeId";

    /**
     * Falls back to 0 when the launching intent carries no store id.
     */
    private int mStoreId;

    public static void redirectToActivity(Context context, int storeId) {
        Intent intent = new Intent(context, ActivityMallGoodsSearch.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_STORE_ID, storeId);
        context.startActivity(intent);
    }

    private View backView;
    private EditText etGoodsSearch;
    private View goodsSearchCancelView;

    private FragmentMallGoodsList fragmentMallGoodsList;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goods_search);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        // Must be read before bindData, which creates the fragment for this store.
        mStoreId = getIntent().getIntExtra(INTENT_STORE_ID, 0);
        mFragmentManager = getSupportFragmentManager();
    }

    private void initView() {
        backView = findViewById(R.id.ly_title_back);
        etGoodsSearch = (EditText) findViewById(R.id.et_goods_search);
        goodsSearchCancelView = findViewById(R.id.ly_goods_search_cancel);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        // This activity is its own TextWatcher; only afterTextChanged does any work.
        etGoodsSearch.addTextChangedListener(this);
        goodsSearchCancelView.setOnClickListener(this);
    }

    private void bindData() {
        // The fragment must exist before any text change, because afterTextChanged calls it
        // directly. A recreated screen takes back the restored one instead of adding a second.
        fragmentMallGoodsList = (FragmentMallGoodsList) mFragmentManager.findFragmentById(R.id.fl_goods_search);
        if (fragmentMallGoodsList == null) {
            fragmentMallGoodsList = FragmentMallGoodsList.getFragment(mStoreId);
            mFragmentManager.beginTransaction().add(R.id.fl_goods_search, fragmentMallGoodsList).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == goodsSearchCancelView) {
            // Clearing fires afterTextChanged with empty text, which is skipped, so the list keeps
            // its last results.
            etGoodsSearch.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the whole field rather than the Editable passed in; both hold the same text here.
        String searchStr = etGoodsSearch.getText().toString();
        if (!TextUtils.isEmpty(searchStr)) {
            // Runs on every edit with the full current text, so typing "tea" starts searches for
            // "t", "te" and "tea" in turn.
            fragmentMallGoodsList.startGoodsSearch(searchStr);
        }
    }
}
