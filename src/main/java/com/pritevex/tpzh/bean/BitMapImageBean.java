/*
 * Pairs one Bitmap with a selection flag; the flag starts false and the bitmap null, and each
 * setter only assigns what it is given.
 */
package com.pritevex.tpzh.bean;

import android.graphics.Bitmap;

/**
 * A preview bitmap with its selected flag.
 */
public class BitMapImageBean {
    Bitmap bitmap;
    boolean isCheck;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
