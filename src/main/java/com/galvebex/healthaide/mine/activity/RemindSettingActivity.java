/*
 * Reminder settings screen with five check boxes, each mirrored to its own persisted boolean
 * through SPUtils. onCreate inflates the layout and then setTitleBar wires the back button, loads
 * each stored state, and only afterwards attaches listeners that save every change and show an on
 * or off toast. The keys end in a space, and each read and write uses the same spelling, so any
 * edit to a key must be made in both places or the stored value is lost.
 */
package com.galvebex.healthaide.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;

/**
 * Implements OnClickListener only for the title bar's back area.
 */
public class RemindSettingActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_remindsetting);
        // Must follow setContentView, since every findViewById in setTitleBar needs the inflated
        // layout.
        setTitleBar();
    }

    private void setTitleBar() {
        // Clicks here go to onClick, which closes the screen.
        findViewById(R.id.title_left_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.txt_setting_notify);
        final CheckBox slidingremind = (CheckBox) findViewById(R.id.slipBtn1);
        CheckBox slipBtnplan = (CheckBox) findViewById(R.id.slipBtnplan);
        CheckBox slipBtnper = (CheckBox) findViewById(R.id.slipBtnper);
        CheckBox slipBtnperclass = (CheckBox) findViewById(R.id.slipBtnperclass);
        CheckBox slipBtnjiao = (CheckBox) findViewById(R.id.slipBtnjiao);
        // Shows the stored values, set before the listeners so that nothing is written or toasted.
        slidingremind.setChecked(SPUtils.getInstance().getBoolean("slidingremind ", false));
        slipBtnplan.setChecked(SPUtils.getInstance().getBoolean("slipBtnplan ", false));
        slipBtnper.setChecked(SPUtils.getInstance().getBoolean("slipBtnper ", false));
        slipBtnperclass.setChecked(SPUtils.getInstance().getBoolean("slipBtnperclass ", false));
        slipBtnjiao.setChecked(SPUtils.getInstance().getBoolean("slipBtnjiao ", false));

        // Each listener stores isChecked under the key its box was loaded from, then shows "打开"
        // (on) or "关闭" (off).
        slidingremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches write the same value as isChecked, so after any toggle the stored
                // flag matches the box.
                if (isChecked) {
                    SPUtils.getInstance().putBoolean("slidingremind ", true);
                    Toast.makeText(getApplicationContext(),  "打开", 1000).show();
                } else {
                    SPUtils.getInstance().putBoolean("slidingremind ", false);

                    Toast.makeText(getApplicationContext(),  "关闭", 1000).show();
                }
            }
        });
        // Same pattern as above for the "slipBtnplan " key.
        slipBtnplan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtils.getInstance().putBoolean("slipBtnplan ", true);
                    Toast.makeText(getApplicationContext(),  "打开", 1000).show();
                } else {
                    SPUtils.getInstance().putBoolean("slipBtnplan ", false);
                    Toast.makeText(getApplicationContext(),  "关闭", 1000).show();
                }
            }
        });
        // Same pattern for the "slipBtnper " key.
        slipBtnper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtils.getInstance().putBoolean("slipBtnper ", true);

                    Toast.makeText(getApplicationContext(),  "打开", 1000).show();
                } else {
                    SPUtils.getInstance().putBoolean("slipBtnper ", false);
                    Toast.makeText(getApplicationContext(),  "关闭", 1000).show();
                }
            }
        });
        // Same pattern for the "slipBtnperclass " key.
        slipBtnperclass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtils.getInstance().putBoolean("slipBtnperclass ", true);
                    Toast.makeText(getApplicationContext(),  "打开", 1000).show();
                } else {
                    SPUtils.getInstance().putBoolean("slipBtnperclass ", false);
                    Toast.makeText(getApplicationContext(),  "关闭", 1000).show();
                }
            }
        });
        // Same pattern for the "slipBtnjiao " key.
        slipBtnjiao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtils.getInstance().putBoolean("slipBtnjiao ", true);
                    Toast.makeText(getApplicationContext(),  "打开", 1000).show();
                } else {
                    SPUtils.getInstance().putBoolean("slipBtnjiao ", false);
                    Toast.makeText(getApplicationContext(), "关闭", 1000).show();
                }
            }
        });
    }

    /**
     * Receives clicks only from the views this activity registered, which here is just the back
     * area.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_layout:
                finish();
                break;

            // Any other id is ignored.
            default:
                break;
        }
    }
}
