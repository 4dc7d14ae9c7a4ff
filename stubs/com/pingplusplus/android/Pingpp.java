/*
 * A stand-in for the Ping++ payment SDK's Pingpp (a payment service; not rebuilt). It answers unpaid: the
 * payment screen it opens returns "invalid", as when no payment client is there.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 241;

    public static void createPayment(Activity activity, String charge) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class)
                .putExtra(PaymentActivity.EXTRA_CHARGE, charge), REQUEST_CODE_PAYMENT);
    }
}
