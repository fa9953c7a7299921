/*
 * Starts the feed zip download and unpacks the result. downloadZip stores the callback and sends a
 * DownLoadRequest whose ZipDownloadListener checks the file and then calls decompressZip back on
 * this same downloader. A shared instance is available through the nested holder.
 */
package com.cloud.baobabsland.download;

import android.util.Log;

import com.cloud.baobabsland.athena.AthenaTracker;
import com.cloud.baobabsland.http.DownLoadRequest;
import com.cloud.baobabsland.utils.AdLogUtil;
import com.cloud.baobabsland.utils.ZipUtil;

import java.io.File;

public class ZipDownloader {

    /**
     * Replaced by each call to downloadZip, so a later call overwrites the earlier caller's
     * callback.
     */
    public ZipDownloadCallback callback;

    /**
     * Only logs; the callback's presence adds a second log line, and nothing is called on it.
     */
    private void onZipComplete() {
        AdLogUtil.Log().d("baobab", "Zip下载完成");

        if (callback != null) {
            AdLogUtil.Log().d("baobab", "onComplete");
        }
    }

    public void downloadZip(String zipUrl, ZipDownloadCallback callback) {

        this.callback = callback;

        AdLogUtil.Log().d("baobab", "准备下载 ====== zipUrl = " + zipUrl);

        ZipCompleteCallback completeCallback = this::onZipComplete;

        // The attempt is tracked before the request is sent, so it is counted even if the network
        // check then fails.
        AthenaTracker.trackDataByDownLoadZip(zipUrl);

        new DownLoadRequest().setUrl(zipUrl)
            .setFetch(true)
            .setUsePool(true)
            .setListener(new ZipDownloadListener(this, zipUrl))
            .netRequestPreExecute(null, null);
    }


    /**
     * The zip is deleted only after it unpacks successfully; if unpacking fails, the archive stays
     * at filePath.
     */
    public final void decompressZip(String filePath, String outPutPath) {

        boolean decompress = ZipUtil.decompressZipFolder(filePath, outPutPath);
        if (decompress) {
            AdLogUtil.Log().i("baobab", "zipPath decompress success!!");

            try {
                boolean deleteSuccess = new File(filePath).delete();
                if (!deleteSuccess) {
                    AdLogUtil.Log().e("unzip() -> zipPath file delete fail!!");
                }
            } catch (Exception e) {
                AdLogUtil.Log().e(Log.getStackTraceString(e));
            }
        }
    }


    /**
     * 下载完成监听
     */
    public interface ZipDownloadCallback {
    }

    public interface ZipCompleteCallback {
        void onZipDownloadFinish();
    }

    /**
     * A static nested holder, so instance is created on first access to this class.
     */
    public static class ZipDownloaderHolder {
        public static final ZipDownloader instance = new ZipDownloader();
    }

}
