/*
 * Shows one chat message on its own screen with fade transitions and closes on any tap. bindData
 * chooses the layout from the text length. Text over 140 characters goes into the small view
 * inside the visible scroll view. Shorter text goes into the big view with the scroll view hidden,
 * and is start-aligned once it passes 12 characters. All tap targets share one onClick, which
 * finishes the screen.
 */
package com.galvebex.healthaide.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;

/**
 *
 * 聊天文字查看页，内容超过140字时在可滚动区域小字显示，否则大字显示，点击任意处关闭
 */

public class ActivityChatTextViewer extends BaseActivity implements View.OnClickListener {
    private final static String INTENT_CONTENT = "INTENT_CONTENT";
    private String mContent;
    private TextView tvContentBig, tvContentSmall;

    public static void redirectToActivity(Context context,String content) {
        Intent intent = new Intent(context,ActivityChatTextViewer.class);
        intent.putExtra(INTENT_CONTENT,content);
        // NEW_TASK lets callers holding a non-activity context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setContentView(R.layout.activity_chat_text_viewer);

        mContent = getIntent().getStringExtra(INTENT_CONTENT);
        initView();
        initListener();
        bindData();
    }

    private void initView(){
        tvContentSmall = (TextView) findViewById(R.id.tv_chat_text_viewer_small);
        tvContentBig = (TextView) findViewById(R.id.tv_chat_text_viewer_big);
    }

    private void initListener(){
        findViewById(R.id.lay_chat_text_viewer).setOnClickListener(this);
        findViewById(R.id.sv_chat_text_viewer).setOnClickListener(this);
        tvContentSmall.setOnClickListener(this);
        tvContentBig.setOnClickListener(this);
    }

    private void bindData(){
        // With no content nothing is set, so both views keep their layout text and the scroll view
        // keeps its layout visibility.
        if(mContent == null){
            return;
        }
        // For example, a 200-character message shows small and scrollable, and a 30-character one
        // shows big. The unused view is emptied so only one copy is visible.
        if(mContent.length() > 140){
            findViewById(R.id.sv_chat_text_viewer).setVisibility(View.VISIBLE);
            tvContentSmall.setText(mContent);
            tvContentBig.setText("");
        }else{
            findViewById(R.id.sv_chat_text_viewer).setVisibility(View.GONE);
            tvContentBig.setText(mContent);
            tvContentSmall.setText("");
            // Texts of up to 12 characters keep the big view's layout gravity; longer ones are
            // start-aligned.
            if(mContent.length() > 12){
                tvContentBig.setGravity(Gravity.START);
            }
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }



    /**
     * The fade override is repeated on finish, so closing uses the same fade as opening.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
