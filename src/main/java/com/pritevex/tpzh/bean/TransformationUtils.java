/*
 * Glide target that shows a loaded bitmap, then sets the ImageView's height so the image keeps its
 * aspect ratio at the view's current width.
 */
package com.pritevex.tpzh.bean;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class TransformationUtils extends ImageViewTarget<Bitmap> {

    private ImageView target;

    public TransformationUtils(ImageView target) {
        super(target);
        this.target = target;
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);

        int imageWidth = resource.getWidth();
        int imageHeight = resource.getHeight();

        // 按控件宽度等比缩放图片高度
        int height = (int)(imageHeight * ((float) (target.getWidth()*.1) / (float) (imageWidth*.1)));

        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.height = height;
        target.setLayoutParams(params);
    }
}
