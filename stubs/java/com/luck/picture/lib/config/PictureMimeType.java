// Stand-in for PictureSelector 2.x PictureMimeType (AndroidX build / local fork, not used): only the members this app calls.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** PictureConfig.TYPE_IMAGE. */
    public static int ofImage() {
        return 1;
    }
}
