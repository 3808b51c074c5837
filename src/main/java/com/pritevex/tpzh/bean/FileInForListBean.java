/*
 * Per-item state for one image: the source bitmap and its size, the watermarked result and its
 * size, the watermark bitmap, a file path, and integer status and progress values. It holds no
 * logic, and every setter simply stores its argument.
 */
package com.pritevex.tpzh.bean;

import android.graphics.Bitmap;

public class FileInForListBean {
    /**
     * Both start at 0; the class puts no range on either, so callers decide which values are
     * valid.
     */
    private int status = 0;  // 处理状态
    private int jindu = 0;  // 处理进度
    /**
     * Bitmaps are held by reference, so recycling one elsewhere also affects what this item
     * returns.
     */
    private Bitmap bitmap;
    /**
     * The sizes are stored apart from the bitmaps, so they stay readable if a bitmap is replaced
     * or released; nothing keeps them in step with it.
     */
    private int originalWidth;
    private int originalHeight;
    private String path;

    // 加水印之后的图片数据
    private Bitmap afterBitmap;
    // 加水印之后的宽高
    private int afterWidth;
    private int afterHeight;

    private Bitmap waterBitmap;  // 水印图片的bitmap


    public int getJindu() {
        return jindu;
    }

    public void setJindu(int jindu) {
        this.jindu = jindu;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Bitmap getAfterBitmap() {
        return afterBitmap;
    }

    public void setAfterBitmap(Bitmap afterBitmap) {
        this.afterBitmap = afterBitmap;
    }

    public Bitmap getWaterBitmap() {
        return waterBitmap;
    }

    public void setWaterBitmap(Bitmap waterBitmap) {
        this.waterBitmap = waterBitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getAfterWidth() {
        return afterWidth;
    }

    public void setAfterWidth(int afterWidth) {
        this.afterWidth = afterWidth;
    }

    public int getAfterHeight() {
        return afterHeight;
    }

    public void setAfterHeight(int afterHeight) {
        this.afterHeight = afterHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }
}
