/*
 * Builds the app's storage folders: a base folder on external storage when it is mounted,
 * otherwise under the app's internal files dir. Each folder is created on first use.
 */
package com.daltalix.tenstherapy.util;

import android.os.Environment;

import java.io.File;

/**
 * file tool
 *
 */
public class FileUtils {

    /**
     * root
     */
    public static String getJumperDir() {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The path ends with a separator so callers can append names directly.
            path = Environment.getExternalStorageDirectory() + File.separator + "jumperHealth" + File.separator;
        } else {
            path = AppState.getInstance().appContext.getFilesDir() + File.separator + "jumperHealth" + File.separator;
        }

        ensureDir(path);
        return path;
    }

    private static void ensureDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    /**
     * 缓存头像
     */
    public static String getHeadDir() {
        // Unlike getJumperDir, this path has no trailing separator.
        String path = getJumperDir() + "head";
        ensureDir(path);
        return path;
    }


}
