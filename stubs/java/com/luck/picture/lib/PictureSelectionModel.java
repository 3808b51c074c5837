// Stand-in for PictureSelector 2.x PictureSelectionModel (AndroidX build / local fork, not used): stores the options, forResult starts the system picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The crop, compress, preview and camera-tile options have no effect: the system
 * picker/camera has no such steps, and the original file is returned.
 */
public class PictureSelectionModel {
    /** PictureConfig.MULTIPLE. */
    private static final int MULTIPLE = 2;

    private final Activity activity;
    private final boolean camera;
    private int selectionMode = MULTIPLE;
    private String picType;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean show) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        return this;
    }

    /** 1 = single, 2 = multiple. */
    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel isSingleDirectReturn(boolean enable) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        return this;
    }

    /** The feature title; a title naming GIF, WEBP, TIF or JPG limits the gallery to that image type. */
    public PictureSelectionModel selectionPicType(String type) {
        picType = type;
        return this;
    }

    private String galleryType() {
        String t = picType == null ? "" : picType.toUpperCase();
        if (t.startsWith("GIF")) {
            return "image/gif";
        } else if (t.startsWith("WEBP")) {
            return "image/webp";
        } else if (t.startsWith("TIF")) {
            return "image/tiff";
        } else if (t.startsWith("JPG")) {
            return "image/jpeg";
        }
        return "image/*";
    }

    public void forResult(int requestCode) {
        Intent intent;
        if (camera) {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            dir.mkdirs();
            File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", out)
                    : Uri.fromFile(out);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The library's own page puts the photo path in its result. The system camera may
            // return no data when EXTRA_OUTPUT is set, so the file is left here for
            // obtainMultipleResult.
            PictureSelector.sCameraFile = out;
        } else {
            // Whether more than one item comes back is up to the gallery app, which may ignore
            // EXTRA_ALLOW_MULTIPLE. The library's own page enforces single or multiple selection
            // itself.
            intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(galleryType())
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == MULTIPLE);
            PictureSelector.sCameraFile = null;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
