package com.cloud.baobabsland.utils

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class FileUtils {
    companion object {
        /**
         * True when the file exists and its MD5 equals the expected one, case ignored. An empty
         * expected MD5 never matches.
         */
        fun isFileValid(md5: String?, file: File?): Boolean {
            if (md5.isNullOrEmpty() || !isFileExists(file)) return false
            return md5.equals(Md5Utils.getFileMD5(file), ignoreCase = true)
        }

        fun isFileExists(file: File?): Boolean = file != null && file.isFile

        fun getFileInputStream(file: File?): InputStream? = if (isFileExists(file)) FileInputStream(file) else null

        fun close(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
