/*
 * A stand-in for the Ping++ payment SDK's payment screen: it closes at once and answers "invalid" (unpaid).
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "invalid")
                .putExtra("error_msg", "no payment client"));
        finish();
    }
}
