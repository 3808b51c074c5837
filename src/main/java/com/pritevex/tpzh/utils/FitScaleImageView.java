/*
 * Computes its own image matrix whenever something that changes placement is updated: the fit
 * type, the picture scale type, the drawable or the frame. Setting a fit type switches the view to
 * MATRIX scaling so the computed matrix takes effect. updateMatrix scales the drawable uniformly,
 * centres it horizontally and moves it to the top or bottom edge of the padded area.
 */
package com.pritevex.tpzh.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that centres the picture horizontally and pins it to the top or the bottom. The
 * picture scale type decides the size: FIT_CENTER shows the whole picture, CENTER_CROP fills the
 * view. Without a fit scale type it behaves as a plain ImageView.
 */
public class FitScaleImageView extends AppCompatImageView {
    private FitScaleType fitScaleType;
    private ScaleType scaleTypePic = ScaleType.FIT_CENTER;

    public enum FitScaleType {
        FIT_CENTER_HORIZONTAL_TOP,
        FIT_CENTER_HORIZONTAL_BOTTOM
    }

    public FitScaleImageView(Context context) {
        super(context);
    }

    public FitScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFitScaleType(FitScaleType type) {
        fitScaleType = type;
        if (type != null) {
            super.setScaleType(ScaleType.MATRIX);
        }
        updateMatrix();
    }

    public void setScaleTypePic(ScaleType scaleType) {
        scaleTypePic = scaleType;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    /**
     * Layout gives the view its size here, and the matrix depends on that size, so the matrix is
     * recomputed on every frame change.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        if (fitScaleType == null) {
            return;
        }
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the width is 0, and a drawable may report no intrinsic size
        // (-1). In both cases the current matrix is kept until a later call can compute a new one.
        if (d == null || vw <= 0 || vh <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float sx = (float) vw / dw;
        float sy = (float) vh / dh;
        // Any type other than CENTER_CROP fits the whole picture. Example: view 1000x500 and
        // picture 500x500 give sx=2 and sy=1. Fitting takes 1, so the picture is drawn 500x500
        // with dx=250. CENTER_CROP takes 2, so it is drawn 1000x1000 with dx=0; for the bottom
        // type dy=500-1000=-500, and the top half is cut off.
        float scale = scaleTypePic == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        float dx = (vw - dw * scale) / 2f;
        float dy = fitScaleType == FitScaleType.FIT_CENTER_HORIZONTAL_TOP ? 0 : vh - dh * scale;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(matrix);
    }
}
