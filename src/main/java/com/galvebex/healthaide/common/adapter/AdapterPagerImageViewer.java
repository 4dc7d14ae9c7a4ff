/*
 * Provides ViewPager pages showing one zoomable image per URL, with a spinning progress view until
 * each image is ready. A URL with the "uri:" prefix is shown straight from a local Uri; any other
 * URL is resized through ImageUtils and loaded asynchronously. Tapping a photo finishes the host
 * activity. Long-pressing a remotely loaded image opens a dialog that writes the image to external
 * storage as a JPEG and registers it with the media store.
 */
package com.galvebex.healthaide.common.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AdapterPagerImageViewer extends PagerAdapter {

    private List<String> mUrls;
    private Activity mActivity;
    private PhotoViewAttacher.OnPhotoTapListener mClickListener;
    private OnImageViewLongClickListener mLongClickListener;

    public AdapterPagerImageViewer(Activity activity, List<String> urls) {
        mActivity = activity;
        // The constructor stores its own copy of the list, so later changes to the caller's list
        // do not change getCount.
        this.mUrls = new ArrayList<String>(urls);
        mClickListener = new OnImageViewClickListener();
        // One listener of each kind is shared by every page, since neither keeps state of its own.
        mLongClickListener = new OnImageViewLongClickListener();
    }

    /**
     * instantiateItem always passes a null convertView, so each page inflates a new layout; the
     * tag branch only runs when a caller passes in an existing view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.view_image_viewer, null);
            holder = new Holder();
            holder.iv = (PhotoView) convertView.findViewById(R.id.image);
            holder.progress = (CircularProgressView) convertView.findViewById(R.id.cpv_img_load);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        String url = mUrls.get(position);
        holder.progress.setCapRound(true);
        holder.progress.startAnimation();

        loadImage(url, holder);
        holder.iv.setOnPhotoTapListener(mClickListener);
        return convertView;
    }

    public void loadImage(final String url, final Holder holder) {
        if(url.startsWith("uri:")){
            holder.iv.setImageURI(Uri.parse(url.substring("uri:".length())));
            holder.progress.setVisibility(View.INVISIBLE);
        }else{
            // The remote URL is first rewritten by ImageUtils.formatImageUrl with a size of 500.
            String path = ImageUtils.formatImageUrl(url, 500);
            ImageUtils.loadImage(mActivity, path, holder.iv, 0, true, new ImageUtils.OnLoadImageListener() {
                @Override
                public void onSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progress.setVisibility(View.INVISIBLE);
                    // Long-press saving is enabled only after a successful load, so the save
                    // dialog only appears once the view has an image.
                    holder.iv.setOnLongClickListener(mLongClickListener);
                }

                @Override
                public void onError(Exception e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ToastUtils.show("加载失败");
                }
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object returned by instantiateItem is the View itself, which is why it can be
        // cast and removed here directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = getView(position, null, container);
        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the added View as the page key.
        return view == object;
    }

    static class Holder {
        PhotoView iv;
        CircularProgressView progress;
    }

    // 点击事件
    private class OnImageViewClickListener implements
            PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            mActivity.finish();
        }
    }

    // 长按事件
    private class OnImageViewLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long-press unconsumed.
            showSaveImageDialog((ImageView) v);
            return false;
        }
    }

    private void showSaveImageDialog(final ImageView iv) {
        final Dialog dialog = new Dialog(mActivity,
                R.style.CustomDialog);
        View v = View.inflate(mActivity, R.layout.dialog_save_image, null);
        View lay = v.findViewById(R.id.lay_save_image);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lay.getLayoutParams();
        // The dialog row is 80% of the screen width; on a 1080-pixel-wide screen that is 864
        // pixels.
        params.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.8);
        lay.setLayoutParams(params);

        v.findViewById(R.id.lay_save_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImageToGallery(iv);
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    public void saveImageToGallery(ImageView imageView) {
        // 将ImageView转换成bitmap
        imageView.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a new Bitmap before the cache is turned off, so the
        // saved image does not depend on the cache buffer.
        Bitmap bitmap = Bitmap
                .createBitmap(imageView.getDrawingCache());
        imageView.setDrawingCacheEnabled(false);

        // 获取sd卡路径
        File sdDir = Environment.getExternalStorageDirectory();
        String path = sdDir + "/HealthAide/Image/Saved";
        // 在sd卡内新建文件夹
        File dirFile = new File(path);
        if (!dirFile.exists()) { // 若文件夹不存在，则新建文件夹
            dirFile.mkdirs();
        }

        // 在指定目录下新建fileName文件
        String fileName = System.currentTimeMillis() + ".jpg";
        String filePath = dirFile + "/" + fileName;
        File file = new File(filePath);

        // 将bitmap转换成图片
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 100. The stream is closed in finally even when compress or flush
                // throws, and any IOException shows a failure toast and stops before the gallery
                // steps.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.show("保存失败");
            return;
        }

        // 将图片添加到相册
        try {
            // insertImage also adds the saved file to the media store. A FileNotFoundException is
            // only logged, and the scan broadcast and success toast still run.
            MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        ToastUtils.show("已保存至 /HealthAide/Image/Saved");
    }

}
