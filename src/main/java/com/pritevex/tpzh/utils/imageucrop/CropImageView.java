/*
 * Keeps the crop frame in bitmap pixels and converts it to view coordinates only when needed.
 * layoutImage fits the bitmap to the padded view and sets scale and imageRect, and updateFrame
 * maps the crop rectangle through them into frame. onDraw and hit testing both read frame, so each
 * refreshes it first. A drag stores the crop state at ACTION_DOWN and rebuilds the crop from that
 * start plus the total finger movement, so rounding never adds up. The bitmap size notice is
 * posted to the main looper rather than called directly.
 */
package com.pritevex.tpzh.utils.imageucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. The frame size is given in
 * bitmap pixels by setDrawable and starts centred. Dragging inside the frame moves it, dragging a
 * corner resizes it freely; it always stays inside the bitmap. getCropImage returns exactly the
 * framed pixels.
 *
 * OnBitmapSizeListener hears the bitmap size (0, 0 without a bitmap) after every setDrawable and when the
 * view first gets its size. OnCropSizeListener hears the frame size, in bitmap pixels, while the user
 * resizes it.
 */
public class CropImageView extends View {
    /**
     * MODE_* records what the current gesture does: move the frame, drag one corner, or nothing.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_LEFT_TOP = 2;
    private static final int MODE_RIGHT_TOP = 3;
    private static final int MODE_LEFT_BOTTOM = 4;
    private static final int MODE_RIGHT_BOTTOM = 5;

    private final float density;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Bitmap bitmap;
    // Crop frame in bitmap pixels.
    private int cropLeft;
    private int cropTop;
    private int cropWidth;
    private int cropHeight;
    /**
     * View pixels per bitmap pixel. It is 0 while there is no bitmap or no room, which stops both
     * drawing and touch handling.
     */
    private float scale;

    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    /**
     * These hold the crop state at ACTION_DOWN. drag always starts from them, not from the current
     * crop.
     */
    private int startLeft;
    private int startTop;
    private int startWidth;
    private int startHeight;

    private OnCropSizeListener cropSizeListener;
    private OnBitmapSizeListener bitmapSizeListener;
    /**
     * True while a size notice is waiting in the handler queue.
     */
    private boolean sizeNoticePosted;

    public interface OnCropSizeListener {
        void onCropSize(int width, int height);
    }

    public interface OnBitmapSizeListener {
        void onBitmapSize(int width, int height);
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(0x88FFFFFF);
        gridPaint.setStrokeWidth(0.5f * density);
    }

    public void setOnCropSizeListener(OnCropSizeListener cropSizeListener) {
        this.cropSizeListener = cropSizeListener;
    }

    public void setOnBitmapSizeListener(OnBitmapSizeListener bitmapSizeListener) {
        this.bitmapSizeListener = bitmapSizeListener;
    }

    /**
     * Shows bm with a centred crop frame of cropWidth x cropHeight bitmap pixels (limited to the
     * bitmap). A null bitmap clears the view.
     */
    public void setDrawable(Bitmap bm, int cropWidth, int cropHeight) {
        bitmap = bm;
        if (bm != null) {
            // The frame is kept between 1 pixel and the bitmap size. Example: a 400x300 bitmap and
            // a request of 500x200 give a 400x200 frame at left 0, top 50.
            this.cropWidth = clamp(cropWidth, 1, bm.getWidth());
            this.cropHeight = clamp(cropHeight, 1, bm.getHeight());
            cropLeft = (bm.getWidth() - this.cropWidth) / 2;
            cropTop = (bm.getHeight() - this.cropHeight) / 2;
        } else {
            this.cropWidth = 0;
            this.cropHeight = 0;
            cropLeft = 0;
            cropTop = 0;
        }
        // This ends any drag in progress, so later moves do not apply start values taken from the
        // old bitmap.
        mode = MODE_NONE;
        // Before the view has a size this leaves scale at 0, and onSizeChanged lays the image out
        // again later.
        layoutImage();
        invalidate();
        postSizeNotice();
    }

    /**
     * The framed part of the bitmap, cropWidth x cropHeight pixels; null without a bitmap.
     */
    public Bitmap getCropImage() {
        if (bitmap == null || cropWidth <= 0 || cropHeight <= 0) {
            return null;
        }
        // setDrawable and drag keep the crop rectangle inside the bitmap, which createBitmap
        // requires.
        return Bitmap.createBitmap(bitmap, cropLeft, cropTop, cropWidth, cropHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
        postSizeNotice();
    }

    /**
     * Reports the bitmap size once after the current changes; several changes in a row give one
     * report with the latest state.
     */
    private void postSizeNotice() {
        // With no listener nothing is posted, so a listener set later hears nothing until the next
        // setDrawable or size change.
        if (sizeNoticePosted || bitmapSizeListener == null) {
            return;
        }
        sizeNoticePosted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the call, so a change made inside the listener posts
                // a new notice. The size is read at run time, so it reflects the latest bitmap.
                sizeNoticePosted = false;
                if (bitmapSizeListener != null) {
                    bitmapSizeListener.onBitmapSize(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
                }
            }
        });
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    private void layoutImage() {
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || availW <= 0 || availH <= 0) {
            scale = 0;
            return;
        }
        // The whole bitmap is fitted and centred. Example: 1000x500 of room and a 400x300 bitmap
        // give scale min(2.5, 1.67) = 1.67, an image of 667x500 starting at x 167.
        scale = Math.min((float) availW / bitmap.getWidth(), (float) availH / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (availW - w) / 2f;
        float top = getPaddingTop() + (availH - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
    }

    private void updateFrame() {
        // Each edge is bitmap pixels times scale plus the image offset, so frame edges fall on
        // bitmap pixel edges.
        frame.set(imageRect.left + cropLeft * scale, imageRect.top + cropTop * scale,
                imageRect.left + (cropLeft + cropWidth) * scale, imageRect.top + (cropTop + cropHeight) * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || scale <= 0) {
            return;
        }
        updateFrame();
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // The area outside the frame is shaded in four bands. The strips above and below are full
        // width, and the side strips run only between frame.top and frame.bottom, so no area is
        // darkened twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        // Two lines in each direction split the frame into thirds.
        for (int i = 1; i < 3; i++) {
            float x = frame.left + frame.width() * i / 3f;
            float y = frame.top + frame.height() * i / 3f;
            canvas.drawLine(x, frame.top, x, frame.bottom, gridPaint);
            canvas.drawLine(frame.left, y, frame.right, y, gridPaint);
        }
        canvas.drawRect(frame, linePaint);
        // Corner marks are 16dp long, but at most half the shorter frame side, so marks from
        // neighbouring corners can meet but never cross. t is their thickness.
        float len = Math.min(16 * density, Math.min(frame.width(), frame.height()) / 2f);
        float t = 3 * density;
        drawCorner(canvas, frame.left, frame.top, len, t, 1, 1);
        drawCorner(canvas, frame.right, frame.top, len, t, -1, 1);
        drawCorner(canvas, frame.left, frame.bottom, len, t, 1, -1);
        drawCorner(canvas, frame.right, frame.bottom, len, t, -1, -1);
    }

    private void drawCorner(Canvas canvas, float x, float y, float len, float t, int dx, int dy) {
        // dx and dy point into the frame, and min and max turn each signed extent into an ordered
        // rect. The first bar runs along the horizontal edge and the second along the vertical
        // edge, forming an L.
        canvas.drawRect(Math.min(x, x + dx * len), Math.min(y, y + dy * t), Math.max(x, x + dx * len), Math.max(y, y + dy * t), cornerPaint);
        canvas.drawRect(Math.min(x, x + dx * t), Math.min(y, y + dy * len), Math.max(x, x + dx * t), Math.max(y, y + dy * len), cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // frame was last set in onDraw, so it is refreshed here in case setDrawable or a
                // resize came since.
                updateFrame();
                mode = hitTest(x, y);
                if (mode == MODE_NONE) {
                    // A touch outside the frame and its corners is refused, so this gesture sends
                    // no further events here.
                    return false;
                }
                downX = x;
                downY = y;
                startLeft = cropLeft;
                startTop = cropTop;
                startWidth = cropWidth;
                startHeight = cropHeight;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode != MODE_NONE) {
                    // This is the total movement since the touch went down, turned into bitmap
                    // pixels by dividing by scale.
                    drag((x - downX) / scale, (y - downY) / scale);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private int hitTest(float x, float y) {
        // Each corner owns a 48dp square centred on it, and these are tested before the inside, so
        // a touch near a corner resizes rather than moves. On a small frame the squares overlap,
        // and the earlier corner in this order wins.
        float r = 24 * density;
        if (near(x, y, frame.left, frame.top, r)) {
            return MODE_LEFT_TOP;
        } else if (near(x, y, frame.right, frame.top, r)) {
            return MODE_RIGHT_TOP;
        } else if (near(x, y, frame.left, frame.bottom, r)) {
            return MODE_LEFT_BOTTOM;
        } else if (near(x, y, frame.right, frame.bottom, r)) {
            return MODE_RIGHT_BOTTOM;
        } else if (frame.contains(x, y)) {
            return MODE_MOVE;
        }
        return MODE_NONE;
    }

    private static boolean near(float x, float y, float px, float py, float r) {
        return Math.abs(x - px) <= r && Math.abs(y - py) <= r;
    }

    /**
     * Applies a finger movement of dx/dy bitmap pixels since the touch went down.
     */
    private void drag(float dx, float dy) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // The frame stays at least 20dp on screen, or the whole bitmap if that is smaller.
        int minW = Math.min(bw, Math.max(1, Math.round(20 * density / scale)));
        int minH = Math.min(bh, Math.max(1, Math.round(20 * density / scale)));
        int left = startLeft;
        int top = startTop;
        int right = startLeft + startWidth;
        int bottom = startTop + startHeight;
        if (mode == MODE_MOVE) {
            // Moving keeps the size and clamps the top-left corner so the frame stays inside the
            // bitmap, with left from 0 to bw - startWidth.
            left = clamp(Math.round(startLeft + dx), 0, bw - startWidth);
            top = clamp(Math.round(startTop + dy), 0, bh - startHeight);
            right = left + startWidth;
            bottom = top + startHeight;
        } else {
            if (mode == MODE_LEFT_TOP || mode == MODE_LEFT_BOTTOM) {
                // Only the dragged corner's two edges move, and the opposite edges keep their
                // start values. Each moving edge is clamped between the bitmap edge and minW away
                // from the fixed edge. Example: bw 400, start left 50, width 100, minW 80, dx -80
                // give left = clamp(-30, 0, 70) = 0 and width 150.
                left = clamp(Math.round(startLeft + dx), 0, right - minW);
            } else {
                right = clamp(Math.round(right + dx), left + minW, bw);
            }
            if (mode == MODE_LEFT_TOP || mode == MODE_RIGHT_TOP) {
                top = clamp(Math.round(startTop + dy), 0, bottom - minH);
            } else {
                bottom = clamp(Math.round(bottom + dy), top + minH, bh);
            }
        }
        // The size is compared with the crop before this move. A plain move never reports, and a
        // resize reports only when the whole-pixel size actually changes.
        boolean sizeChanged = right - left != cropWidth || bottom - top != cropHeight;
        cropLeft = left;
        cropTop = top;
        cropWidth = right - left;
        cropHeight = bottom - top;
        invalidate();
        if (sizeChanged && cropSizeListener != null) {
            cropSizeListener.onCropSize(cropWidth, cropHeight);
        }
    }
}
