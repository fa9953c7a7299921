package com.cloud.baobabsland.utils;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.PermissionUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileUtil is a utility class for using files
 */
public class FileUtil {

    /**
     * Shared by writeFileFromIS as the read array size and the BufferedOutputStream size. 0x80000
     * is 524,288 bytes (512 KiB), and each call allocates a fresh array of that size.
     */
    private static int bufferSize = 0x80000;

    /**
     * Get file path at application date related
     */
    public static File getAppDataFilePath() {
        Context context = CoreUtil.getContext();
        // Returns null when either storage permission is missing. Callers must handle null here as
        // well as a null from getExternalFilesDir.
        if (PermissionUtil.lacksPermissions(
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                })){
            return null;
        }
        return context.getExternalFilesDir(null);
    }

    /**
     * Get application cache file path related
     */
    public static File getAppDataCachePath() {
        Context context = CoreUtil.getContext();
        return context.getExternalCacheDir();
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // The external cache is used when storage is mounted or not removable and its dir is
        // available, otherwise the internal cache. uniqueName is appended as a child path.
        File externalCacheDir = context.getExternalCacheDir();
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) && externalCacheDir != null) {
            cachePath = externalCacheDir.getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Returns "" for an empty path. Returns null for a missing path, a directory, an empty file or
     * a read error. FileReader decodes with the platform default charset.
     */
    public static String getStrFile(String rawSourceFilePath) {
        if (TextUtils.isEmpty(rawSourceFilePath)) {
            return "";
        }
        File file = new File(rawSourceFilePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try (FileReader reader = new FileReader(file)) {
            char[] chars = new char[1024];
            StringBuilder stringBuilder = new StringBuilder();
            int length;
            while ((length = reader.read(chars)) != -1) {
                stringBuilder.append(chars, 0, length);
            }
            if (stringBuilder.length() != 0) {
                return stringBuilder.toString();
            }
        } catch (Exception e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        }
        return null;
    }

    public static boolean deleteFile(final File file) {
        // Only directories are handled: a plain file argument returns false without deleting
        // anything.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return false;
        }

        boolean deleteResult = false;
        try {
            File[] files = file.listFiles();
            // Children go first because File.delete fails on a non-empty directory. A failed child
            // delete is only logged, and the parent delete below then returns false.
            for (File item : files) { // Recursively delete the directory contents
                if (item.isFile()) {
                    if (!item.delete()){
                        AdLogUtil.Log().e("deleteFile() -> delete fail!!");
                    }
                } else if (item.isDirectory()) {
                    deleteFile(item);
                }
            }
            // The returned result covers only this top directory's own delete.
            deleteResult = file.delete();
        } catch (Exception e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        }
        AdLogUtil.Log().i("baobab", "delete file -> deleteResult = " + deleteResult);
        return deleteResult;
    }

    /**
     * Get application file path
     *
     * @param context Context
     * @return file path
     */
    public static String getAppFilePath(Context context) {
        String externalStorageState = "";
        try {
            // Errors here are swallowed. The state stays "", so the external branch is skipped and
            // the internal files dir is used.
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException | IncompatibleClassChangeError e) {
        }
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)){
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null && externalFilesDir.exists()){
                return externalFilesDir.getAbsolutePath();
            }
        }

        // Fallback when external storage is unmounted or its dir is missing. Returns "" if the
        // internal dir does not exist either.
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()){
            return filesDir.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     *
     * Create file or determine whether the file exists
     *
     * @param file file object
     * @return boolean Whether the file exists
     */
    public static boolean createOrExistsFile(final File file) {
        if (file == null){
            return false;
        }
        if (file.exists()){
            // An existing directory at this path yields false rather than success.
            return file.isFile();
        }
        // Parents must exist before createNewFile. A bare relative name has a null parent, so this
        // returns false.
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Create file directory
     *
     * @param file file object
     * @return boolean Whether the creation is successful
     */
    public static boolean createOrExistsDir(final File file) {
        // True when the path already is a directory or mkdirs creates it along with its parents.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }


    /**
     * Streaming write
     *  @param file           target file
     * @param downImageFile file source
     */
    public static boolean writeFileFromIS(final File file, final String downImageFile) {
        if (TextUtils.isEmpty(downImageFile)){
            return false;
        }
        if (!new File(downImageFile).exists()){
            AdLogUtil.Log().e("writeFileFromIS() -> downImageFile is not exists!! downImagePath = " + downImageFile);
            return false;
        }
        // append=false truncates any existing target. Resources close in reverse order, so the
        // buffered stream flushes its remaining bytes before fos closes.
        try (InputStream is = new FileInputStream(downImageFile);
             FileOutputStream fos = new FileOutputStream(file, false);
             OutputStream os = new BufferedOutputStream(fos, bufferSize)) {
            byte[] bytes = new byte[bufferSize];
            int len;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
        } catch (Exception e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
            return false;
        }
        // True only after the whole source was copied without an exception.
        return true;
    }

    /**
     * Gets the name of the file in the given file path
     *
     * @param filePath file path
     * @return File name of the given file path
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        return new File(filePath).getName();
    }


}
