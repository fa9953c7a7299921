/*
 * Holds one shared, empty ZipDownloadCallback that callers reach through the nested holder's
 * static instance.
 */
package com.cloud.baobabsland.download;

public class DownloadCallbackHolder {

    public final ZipDownloader.ZipDownloadCallback callback = new ZipDownloader.ZipDownloadCallback() {};

    public static class DownloadHolder {
        public static final DownloadCallbackHolder instance = new DownloadCallbackHolder();
    }
}
