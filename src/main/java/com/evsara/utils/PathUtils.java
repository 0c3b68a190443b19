/*
 * Picks a storage root once per process and keeps a cache path and an images subdirectory under it
 * in static fields; init must run before getCachePath or getImagePath return anything but null.
 */
package com.evsara.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class PathUtils {
    private static String logTag = "DGG-PathUtils";
    private static boolean initialized = false;

    private static String cachePath = null;
    private static String imagePath = null;

    private PathUtils() {
        throw new Error("Do not need instantiate!");
    }

    public static String getCachePath() {
        return cachePath;
    }

    public static String getExternalStorage(Context context) {
        String path;
        // When external storage is mounted, API 29 (Q) and later use the app-specific external
        // files directory and older versions use the shared external root; otherwise the system
        // root directory is used.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = context.getExternalFilesDir(null).toString();
            }else {
                path = Environment.getExternalStorageDirectory().toString();
            }
        } else {
            path = Environment.getRootDirectory().toString();
        }
        return path;
    }

    public static String getImagePath() {
        return imagePath;
    }

    public static void init(Activity activity, Context context) {
        // Later calls return at once, so the first call fixes the paths.
        if (initialized)
            return;

        cachePath = getExternalStorage(context) + File.separator;

        // The images path ends with a separator, so callers can append a file name directly.
        imagePath = cachePath + "images" + File.separator;
        File file = new File(imagePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        initialized = true;
    }

}
