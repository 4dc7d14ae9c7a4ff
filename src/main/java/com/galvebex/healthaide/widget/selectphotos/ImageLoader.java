/*
 * Loads local image files into ImageViews: a cache hit is shown at once, otherwise the view is
 * blanked and a pool thread decodes a downsampled bitmap, caches it by path and posts it to the
 * main thread. The view's tag ties each request to its view, since loadImage sets it and the
 * posted result checks it. Request order comes from a deque whose offer adds at the head for LIFO
 * or the tail for FIFO.
 */
package com.galvebex.healthaide.widget.selectphotos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本地图片加载：在线程池中按控件大小缩小解码，结果放进内存缓存。
 * LIFO decodes the newest request first, so the rows in view load before ones scrolled past.
 * A view shows the image only while its tag is still that path.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final ThreadPoolExecutor mExecutor;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * 单例；线程数和顺序以第一次调用为准
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (sInstance == null) {
            sInstance = new ImageLoader(threadCount, type);
        }
        return sInstance;
    }

    private ImageLoader(int threadCount, final Type type) {
        // The cache budget is one eighth of the heap in bytes, matching sizeOf in bytes; e.g. a
        // 256 MB heap allows 32 MB of bitmaps.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // The executor queues work through offer once all core threads are busy, and workers take
        // from the head, so overriding offer alone sets the order.
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return type == Type.LIFO ? offerFirst(runnable) : offerLast(runnable);
            }
        };
        // Fixed pool: core and max are both threadCount and the deque is unbounded, so extra tasks
        // wait in the queue; threadCount must be at least 1 or the constructor throws
        // IllegalArgumentException.
        mExecutor = new ThreadPoolExecutor(threadCount, threadCount, 0, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * @param path      本地图片路径
     * @param imageView 显示图片的控件
     */
    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before the cache check so any decode still running for an older path is
        // ignored for this view.
        imageView.setTag(path);
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clears the previous picture so a reused view shows nothing stale while decoding.
        imageView.setImageBitmap(null);
        // Target width is the layout width when given in pixels, otherwise a quarter of the screen
        // width (270 px on a 1080 px screen); MATCH_PARENT and WRAP_CONTENT are negative, so they
        // take the default.
        final int reqWidth = imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0
                ? imageView.getLayoutParams().width : imageView.getResources().getDisplayMetrics().widthPixels / 4;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, reqWidth);
                // A file that cannot be decoded leaves the view blank and caches nothing.
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so a later request for the same path is a
                // hit.
                mCache.put(path, bitmap);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 解码到不小于 reqWidth 的最小 2 的幂缩放
     */
    private static Bitmap decode(String path, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        int shorter = Math.min(options.outWidth, options.outHeight);
        // Doubles while the shorter side would still reach reqWidth after one more halving. E.g.
        // 4000x3000 with reqWidth 270: 1500, 750, 375 pass, 187 stops, so the sample size is 8 and
        // the shorter side decodes to 375. An unreadable file reports -1 sizes, keeps 1, and its
        // second decode returns null.
        while (shorter / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
