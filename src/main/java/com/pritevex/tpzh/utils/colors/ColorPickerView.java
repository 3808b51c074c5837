/*
 * Keeps the picked colour as a hue in degrees, a saturation and a value from 0 to 1, and an alpha
 * from 0 to 255, and derives everything else from these. layoutAreas divides the padded view into
 * the square, the hue bar and the opacity bar. onDraw repaints all three and draws markers at the
 * current values. A touch picks one area on ACTION_DOWN and keeps it until the gesture ends, so
 * later moves change only that area's values. Each change redraws the view and reports the ARGB
 * colour.
 */
package com.pritevex.tpzh.utils.colors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/brightness square, a hue bar on its right and, when enabled, an
 * opacity bar below. Every change made by touch is reported to the listener as an ARGB int.
 */
public class ColorPickerView extends View {
    /**
     * These are the touch areas. touchArea holds one of them for the whole gesture, and with
     * AREA_NONE update does nothing.
     */
    private static final int AREA_NONE = 0;
    private static final int AREA_SV = 1;
    private static final int AREA_HUE = 2;
    private static final int AREA_ALPHA = 3;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    /**
     * The start state is opaque white, because value 1 with saturation 0 gives white whatever the
     * hue is.
     */
    private float hue = 0f;
    private float sat = 0f;
    private float val = 1f;
    private int alpha = 0xff;
    private boolean showAlpha;
    private int touchArea = AREA_NONE;
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Two gradients composed in one shader need software drawing on older devices.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(2 * density);
    }

    /**
     * Only a real change causes a new layout. The opacity bar adds to the measured height and
     * takes room from the bottom of the square and the hue bar.
     */
    public void setAlphaSliderVisible(boolean visible) {
        if (showAlpha != visible) {
            showAlpha = visible;
            requestLayout();
            invalidate();
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Passing alpha to HSVToColor puts the opacity in the top byte, so the listener gets a single
     * ARGB int.
     */
    private int currentColor() {
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    private float barSize() {
        return 24 * density;
    }

    private float spacing() {
        return 10 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the parent sets no width limit, the picker asks for 300dp. Otherwise it takes the
        // offered size whatever the mode.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (300 * density) : MeasureSpec.getSize(widthMeasureSpec);
        float svWidth = width - getPaddingLeft() - getPaddingRight() - barSize() - spacing();
        // The height follows from the width, so the square is four units wide by three high.
        // Example with density 2, width 600 and no padding: bar 48, spacing 20, square width 532,
        // height 399, or 467 with the opacity bar.
        float desired = svWidth * 0.75f + getPaddingTop() + getPaddingBottom();
        if (showAlpha) {
            desired += spacing() + barSize();
        }
        setMeasuredDimension(width, resolveSize((int) desired, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutAreas();
    }

    /**
     * The three rects depend only on the current size, padding and showAlpha, so this can be
     * called again at any time. alphaRect is set even while the bar is hidden, and then only code
     * guarded by showAlpha would read it.
     */
    private void layoutAreas() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float svBottom = showAlpha ? bottom - barSize() - spacing() : bottom;
        hueRect.set(right - barSize(), top, right, svBottom);
        svRect.set(left, top, hueRect.left - spacing(), svBottom);
        alphaRect.set(left, bottom - barSize(), right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Laying out again here picks up a change of showAlpha that leaves the view size the same
        // and so never reaches onSizeChanged.
        layoutAreas();
        // If padding and bars leave no room for the square, nothing is drawn.
        if (svRect.width() <= 0 || svRect.height() <= 0) {
            return;
        }
        // Saturation and brightness square.
        Shader valShader = new LinearGradient(svRect.left, svRect.top, svRect.left, svRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // Multiplying the white-to-black vertical ramp by the white-to-hue horizontal ramp gives
        // white at top left, the pure hue at top right and black along the bottom. This matches
        // the sat and val mapping in update.
        Shader satShader = new LinearGradient(svRect.left, svRect.top, svRect.right, svRect.top,
                Color.WHITE, Color.HSVToColor(new float[]{hue, 1f, 1f}), Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, paint);

        // Hue bar, red at the top going round the colour wheel.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // The hues 360, 300, ... 0 are spread evenly, so red sits at both ends and hue falls
            // from top to bottom. hy below uses the same mapping, so hue 120 sits two thirds of
            // the way down.
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom,
                hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        // paint is shared with the opacity bar and the checkerboard, so its shader is dropped
        // after each gradient.
        paint.setShader(null);

        float r = 6 * density;
        float sx = svRect.left + sat * svRect.width();
        float sy = svRect.top + (1f - val) * svRect.height();
        // The ring is black on the light, pale upper-left part of the square and white elsewhere,
        // so it stays visible.
        trackerPaint.setColor(val > 0.5f && sat < 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(sx, sy, r, trackerPaint);
        float hy = hueRect.top + (1f - hue / 360f) * hueRect.height();
        trackerPaint.setColor(Color.WHITE);
        canvas.drawRect(hueRect.left - 2 * density, hy - 2 * density, hueRect.right + 2 * density, hy + 2 * density, trackerPaint);

        if (showAlpha) {
            drawChecker(canvas, alphaRect);
            // The bar runs from this colour fully transparent on the left to fully opaque on the
            // right, drawn over the checkerboard so the transparency shows. Alpha 0 puts the
            // marker at the left edge.
            int opaque = Color.HSVToColor(new float[]{hue, sat, val});
            paint.setShader(new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.right, alphaRect.top,
                    opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            paint.setShader(null);
            float ax = alphaRect.left + alpha / 255f * alphaRect.width();
            trackerPaint.setColor(Color.DKGRAY);
            canvas.drawRect(ax - 2 * density, alphaRect.top - 2 * density, ax + 2 * density, alphaRect.bottom + 2 * density, trackerPaint);
        }
    }

    /**
     * Cells are 6dp and alternate colour by row and column. Edge cells are cut at the rect, and
     * the colour is reset afterwards because paint is shared.
     */
    private void drawChecker(Canvas canvas, RectF rect) {
        float cell = 6 * density;
        paint.setShader(null);
        int row = 0;
        for (float y = rect.top; y < rect.bottom; y += cell, row++) {
            int col = 0;
            for (float x = rect.left; x < rect.right; x += cell, col++) {
                paint.setColor((row + col) % 2 == 0 ? Color.WHITE : Color.LTGRAY);
                canvas.drawRect(x, y, Math.min(x + cell, rect.right), Math.min(y + cell, rect.bottom), paint);
            }
        }
        paint.setColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The 8dp slack lets a touch just outside an area still grab it, and clamping then
                // puts the value at the nearest edge. Where slack zones overlap, the square wins
                // over the hue bar, and both win over the opacity bar.
                float slack = 8 * density;
                if (inside(svRect, x, y, slack)) {
                    touchArea = AREA_SV;
                } else if (inside(hueRect, x, y, slack)) {
                    touchArea = AREA_HUE;
                } else if (showAlpha && inside(alphaRect, x, y, slack)) {
                    touchArea = AREA_ALPHA;
                } else {
                    touchArea = AREA_NONE;
                    // Returning false on ACTION_DOWN means the view gets no further events from
                    // this gesture.
                    return false;
                }
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The first touch already sets a value, so a tap alone picks a colour.
                update(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move uses the area chosen on ACTION_DOWN. After ACTION_UP, touchArea is
                // AREA_NONE and update does nothing.
                update(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchArea = AREA_NONE;
                return true;
            default:
                return true;
        }
    }

    private static boolean inside(RectF rect, float x, float y, float slack) {
        return x >= rect.left - slack && x <= rect.right + slack && y >= rect.top - slack && y <= rect.bottom + slack;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    private void update(float x, float y) {
        switch (touchArea) {
            case AREA_SV:
                // Positions are clamped to 0..1, so a finger dragged past the area stays at its
                // edge. val is inverted because brightness is highest at the top.
                sat = clamp01((x - svRect.left) / svRect.width());
                val = 1f - clamp01((y - svRect.top) / svRect.height());
                break;
            case AREA_HUE:
                // The top of the bar would give 360, which is capped at 359.9, and the bottom
                // gives 0. Both are red.
                hue = Math.min(359.9f, 360f * (1f - clamp01((y - hueRect.top) / hueRect.height())));
                break;
            case AREA_ALPHA:
                // The left edge gives 0 and the right edge gives 255. Halfway gives round(127.5) =
                // 128.
                alpha = Math.round(255 * clamp01((x - alphaRect.left) / alphaRect.width()));
                break;
            default:
                return;
        }
        // Every change both redraws and reports, and the listener is called directly from within
        // onTouchEvent.
        invalidate();
        if (listener != null) {
            listener.onColorChanged(currentColor());
        }
    }
}
