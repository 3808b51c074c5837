/*
 * Wraps Glide so that every loader first checks canLoad and then starts a request with the
 * ImageView itself as the target. The same placeholder resource is shown while loading and when
 * loading fails. Variants add a centre crop with rounded corners or a circle crop, and loadGif
 * plays a GIF resource without any placeholder.
 */
package com.pritevex.tpzh.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide. The model may be a path, URL, resource id, Drawable, Bitmap or
 * File; a null model shows the placeholder.
 */
public class ImageLoadUtils {

    public static void loadImage(Object model, ImageView view, int placeholder) {
        if (!canLoad(view)) {
            return;
        }
        Glide.with(view)
                .load(model)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }

    /**
     * Plays an animated GIF resource.
     */
    public static void loadGif(int resId, ImageView view, Context context) {
        if (!canLoad(view)) {
            return;
        }
        Glide.with(view).asGif().load(resId).into(view);
    }

    /**
     * Centre-cropped with rounded corners; radius is in dp.
     */
    public static void loadRoundedCornersImage(Object model, ImageView view, int placeholder, int radius) {
        if (!canLoad(view)) {
            return;
        }
        // The dp radius becomes pixels through the screen density and is kept at least 1, because
        // Glide's RoundedCorners rejects a radius of 0. For example, 8 dp at density 2.75 gives 22
        // px, and 0 dp gives 1 px.
        int px = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,
                view.getResources().getDisplayMetrics()));
        Glide.with(view)
                .load(model)
                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(px))
                        .placeholder(placeholder).error(placeholder))
                .into(view);
    }

    public static void loadCircleCropImage(Object model, ImageView view, int placeholder) {
        if (!canLoad(view)) {
            return;
        }
        Glide.with(view)
                .load(model)
                .apply(new RequestOptions().transform(new CircleCrop()).placeholder(placeholder).error(placeholder))
                .into(view);
    }

    /**
     * Glide refuses to start a load for an activity that is already destroyed.
     */
    private static boolean canLoad(ImageView view) {
        if (view == null) {
            return false;
        }
        Context context = view.getContext();
        // A view whose context is not an Activity, such as one built on the application context,
        // is always allowed to load.
        if (context instanceof Activity) {
            return !((Activity) context).isDestroyed();
        }
        return true;
    }
}
