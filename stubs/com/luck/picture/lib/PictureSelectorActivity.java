/*
 * A small replacement of PictureSelector (com.luck.picture.lib): the picker screen. It hands on
 * to the system image picker, copies each picked image into the app's cache (and a compressed
 * copy when asked), and returns the selection it was given followed by the new picks, at most
 * the given number, in its result Intent.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {

    private static final int REQUEST_PICK = 1;
    /** 压缩图的最长边（像素） */
    private static final int COMPRESS_MAX_SIDE = 1280;

    private int maxSelectNum;
    private boolean compress;
    private ArrayList<LocalMedia> selection;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxSelectNum = intent.getIntExtra(PictureSelector.EXTRA_MAX_SELECT_NUM, 9);
        compress = intent.getBooleanExtra(PictureSelector.EXTRA_COMPRESS, false);
        selection = (ArrayList<LocalMedia>) intent.getSerializableExtra(PictureSelector.EXTRA_SELECTED);
        if (selection == null) {
            selection = new ArrayList<>();
        }
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum - selection.size() > 1);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Uri uri : uris) {
                    // Picks beyond maxSelectNum are dropped here without notice, in the order the
                    // system picker returned them, while the library's own album does not let the
                    // user pick more than that number.
                    if (selection.size() >= maxSelectNum) {
                        break;
                    }
                    LocalMedia media = toLocalMedia(uri);
                    if (media != null) {
                        selection.add(media);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Intent result = new Intent();
                result.putExtra(PictureSelector.EXTRA_RESULT, selection);
                setResult(RESULT_OK, result);
                finish();
            }
        }.execute();
    }

    private LocalMedia toLocalMedia(Uri uri) {
        try {
            String path;
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
                File file = new File(cacheDir(), System.currentTimeMillis() + "_" + selection.size()
                        + "." + (extension == null ? "jpg" : extension));
                InputStream in = getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                copy(in, new FileOutputStream(file));
                path = file.getAbsolutePath();
            }
            LocalMedia media = new LocalMedia(path);
            if (compress) {
                media.setCompressPath(compressImage(path));
            }
            return media;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the path of a JPEG copy whose longest side is at most COMPRESS_MAX_SIDE, or null when
     * the file cannot be decoded as an image
     */
    private String compressImage(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > COMPRESS_MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File file = new File(cacheDir(), "compress_" + new File(path).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }

    private File cacheDir() {
        File base = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File dir = new File(base, "picture_selector");
        dir.mkdirs();
        return dir;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
