/*
 * Question-and-answer screen: it hosts a FragmentDiscoverQuestion, shows an ask button that opens
 * the post screen, and refreshes the question list when the bound post service reports a finished
 * ask post. It reuses the layout of the activities screen, so it has the same container and
 * back-button ids. Service binding starts in initVariable, onServiceConnected and onResume
 * register this screen as the service's post listener, onPause clears it when finishing, and
 * onDestroy unbinds.
 */
package com.galvebex.healthaide.behave.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.fragment.FragmentDiscoverQuestion;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;

/**
 * 提问
 */
public class ActivityDiscoverQuestion extends BaseActivity implements
        View.OnClickListener,ServicePostMessage.OnPostListener{

    private RelativeLayout ryBack;
    private TextView tvTitle;
    private Button btnAsk;

    private FragmentManager mFragmentManager;
    private Fragment fragment;

    private ServicePostMessage mServicePostMessage;

    /**
     * Passed to the ask screen as its request code when the ask button is tapped.
     */
    private static final int REQUEST_CODE_NEW_ASK = 2333;
    public static void redirectToDiscoverQuestion(Context context){
        Intent intent = new Intent(context,ActivityDiscoverQuestion.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ask button in this shared layout is made visible in initView, so it shows only on
        // this screen.
        setContentView(R.layout.activity_discover_activitys);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        // Registers again on each return, because another screen bound to the same service may
        // have taken the single listener slot meanwhile; on the first resume the field is still
        // null, and onServiceConnected does the registering.
        super.onResume();
        if (mServicePostMessage != null){
            mServicePostMessage.setOnPostListener(this);
        }
    }

    /**
     * Leaving for good, the screen stops being the shared service's post listener. Cleared here and
     * not in onDestroy, as the screen below may register itself in its onResume before that.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && mServicePostMessage != null) {
            mServicePostMessage.setOnPostListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        mServicePostMessage = null;
        super.onDestroy();
    }

    private void initVariable() {
        mFragmentManager = getSupportFragmentManager();
        // Finds the fragment restored into the container after recreation; it is null on a first
        // launch, and bindData then creates one.
        fragment = mFragmentManager.findFragmentById(R.id.fy_discover_activitys);
        Intent intent = new Intent(this, ServicePostMessage.class);
        // Asynchronous: mServicePostMessage stays null until onServiceConnected runs.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast requires the service's onBind to return a PostMessageBinder.
            mServicePostMessage = ((ServicePostMessage.PostMessageBinder) binder).getService();
            mServicePostMessage.setOnPostListener(ActivityDiscoverQuestion.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServicePostMessage = null;
        }
    };

    private void initView() {
        ryBack = (RelativeLayout) findViewById(R.id.ry_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnAsk = (Button) findViewById(R.id.btn_discover_ask);
        btnAsk.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        ryBack.setOnClickListener(this);
        btnAsk.setOnClickListener(this);
    }

    private void bindData() {
        tvTitle.setText("健身问答");
        // Adds a fragment only on a first launch, so a restored fragment is reused and not
        // duplicated.
        if (fragment == null){
            fragment = new FragmentDiscoverQuestion();
            mFragmentManager.beginTransaction().add(R.id.fy_discover_activitys,fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ry_title_back:
                finish();
                break;
            case R.id.btn_discover_ask:
                // Opens the ask screen with REQUEST_CODE_NEW_ASK.
                ActivityPostMessage.redirectToActivityAsk(this,REQUEST_CODE_NEW_ASK);
                break;
            default:
                break;
        }

    }

    @Override
    public void onPostFinish(ServicePostMessage.ItemPost itemPost) {
        // Only ask posts count; the loop calls refresh on the adapter list entries at indices 0
        // through 4, and the cast requires the hosted fragment to be a FragmentDiscoverQuestion.
        if (itemPost.type == ServicePostMessage.TYPE_ASK){
            for (int i = 0; i < 5; i++) {
                ((FragmentDiscoverQuestion) fragment).getAdapter().mList.get(i).refresh();
            }
        }
    }
}
