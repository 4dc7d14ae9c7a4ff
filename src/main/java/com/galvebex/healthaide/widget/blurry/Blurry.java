/*
 * Offers a chained builder. with creates a Composer that fills a BlurFactor and an async flag,
 * capture binds a source view, and into draws that view to a bitmap and shows the blurred result
 * in an ImageView. The same BlurFactor instance passes from Composer to ImageComposer, and into
 * writes the view's measured size into it before Blur.of reads it. When async was set, only the
 * blur moves to an AsyncTask.
 */
package com.galvebex.healthaide.widget.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.galvebex.healthaide.widget.blurry.internal.Blur;
import com.galvebex.healthaide.widget.blurry.internal.BlurFactor;

/**
 * 模糊图片：Blurry.with(context).radius(..).sampling(..).color(..).async().capture(view).into(imageView)
 * 把 view 当前的画面模糊后放进 imageView。
 */
public class Blurry {

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {
        private Context mContext;
        private BlurFactor mFactor = new BlurFactor();
        private boolean mAsync;

        Composer(Context context) {
            mContext = context;
        }

        public Composer radius(int radius) {
            // Blur.of raises values below 1 to 1.
            mFactor.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            // This is the divisor for the output size; for example, 4 turns a 1080x600 view into a
            // 270x150 bitmap before blurring.
            mFactor.sampling = sampling;
            return this;
        }

        /**
         * 模糊后叠加的颜色(ARGB)
         */
        public Composer color(int color) {
            mFactor.color = color;
            return this;
        }

        /**
         * 在后台线程中模糊
         */
        public Composer async() {
            mAsync = true;
            return this;
        }

        public ImageComposer capture(View capture) {
            // The factor object itself is handed on, so later calls on this Composer change it
            // too.
            return new ImageComposer(mContext, capture, mFactor, mAsync);
        }
    }

    public static class ImageComposer {
        private Context mContext;
        private View mCapture;
        private BlurFactor mFactor;
        private boolean mAsync;

        ImageComposer(Context context, View capture, BlurFactor factor, boolean async) {
            mContext = context;
            mCapture = capture;
            mFactor = factor;
            mAsync = async;
        }

        public void into(final ImageView target) {
            mFactor.width = mCapture.getMeasuredWidth();
            mFactor.height = mCapture.getMeasuredHeight();
            // A view that has not been measured has zero size, and the target is then left
            // unchanged.
            if (mFactor.width <= 0 || mFactor.height <= 0) {
                return;
            }
            // The view is drawn on the calling (UI) thread; only the blur may run in the background.
            final Bitmap source = Bitmap.createBitmap(mFactor.width, mFactor.height, Bitmap.Config.ARGB_8888);
            mCapture.draw(new Canvas(source));
            if (!mAsync) {
                target.setImageBitmap(Blur.of(source, mFactor));
                return;
            }
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return Blur.of(source, mFactor);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // onPostExecute runs on the UI thread, so setting the bitmap here is allowed.
                    target.setImageBitmap(bitmap);
                }
            }.execute();
        }
    }
}
