/*
 * Resolves, once at class load, a fixed path for each of a set of app files and directories,
 * preferring the app's external storage area and falling back to internal storage. The static
 * block first decides whether external storage is usable, then calls makeFile or makeDir once per
 * constant. Both helpers read that flag, so it must be set before them. Each helper creates the
 * file or directory as a side effect and returns the path even when creation failed, after
 * logging.
 */
package com.netease.iplay.constants;

import android.os.Environment;

import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.MyApplication;

import java.io.File;
import java.io.IOException;

public class CachePaths {

    /**
     * Each path is computed once in the static block: file paths name files that are created empty
     * if absent, and directory paths name created directories.
     */
    public static final String startLogoPath;
    public static final String sharePath;
    public static final String postImagePath;
    public static final String postBigImagePath;
    public static final String uploadPath;
    public static final String stackTracePath;
    public static final String newsReadPath;
    public static final String threadReadPath;
    public static final String topicNewestDocPath;
    public static final String jingxuanCollectPath;
    public static final String bbsColumnPath;
    public static final String bbsColumnCachePath;
    public static final String picassoCachePath;

    /**
     * Its true initializer runs before the static block below because it appears first in the
     * class.
     */
    private static boolean externalStorage = true;

    static {
        // External storage is given up only when it is both unmounted and removable, so unmounted
        // non-removable storage is still tried.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            externalStorage = false;
        }

        startLogoPath = makeFile(false, "/iplay_start.jpg");
        sharePath = makeFile(false, "/iplay_share.jpg");
        postImagePath = makeFile(false, "/iplay_post.jpg");
        postBigImagePath = makeFile(false, "/iplay/post_big.jpg");
        uploadPath = makeDir(false, "/upload");
        stackTracePath = makeDir(false, "/stackTrace");
        newsReadPath = makeDir(false, "/newsRead");
        threadReadPath = makeDir(false, "/threadRead");
        topicNewestDocPath = makeDir(false, "/topicNewestDoc");
        jingxuanCollectPath = makeDir(false, "/jingxuanCollect");

        // Same name under different roots: the first sits under the files directory and the second
        // under the cache directory, so the two never collide.
        bbsColumnPath = makeDir(false, "/bbsColumn");
        bbsColumnCachePath = makeDir(true, "/bbsColumn");

        picassoCachePath = makeDir(true, "/picassoCache");
    }

    private static String makeFile(boolean isCache, String filePath) {
        String path = null;
        // Starting from the flag sends disabled external storage straight to the internal branch,
        // and result stays true when a regular file already exists.
        boolean result = externalStorage;
        if (externalStorage) {
            if (isCache) {
                path = MyApplication.getInstance().getExternalCacheDir() + filePath;
            } else {
                path = MyApplication.getInstance().getExternalFilesDir(null) + filePath;
            }

            File dir = new File(path);
            // Anything at the target that is not a regular file, such as a directory, is removed
            // so that createNewFile can take its place.
            if (dir.exists() && !dir.isFile()) {
                dir.delete();
            }
            if (!dir.exists()) {
                try {
                    result = dir.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        // Reached when external storage is disabled or creating there failed; the same steps are
        // repeated under the internal cache or files directory.
        if (!result) {
            if (isCache) {
                path = MyApplication.getInstance().getCacheDir() + filePath;
            } else {
                path = MyApplication.getInstance().getFilesDir() + filePath;
            }
            File dir = new File(path);
            if (dir.exists() && !dir.isFile()) {
                dir.delete();
            }
            if (!dir.exists()) {
                try {
                    result = dir.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a failed internal attempt is logged, and the returned path then points at the
        // internal location.
        if (!result) {
            AppLog.info("mkFile " + path + " failed");
        }
        return path;
    }

    private static String makeDir(boolean isCache, String dirPath) {
        String path = null;
        boolean result = externalStorage;
        if (externalStorage) {
            if (isCache) {
                path = MyApplication.getInstance().getExternalCacheDir() + dirPath;
            } else {
                path = MyApplication.getInstance().getExternalFilesDir(null) + dirPath;
            }

            File dir = new File(path);
            if (dir.exists() && !dir.isDirectory()) {
                dir.delete();
            }
            if (!dir.exists()) {
                // mkdirs also creates missing parent directories, and returns false if the
                // directory could not be made.
                result = dir.mkdirs();
            }
        }
        if (!result) {
            if (isCache) {
                path = MyApplication.getInstance().getCacheDir() + dirPath;
            } else {
                path = MyApplication.getInstance().getFilesDir() + dirPath;
            }
            File dir = new File(path);
            if (dir.exists() && !dir.isDirectory()) {
                dir.delete();
            }
            if (!dir.exists()) {
                result = dir.mkdirs();
            }
        }
        if (!result) {
            AppLog.info("mkdir " + path + " failed");
        }
        return path;
    }
}
