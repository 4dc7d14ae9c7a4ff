/*
 * Wraps Glide to load remote images into views, preload them into Glide's cache, and build
 * width-resized image addresses. Both loaders pass an optional OnLoadImageListener through
 * toRequestListener, which adapts it to Glide's RequestListener or yields null when no listener is
 * given.
 */
package com.galvebex.healthaide.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * 用 Glide 加载网络图片
 */
public class ImageUtils {

    /**
     * 图片加载结果，参数与 Glide 的 RequestListener 相同
     */
    public interface OnLoadImageListener {

        void onSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource);

        void onError(Exception e, Object model, Target<Drawable> target, boolean isFirstResource);
    }

    /**
     * @param defaultRes 加载中和加载失败时显示的图片，0 表示没有
     * @param animate    true 时淡入显示；圆角头像等（RoundedImageView）传 false，直接显示
     * @param listener   可为 null
     */
    public static void loadImage(Context context, String url, ImageView imageView, int defaultRes, boolean animate,
                                 OnLoadImageListener listener) {
        // One resource serves as both the placeholder while loading and the image shown on
        // failure.
        RequestBuilder<Drawable> request = Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(defaultRes).error(defaultRes))
                .listener(toRequestListener(listener));
        // With animate true the drawable cross-fades in; otherwise all animation is turned off for
        // this request.
        if (animate) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        } else {
            request = request.apply(RequestOptions.noAnimation());
        }
        request.into(imageView);
    }

    /**
     * 预先下载图片到 Glide 缓存，之后显示时不用再等网络
     */
    public static void preloadImage(Context context, String url, OnLoadImageListener listener) {
        Glide.with(context).load(url).listener(toRequestListener(listener)).preload();
    }

    /**
     * 又拍云图片按宽度缩放的地址，例如 http://host/a.jpg 宽 500 得 http://host/a.jpg!/fw/500；
     * 空地址和本地路径原样返回
     */
    public static String formatImageUrl(String url, int width) {
        // The prefix check also accepts https addresses; anything else, such as a file path, is
        // returned without the resize suffix.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        return url + "!/fw/" + width;
    }

    private static RequestListener<Drawable> toRequestListener(final OnLoadImageListener listener) {
        if (listener == null) {
            // With no listener, both loaders pass this null straight to Glide's listener call.
            return null;
        }
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                listener.onError(e, model, target, isFirstResource);
                // Returning false lets Glide still put the error drawable on the target; the
                // listener only observes the failure.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                listener.onSuccess(resource, model, target, dataSource, isFirstResource);
                // False here likewise leaves setting the loaded drawable on the target to Glide.
                return false;
            }
        };
    }
}
