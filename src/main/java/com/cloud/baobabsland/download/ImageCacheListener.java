/*
 * Receives the result of one image download within an ImageCacheUtil chain and moves that chain
 * forward. On success or error it decrements the owning task's pending count, and finishing the
 * task starts the next download. It then records the outcome with AthenaTracker, where 1 marks
 * success and 0 marks failure. Only on success is the downloaded file handed to ImageCacheUtil to
 * be copied into the offline cache.
 */
package com.cloud.baobabsland.download;

import com.cloud.baobabsland.athena.AthenaTracker;
import com.cloud.baobabsland.constant.ErrorCode;
import com.cloud.baobabsland.http.listener.DrawableResponseListener;
import com.cloud.baobabsland.utils.AdLogUtil;

import java.io.File;

public class ImageCacheListener extends DrawableResponseListener {

    public final String feedCode;

    public final String imageUrl;

    /**
     * Chooses the target folder in copyImageToCache, where FEED_DETAIL_IMAGE goes to content/img
     * and any other value goes to feed/img.
     */
    public final int imageType; // 0 -- feed  1 -- content

    public final ImageCacheUtil.ImageCacheTask task;

    public ImageCacheListener(ImageCacheUtil.ImageCacheTask task, String feedCode, String url,
        int imageType) {
        this.task = task;
        this.feedCode = feedCode;
        this.imageUrl = url;
        this.imageType = imageType;
    }

    @Override public void onRequestSuccess(int httpCode, byte[] bytes, String path) {

        // The task starts its count at 1, so this first callback brings it to 0 and finishes the
        // task, which starts the next link in the chain.
        if (task.pendingCount.decrementAndGet() <= 0) {
            task.finishTask();
        }

        AthenaTracker.trackDataByDownloadPic(feedCode, imageUrl, 1);

        AdLogUtil.Log()
            .d("baobab", "图片缓存成功，image cache success!! filePath = " + path + " , isExists = " + new File(path).exists());

        // This runs after finishTask, so the next image may already be downloading while this file
        // is queued for copying.
        ImageCacheUtil.copyImageToCache(path, imageUrl, imageType);
    }

    @Override public void onRequestError(ErrorCode errorCode) {
        if (task.pendingCount.decrementAndGet() <= 0) {
            task.finishTask();
        }

        AthenaTracker.trackDataByDownloadPic(feedCode, imageUrl, 0);
    }
}
