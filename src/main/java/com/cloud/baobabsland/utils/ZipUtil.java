/*
 * Extracts a zip archive into a temporary directory that sits next to targetPath, then renames
 * that directory onto targetPath, so targetPath appears only after every entry has been written.
 * Entries are read one by one from a single ZipInputStream. A write failure or a failed rename
 * deletes the temporary directory through FileUtil.deleteFile. The method is synchronized on the
 * class, so calls within one process never extract at the same time.
 */
package com.cloud.baobabsland.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    public static final String TAG = "ZIP";

    public synchronized static boolean decompressZipFolder(String filePath, String targetPath) {
        boolean result = false;
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(targetPath)) {
            return result;
        }
        // The current millis are appended with no separator, e.g. "res" becomes "res" followed by
        // digits, which makes a sibling of targetPath rather than a child.
        String temporaryPath = targetPath + System.currentTimeMillis();
        ZipInputStream zipInputStream = null;
        try {
            // 初始化ZipInputStream
            zipInputStream = new ZipInputStream(new FileInputStream(filePath));
            // 定义一个zipEntry用于临时保存读取内容
            ZipEntry zipEntry;
            // 循环读取zipInputStream中的所有文件
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                // An empty name or a "../" segment rejects the whole archive and returns false,
                // not just this entry.
                if (TextUtils.isEmpty(entryName) || entryName.contains("../")) {
                    return false;
                }
                // 对于目录进行创建目录，文件进行创建文件
                if (zipEntry.isDirectory()) {
                    AdLogUtil.Log().d(TAG, "directory name === " + temporaryPath + File.separator + entryName);
                    File entryDir = new File(temporaryPath + File.separator + entryName);
                    // An entry whose canonical path still holds "../" is skipped, and extraction
                    // goes on with the next entry.
                    String canonicalPathDir = entryDir.getCanonicalPath();
                    if (TextUtils.isEmpty(canonicalPathDir) || canonicalPathDir.contains("../")){
                        continue;
                    }
                    entryDir.mkdirs();
                } else {
                    File entryFile = new File(temporaryPath + File.separator + entryName);
                    String canonicalPathFile = entryFile.getCanonicalPath();
                    if (TextUtils.isEmpty(canonicalPathFile) || canonicalPathFile.contains("../")){
                        continue;
                    }
                    if (!entryFile.exists()) {
                        AdLogUtil.Log().d(TAG, "Create the file:" + temporaryPath + File.separator + entryName);
                        // The parent directories are created here because an archive may list a
                        // file before, or without, its directory entry.
                        entryFile.getParentFile().mkdirs();
                        if (!entryFile.createNewFile()){
                            AdLogUtil.Log().e("decompressZipFolder() -> createNewFile is fail!!");
                        }
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(entryFile);) {
                        int len;
                        byte[] buffer = new byte[1024];
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file receives only its own bytes.
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                            fileOutputStream.flush();
                        }
                    } catch (Exception e) {
                        // A write failure ends the extraction with false and removes what was
                        // written.
                        AdLogUtil.Log().e(Log.getStackTraceString(e));
                        FileUtil.deleteFile(new File(temporaryPath));
                        return false;
                    }

                }
            }

            // At this point temporaryPath is filled with the final content associated with targetPath
            File temporaryTargetFile = new File(temporaryPath);
            File oldTargetFile = new File(targetPath);
            // An archive with no extracted content leaves no temporary directory, and the method
            // then still returns true.
            if (temporaryTargetFile.exists()) {
                boolean renameToResult = temporaryTargetFile.renameTo(oldTargetFile);
                if (!renameToResult){
                    AdLogUtil.Log().e("decompressZipFolder() -> renameTo handle is fail!!");
                    FileUtil.deleteFile(temporaryTargetFile);
                    return false;
                }
            }
            result = true;
        } catch (IOException e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        } finally {
            // The stream is closed in finally, so the early returns inside the loop also release
            // it.
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e));
                }
            }
        }
        return result;
    }

}
