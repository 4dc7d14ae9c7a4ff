/*
 * A small stand-in for support-v13's ActivityCompat (support-v13 is not served here): the permission
 * helpers the app calls are those of support-v4's ActivityCompat, which this extends.
 */
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {

    protected ActivityCompat() {
    }
}
