/*
 * Shows FragmentMainDiscovery in this screen's lay_find_content container, under a title bar whose
 * back area closes the activity.
 */
package com.galvebex.healthaide.newfitness;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.fragment.FragmentMainDiscovery;
import com.galvebex.healthaide.common.activity.BaseActivity;

/**
 * 发现：从"我的"进入，显示发现页的内容（find/get-list）。
 */
public class ActivityFind extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        ((TextView) findViewById(R.id.tv_title)).setText("发现");
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        if (savedInstanceState == null) {
            // After recreation the FragmentManager restores the fragment itself, so adding it
            // again would stack a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lay_find_content, new FragmentMainDiscovery()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back area has this listener, so any click here finishes the activity.
        finish();
    }
}
