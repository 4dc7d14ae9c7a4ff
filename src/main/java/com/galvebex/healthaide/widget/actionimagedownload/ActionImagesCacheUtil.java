/*
 * Acts as Volley's ImageLoader cache for one action's frames. getBitmap looks in the memory
 * LruCache, then falls back to the frame file on disk and moves a decoded hit into memory.
 * putBitmap stores in memory and also saves a JPEG copy. Both first map the key to a frame index
 * and ignore keys that match no frame; the constructor creates the directory or throws.
 */
package com.galvebex.healthaide.widget.actionimagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.mine.model.ItemAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 一个动作的帧图片缓存：内存 LruCache 加磁盘文件，第 index 帧存为 <getDiskCachePath()>/<index>。
 * Keys are either the frame index ("3") or Volley's cache key, which ends with the frame's url.
 */
public class ActionImagesCacheUtil implements ImageLoader.ImageCache {

    private final ItemAction mAction;
    private final File mDir;
    private final LruCache<Integer, Bitmap> mMemoryCache;

    public ActionImagesCacheUtil(ItemAction action) throws IOException {
        mAction = action;
        // Uses one directory per action id and type under the app cache dir, so different actions
        // keep separate frame files.
        mDir = new File(HealthAideApplication.getInstance().getCacheDir(), "action_images/" + action.id + "_" + action.type);
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new IOException("Can't create " + mDir);
        }
        // Sets the budget to an eighth of the VM's max heap in bytes. sizeOf counts each bitmap's
        // byte size, so the limit is measured in bytes rather than entries.
        mMemoryCache = new LruCache<Integer, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public String getDiskCachePath() {
        return mDir.getAbsolutePath();
    }

    @Override
    public Bitmap getBitmap(String key) {
        int index = getIndex(key);
        if (index < 0) {
            return null;
        }
        Bitmap bitmap = mMemoryCache.get(index);
        if (bitmap == null) {
            File file = new File(mDir, String.valueOf(index));
            // A missing file or a failed decode leaves bitmap null, which the caller sees as a
            // cache miss.
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    mMemoryCache.put(index, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        int index = getIndex(key);
        if (index < 0) {
            return;
        }
        mMemoryCache.put(index, bitmap);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(mDir, String.valueOf(index)));
            // Writes JPEG at quality 90; JPEG keeps no alpha channel, while the memory copy is the
            // original bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return 帧序号，key 对应不到帧时为 -1
     */
    private int getIndex(String key) {
        // Takes keys made only of digits as indexes directly, so "3" maps to frame 3 without
        // checking the image list.
        if (key.matches("\\d+")) {
            return Integer.parseInt(key);
        }
        // Otherwise returns the first frame, in list order, whose url ends the key.
        for (int i = 0; i < mAction.images.size(); i++) {
            if (key.endsWith(mAction.images.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
