/*
 * Computes the MD5 digest of a file's contents as a lowercase hex string, reading the file in
 * 8192-byte chunks; a missing file or any exception yields an empty string.
 */
package com.cloud.baobabsland.utils

import android.util.Log
import java.io.File
import java.io.InputStream
import java.security.MessageDigest

/**
 * MD5工具类
 */
object Md5Utils {

    /**
     * 字节数组转16进制字符串
     *
     * @param data args
     * @return result
     */
    private fun bytes2Hex(data: ByteArray): String {
        val DIGITS = "0123456789abcdef".toCharArray()

        val sb = StringBuilder(data.size * 2)

        for (i in data.indices) {
            // Each byte becomes two hex characters, high nibble first; masking with 0xf drops sign
            // extension, so byte -1 gives "ff".
            sb.append(DIGITS[data[i].toInt() shr 4 and 0xf])
            sb.append(DIGITS[0xf and data[i].toInt()])
        }

        return sb.toString()
    }

    /**
     * 计算文件的MD5值
     * @param file args
     * @return result
     */
    fun getFileMD5(file: File?): String {
        if (!FileUtils.isFileExists(file)) {
            return ""
        }
        var inputStream: InputStream? = null
        return try {
            val md5 = MessageDigest.getInstance("MD5")
            inputStream = FileUtils.getFileInputStream(file)
            val data = ByteArray(8192)
            var len: Int
            while (true) {
                // read returns -1 at end of stream; only the len bytes actually read are fed to
                // the digest, because the last chunk is usually partial.
                len = inputStream!!.read(data)
                if (len == -1) {
                    break
                }
                md5.update(data, 0, len)
            }

            bytes2Hex(md5.digest())
        } catch (e: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
            ""
        } finally {
            // The stream is closed whether hashing succeeded or threw.
            FileUtils.close(inputStream)
        }

    }

}
