/*
 * Offers a back control that closes the screen and a scan button that opens the QR code scanner.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.mine.activity.ActivityQRCodeScan;

public class ActivityCoachToEmployee extends BaseActivity implements View.OnClickListener {

    private View backView;
    private Button scanButton;


    public static void redirectToActivity(Context context){
        Intent intent = new Intent(context, ActivityCoachToEmployee.class);
        // FLAG_ACTIVITY_NEW_TASK lets this screen start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_to_employee);
        backView = findViewById(R.id.lay_title_back);
        backView.setOnClickListener(this);
        scanButton = (Button) findViewById(R.id.btn_coach_employee_scan);
        scanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back view and the scan button have this listener, so any click other than back
        // opens the scanner.
        if (v == backView){
            finish();
        }else {
            ActivityQRCodeScan.redirectToActivity(this);
        }
    }
}
