/*
 * Handles the result of a zip download started by ZipDownloader. On success it checks the file's
 * MD5 against h5FeedZipMd5 from the worker's basic config. A valid archive is unpacked into
 * offline_union/feed_zip, after any earlier copy of that folder is removed; an invalid one is
 * deleted. Errors are only tracked and logged.
 */
package com.cloud.baobabsland.download;

import com.cloud.baobabsland.athena.AthenaTracker;
import com.cloud.baobabsland.constant.ErrorCode;
import com.cloud.baobabsland.http.listener.DrawableResponseListener;
import com.cloud.baobabsland.utils.AdLogUtil;
import com.cloud.baobabsland.utils.FileUtil;
import com.cloud.baobabsland.utils.FileUtils;
import com.cloud.baobabsland.worker.UnionWorker;
import com.transsion.core.CoreUtil;

import java.io.File;

public class ZipDownloadListener extends DrawableResponseListener {
    public final String url;
    public final ZipDownloader downloader;

    public ZipDownloadListener(ZipDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public void onRequestSuccess(int httpCode, byte[] bytes, String path) {
        AdLogUtil.Log().d("baobab", "下载成功 == onRequestSuccess -> filePath = " + path + " , url = " + url);

        // If the worker cache, its config or basicJson is missing, nothing further happens:
        // nothing is tracked and the downloaded file stays where it is.
        UnionWorker.UnionCache cache = UnionWorker.getInstance(CoreUtil.getContext(), null).cache;
        if (cache != null && cache.config != null && cache.config.basicJson != null) {
            File file = new File(path);
            boolean fileValid = FileUtils.Companion.isFileValid(cache.config.basicJson.h5FeedZipMd5, file);
            AdLogUtil.Log().i("baobab", "check md5 result -> isFileValid = " + fileValid);

            // A successful download is tracked with code 0 and message success, together with the
            // MD5 result.
            AthenaTracker.trackDataByDownLoadZipRes(0, "success", fileValid);

            if (fileValid) {
                String outPutPath = FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator
                    + "offline_union"
                    + File.separator
                    + "feed_zip";

                AdLogUtil.Log().i("baobab", " upZip() -> outPutPath = " + outPutPath);

                // an earlier unpacked folder is removed before decompressing
                File outPutDir = new File(outPutPath);
                // If the old folder cannot be deleted, nothing is unpacked and the downloaded zip
                // is not removed.
                if (outPutDir.exists()) {
                    if (FileUtil.deleteFile(outPutDir)) {
                        AdLogUtil.Log().d("baobab", "解压路径 == " + outPutPath);
                        downloader.decompressZip(path, outPutPath);
                    } else {
                        AdLogUtil.Log().e("unzip() -> outPutPath file delete fail!!");
                    }
                } else {
                    downloader.decompressZip(path, outPutPath);
                }
            }else {
                // A file whose MD5 does not match is deleted and not unpacked.
                boolean deleteResult = new File(path).delete();
                if (!deleteResult){
                    AdLogUtil.Log().e("unzip() -> zipPath file delete fail!!");
                }
                AdLogUtil.Log().i("baobab", "file md5 is not equal");
            }
        }
    }

    @Override
    public void onRequestError(ErrorCode errorCode) {
        // A null error code is neither tracked nor logged.
        if (errorCode != null) {
            AthenaTracker.trackDataByDownLoadZipRes(errorCode.getErrorCode(), errorCode.getErrorMessage(), false);
            AdLogUtil.Log()
                    .e("下载失败 == " + "code = " + errorCode.getErrorCode() + " , message = " + errorCode.getErrorMessage() + " , url = " + url);
        }
    }
}
