// Stand-in for PictureSelector 2.x (AndroidX build / local fork, not used): hands picking to the system gallery or camera.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** Result extra (String[] or ArrayList<String>) with picked file paths; read before the intent's uris. */
    public static final String EXTRA_RESULT_PATHS = "picture_selector_paths";

    private static Context sAppContext;
    /** Output file of the camera capture in progress; the camera returns its photo there. */
    static File sCameraFile;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sAppContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /**
     * The mimeType argument is ignored here, unlike PictureSelector, where it sets which media
     * types can be picked.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    /**
     * mimeType is ignored here too, while PictureSelector uses it to choose between taking a photo
     * and recording a video.
     */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /** The picked files as real paths: the EXTRA_RESULT_PATHS paths, the clip/data uris, else the camera photo. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // Unlike PictureSelector, which returns the LocalMedia list that its own picker activity
        // put into the result intent, these entries carry only a path. When no path is found, the
        // camera file is used once and then cleared.
        List<String> paths = new ArrayList<>();
        if (data != null) {
            String[] array = data.getStringArrayExtra(EXTRA_RESULT_PATHS);
            List<String> list = array != null ? null : data.getStringArrayListExtra(EXTRA_RESULT_PATHS);
            if (array != null) {
                for (String p : array) {
                    paths.add(p);
                }
            } else if (list != null) {
                paths.addAll(list);
            }
            ClipData clip = data.getClipData();
            if (paths.isEmpty() && clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    addUri(paths, clip.getItemAt(i).getUri());
                }
            }
            if (paths.isEmpty()) {
                addUri(paths, data.getData());
            }
        }
        if (paths.isEmpty() && sCameraFile != null && sCameraFile.length() > 0) {
            paths.add(sCameraFile.getAbsolutePath());
            sCameraFile = null;
        }
        List<LocalMedia> result = new ArrayList<>();
        for (String p : paths) {
            LocalMedia media = new LocalMedia();
            media.setPath(p);
            result.add(media);
        }
        return result;
    }

    private static void addUri(List<String> paths, Uri uri) {
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            paths.add(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme) && sAppContext != null) {
            String copy = copyToCache(sAppContext, uri);
            if (copy != null) {
                paths.add(copy);
            }
        }
    }

    /** Copies a content:// uri into cache/picture_selector/, keeping its display name (or an extension from its type). */
    private static String copyToCache(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                name = new File(c.getString(0)).getName();
            }
        } catch (RuntimeException ignored) {
            // No name from the provider: one is made up below.
        }
        if (name == null || name.isEmpty()) {
            String type = resolver.getType(uri);
            String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            name = "IMG_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext);
        }
        File dir = new File(context.getCacheDir(), "picture_selector");
        File out = new File(dir, name);
        for (int i = 1; out.exists(); i++) {
            int dot = name.lastIndexOf('.');
            out = new File(dir, dot > 0 ? name.substring(0, dot) + "(" + i + ")" + name.substring(dot) : name + "(" + i + ")");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            out.delete();
            return null;
        }
    }
}
