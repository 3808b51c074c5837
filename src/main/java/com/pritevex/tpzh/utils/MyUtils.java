/*
 * Static helpers built around the app's local files. These cover folders under the public album
 * path, images that are decoded, rotated, shrunk and saved there, and a record list kept as JSON
 * in preferences. Saving an image runs newImageName, which makes the folder and picks a free name
 * through cheCkName, then compresses the bitmap and writes it. It returns only the name, so
 * callers build the full path for updateGallery or saveLocalData. The remaining methods read
 * device, network, screen and keyboard state from the platform.
 */
package com.pritevex.tpzh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevex.tpzh.App;
import com.pritevex.tpzh.bean.FilesListBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Shared helpers: files and folders, bitmaps, the local record list, screen and keyboard.
 */
public class MyUtils {
    /** Preference key of the local record list shown on the files tab. */
    private static final String SAVE_LOCAL_DATA = "saveLocalData";
    /**
     * getRandomCode picks each character uniformly from these 62 digits and letters.
     */
    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * One SecureRandom instance is shared. Its methods are thread-safe, so getRandomCode may be
     * called from any thread.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Creates the folder and any missing parent folders. An existing path, whether a file or a
     * folder, is left as it is.
     */
    public static void creatDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Only the active network is checked. "Connected" means the platform reports a connection, not
     * that any server can be reached.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the status bar cannot show dark icons (before Android 6.0), so the light status
     * bar must not be used.
     */
    public static boolean isPhoneScreenException() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * True when the device shows a soft navigation bar.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // The framework resource is looked up by name. An id of 0 means this build does not have
        // it, and the default of false is kept.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // The hidden SystemProperties class is reached through reflection. When
            // qemu.hw.mainkeys is set it overrides the resource: "1" turns the bar off and "0"
            // turns it on. Any other value, or a reflection failure, keeps the answer from the
            // resource.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String navBarOverride = (String) systemProperties.getMethod("get", String.class).invoke(null, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception ignored) {
        }
        return hasNavigationBar;
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(App.getApp());
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the framework dimension is not found.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The extension of a file name or path, without the dot, as written (e.g. "pdf"). "" when
     * there is none.
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        // Only the last path segment is searched, so a dot in a folder name does not count.
        // "/a.b/c" gives "", "x.tar.gz" gives "gz", and a trailing dot gives "".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String[] getDeviceInfor(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new String[]{
                "品牌: " + Build.BRAND,
                "型号: " + Build.MODEL,
                "厂商: " + Build.MANUFACTURER,
                "Android版本: " + Build.VERSION.RELEASE,
                "SDK: " + Build.VERSION.SDK_INT,
                "屏幕: " + dm.widthPixels + "x" + dm.heightPixels + " density " + dm.density
        };
    }

    /**
     * Deletes everything inside dir; the folder itself too when deleteDirToo is set.
     */
    public static void deleteFileInPath(String dir, boolean deleteDirToo) {
        if (dir == null) {
            return;
        }
        File file = new File(dir);
        // listFiles gives null when dir is not a folder or cannot be read. In that case the path
        // is only deleted, and only when deleteDirToo is set. Delete results are never checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subfolders are always emptied and then removed, whatever deleteDirToo says.
                    deleteFileInPath(child.getAbsolutePath(), true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteDirToo) {
            file.delete();
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        requestPermissions(activity, permissions, App.MY_PERMISSION_REQUEST_CODE);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Null or empty input returns without making a request, so no permission result follows.
        if (activity == null || permissions == null || permissions.length == 0) {
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Whether this app may install packages (Android 8.0 and later ask for it per app).
     */
    public static boolean isHasInstallPermissionWithO() {
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        return App.getApp().getPackageManager().canRequestPackageInstalls();
    }

    public static void startInstallPermissionSettingActivity() {
        Context context = App.getApp();
        // The package: URI opens the setting for this app. FLAG_ACTIVITY_NEW_TASK is required
        // because the activity is started from the application context, not from an activity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getPhoneBrand() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * The last path segment of a URL, without query or fragment, e.g. "a.pdf" for
     * "https://host/x/a.pdf?t=1".
     */
    public static String getUrlFileName(String url) {
        if (url == null) {
            return "";
        }
        // The query is cut before the fragment, so a '#' on either side of '?' is handled. A URL
        // that ends in "/" gives "", and one with no "/" is returned whole.
        String s = url;
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showInput(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The view is made focusable and focused first, because the keyboard is only shown for the
        // view that has focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Puts drawable on the given side (App.DrawableLeft, App.DrawableRight) of the text, keeping
     * the other sides.
     */
    public static void modifyViewDrawable(TextView view, Drawable drawable, int position) {
        if (view == null) {
            return;
        }
        if (drawable != null) {
            // setCompoundDrawables draws using the bounds the drawable already has, so the bounds
            // are first set to its intrinsic size. A null drawable clears that side.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // The array is ordered left, top, right, bottom. Only index 0 or 2 is replaced and the
        // other sides are passed back unchanged. An unknown position returns before anything is
        // set.
        Drawable[] d = view.getCompoundDrawables();
        if (position == App.DrawableLeft) {
            d[0] = drawable;
        } else if (position == App.DrawableRight) {
            d[2] = drawable;
        } else {
            return;
        }
        view.setCompoundDrawables(d[0], d[1], d[2], d[3]);
    }

    /**
     * Drops, in place, the records whose local file no longer exists.
     */
    public static void CheckListFileExists(List<FilesListBean.Data.mData> list) {
        if (list == null) {
            return;
        }
        Iterator<FilesListBean.Data.mData> it = list.iterator();
        while (it.hasNext()) {
            FilesListBean.Data.mData item = it.next();
            // Null items and items with an empty path are also dropped. Removing through the
            // iterator keeps the loop valid while the list shrinks, so the list must support
            // removal.
            if (item == null || TextUtils.isEmpty(item.getLocalPath()) || !new File(item.getLocalPath()).exists()) {
                it.remove();
            }
        }
    }

    /**
     * The public album folder that saved images go to, ending in "/".
     */
    public static String getSaveImagePath() {
        // The path is built from the external storage root on every call. The trailing "/" lets
        // callers append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
    }

    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // The steps are powers of 1024. For example, 1023 gives "1023B", 1536 gives "1.50KB" and
        // 5242880 gives "5.00MB". DecimalFormat follows the default locale, so the decimal
        // separator may be a comma.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Adds a record of a file made on the device to the local record list (preference
     * "saveLocalData", a JSON list of FilesListBean.Data.mData). The record is stamped now, so the
     * files tab, sorted newest first, shows it on top. An older record of the same path is
     * replaced.
     */
    public static synchronized void saveLocalData(String fileKey, String handleType, String localPath) {
        // The method is synchronized on the class, so among callers of this method the read,
        // change and write of the list happen as one step. Two saves therefore cannot drop each
        // other's record.
        SPUtils sp = SPUtils.getInstance();
        JsonArray list = new JsonArray();
        String saved = sp.getString(SAVE_LOCAL_DATA);
        // A missing or empty stored value starts an empty list.
        if (!TextUtils.isEmpty(saved)) {
            try {
                // Malformed text throws a runtime exception, which is caught below. A valid value
                // that is not an array is ignored as well. In both cases the old content is
                // overwritten by the save.
                JsonElement parsed = JsonParser.parseString(saved);
                if (parsed.isJsonArray()) {
                    list = parsed.getAsJsonArray();
                }
            } catch (RuntimeException ignored) {
                // An unreadable list is started again.
            }
        }
        // The loop walks backwards so that removing index i does not shift elements not yet
        // checked. Every earlier record with the same localPath is removed, not only the first.
        // Entries that are not objects, or have no localPath, are kept.
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonElement e = list.get(i);
            if (e.isJsonObject() && e.getAsJsonObject().has("localPath")
                    && !e.getAsJsonObject().get("localPath").isJsonNull()
                    && e.getAsJsonObject().get("localPath").getAsString().equals(localPath)) {
                list.remove(i);
            }
        }
        // The name and size come from the file as it is now. A missing file gives size 0.
        File file = new File(localPath);
        JsonObject record = new JsonObject();
        record.addProperty("file_key", fileKey);
        record.addProperty("handle_type", handleType);
        record.addProperty("localPath", localPath);
        record.addProperty("new_file_name", file.getName());
        record.addProperty("new_file_size", file.length());
        record.addProperty("createtime", System.currentTimeMillis());
        record.addProperty("server", "local");
        // The record is appended at the end, so the stored array runs from oldest to newest.
        // createtime is in milliseconds.
        list.add(record);
        sp.put(SAVE_LOCAL_DATA, list.toString());
    }

    public static void updateGallery(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        // The application context is passed, so the scan does not hold on to the caller's
        // activity. No MIME type or callback is given.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * Saves the bitmap into the album folder and returns the new file's name. Bitmaps with
     * transparency are saved as PNG, others as JPEG.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // hasAlpha picks the format, because PNG keeps transparency and JPEG drops it. Quality 100
        // matters only for JPEG; PNG is lossless and ignores the quality value.
        boolean png = bitmap.hasAlpha();
        String name = newImageName(png ? "png" : "jpg");
        // Write errors are only logged, so the name is returned even when no file was written.
        writeBitmap(bitmap, getSaveImagePath() + name, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);
        return name;
    }

    /**
     * Saves the bitmap as JPEG into the album folder, lowering the quality until the file is at
     * most 3 MiB, and returns the new file's name.
     */
    public static String saveCompressedBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        String name = newImageName("jpg");
        int quality = 100;
        byte[] bytes = compress(bitmap, Bitmap.CompressFormat.JPEG, quality);
        // Quality steps down from 100 by 10 to a floor of 10. If even quality 10 stays above 3 MiB
        // (3145728 bytes), that result is written anyway. For example, 4.1 MB at quality 100 and
        // 2.9 MB at 90 stops at 90.
        while (bytes.length > 3 * 1024 * 1024 && quality > 10) {
            quality -= 10;
            bytes = compress(bitmap, Bitmap.CompressFormat.JPEG, quality);
        }
        creatDirectory(getSaveImagePath());
        OutputStream out = null;
        try {
            // The bytes were compressed in memory first so the loop above could measure their size
            // before anything is written.
            out = new FileOutputStream(getSaveImagePath() + name);
            out.write(bytes);
        } catch (IOException e) {
            MyLogUtils.d("MyUtils", "cannot save image " + name + ": " + e);
        } finally {
            closeQuietly(out);
        }
        return name;
    }

    /**
     * Decodes the image scaled down (by powers of two, then exactly) so neither side exceeds
     * 2000 px.
     */
    public static Bitmap getimage(String path) {
        final int max = 2000;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first decode only fills outWidth and outHeight. It allocates no pixels and returns
        // null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // sample doubles while halving once more would still leave a side of at least 2000. A
        // 9000x6000 image gives sample 4, because 9000/4=2250 still passes and 9000/8=1125 stops
        // the loop. It decodes at about 2250x1500, and the exact scale below brings that to
        // 2000x1333.
        while (options.outWidth / (sample * 2) >= max || options.outHeight / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An undecodable path gives null here. This includes the case where the bounds pass failed
        // and left outWidth at -1, which skips the loop above.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > max || h > max) {
            float scale = Math.min((float) max / w, (float) max / h);
            // Both sides are rounded and kept at least 1 px. The source is recycled only when a
            // different bitmap came back, because createScaledBitmap can return the same object.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Decodes the image at full size; with rotate set it is turned upright as its EXIF
     * orientation says.
     */
    public static Bitmap loadBitmap(String path, boolean rotate) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || !rotate) {
            return bitmap;
        }
        int degrees = 0;
        try {
            // A missing or unreadable EXIF block leaves degrees at 0. Only the three plain
            // rotations change degrees; every other orientation value returns the bitmap as
            // decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException ignored) {
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The matrix rotation swaps width and height for 90 and 270 degrees, and filter=true
        // smooths the result. The original is recycled only if a different bitmap came back.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static long getFileSize(File file) {
        // Folders, missing files and null all give 0.
        return file != null && file.isFile() ? file.length() : 0;
    }

    /**
     * name itself when dir has no such file, otherwise name with the first free "(n)" before the
     * extension, e.g. "a(1).png".
     */
    public static String cheCkName(String name, String dir) {
        // The first free number wins, so with a.png and a(1).png present the result is a(2).png. A
        // name without a dot gets the number at the end, as in "a(1)". ".x" becomes "(1).x".
        if (!new File(dir, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        int i = 1;
        String candidate;
        do {
            candidate = base + "(" + i + ")" + ext;
            i++;
        } while (new File(dir, candidate).exists());
        return candidate;
    }

    public static String getRandomCode(int len) {
        // A negative len throws when the builder is created, and 0 gives "".
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Base64 (no line breaks) of the bitmap as JPEG.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // NO_WRAP leaves out the line breaks that the default flag inserts every 76 characters.
        return Base64.encodeToString(compress(bitmap, Bitmap.CompressFormat.JPEG, 100), Base64.NO_WRAP);
    }

    private static String newImageName(String ext) {
        creatDirectory(getSaveImagePath());
        // The base name is the current millisecond count plus the extension. cheCkName adds "(n)"
        // when two saves fall in the same millisecond.
        return cheCkName(System.currentTimeMillis() + "." + ext, getSaveImagePath());
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoding is done fully in memory, so the array length is the exact size the caller will
        // write.
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * Encodes straight into the file stream. An IOException while opening or flushing is logged
     * and not thrown to the caller.
     */
    private static void writeBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (IOException e) {
            MyLogUtils.d("MyUtils", "cannot save image " + path + ": " + e);
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(OutputStream out) {
        // Null is allowed, for a stream that failed to open. An IOException on close is ignored.
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
