/*
 * Downloads a list of images one at a time and copies each finished file into the app's offline
 * cache. cacheImageList builds a singly linked chain of ImageCacheTask nodes and starts only the
 * head. Each node's listener calls finishTask, which starts the next node, so only one request is
 * in flight at a time. When the last node finishes and it is a feed-list image, a local broadcast
 * announces the end. copyImageToCache is called from the listener and does the file copy on a pool
 * thread.
 */
package com.cloud.baobabsland.download;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cloud.baobabsland.bean.DownImageInfo;
import com.cloud.baobabsland.bean.response.BasicConfigJsonVO;
import com.cloud.baobabsland.constant.Constants;
import com.cloud.baobabsland.constant.ServerConfig;
import com.cloud.baobabsland.http.DownLoadRequest;
import com.cloud.baobabsland.utils.AdLogUtil;
import com.cloud.baobabsland.utils.CollectionUtils;
import com.cloud.baobabsland.utils.FileUtil;
import com.cloud.baobabsland.worker.UnionWorker;
import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageCacheUtil {

    public static void cacheImageList(List<DownImageInfo> downImageInfoList) {

        ArrayList<DownImageInfo> imageInfoList = new ArrayList<>();
        // The input is copied into a new list before the chain is built; a null or empty list
        // starts nothing and sends no broadcast.
        if (CollectionUtils.isNotEmpty(downImageInfoList)) {
            imageInfoList.addAll(downImageInfoList);
        }else {
            return;
        }

        // images are downloaded one after another along this chain
        ImageCacheTask head = null;
        // Null entries are skipped, so the chain holds only the non-null items, in list order.
        ImageCacheTask node = null;
        for (DownImageInfo item : imageInfoList) {
            if (item != null) {
                if (head == null) {
                    head = new ImageCacheTask(item.imageUrl, item.imageType, item.feedCode);
                    node = head;
                } else {
                    ImageCacheTask next = new ImageCacheTask(item.imageUrl, item.imageType, item.feedCode);
                    node.next = next;
                    node = next;
                }
            }
        }

        // If every entry was null, head stays null and no download or end broadcast happens.
        if (head != null) {
            head.download();
        }

    }

    /**
     * Builds the cache path as the app file path plus offline_union, then content/img or feed/img,
     * then the file name taken from the url, and queues the copy from downImagePath.
     */
    public static void copyImageToCache(final String downImagePath, String url, int imageType) {

        String dirPath = FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator
            + "offline_union";
        if (imageType == Constants.ImageType.FEED_DETAIL_IMAGE) {
            dirPath = dirPath + File.separator + "content/img";
        } else {
            dirPath = dirPath + File.separator + "feed/img";
        }

        final File dir = new File(dirPath);
        try {
            AdLogUtil.Log().d("baobab", "image生成路径 == " + dirPath);

            String imgPath = dir.getPath() + File.separator + FileUtil.getFileName(url);

            final File file = new File(imgPath);

            // A failure here is only logged, and the copy task is still queued for the same file.
            if (!FileUtil.createOrExistsFile(file)) { // 创建用于真正存放图片的文件
                AdLogUtil.Log().e("createImageByPath", "create file <" + file + "> failed.");
            }

            // The copy runs later on the pool, so this method returns before the file exists in
            // the cache.
            TranssionPoolManager.getInstance().addTask(() -> {
                boolean copyImageResult = FileUtil.writeFileFromIS(file, downImagePath);
                AdLogUtil.Log().i("baobab", "-----------------copyImageResult = " + copyImageResult);
                if (copyImageResult) {
                    try {
                        // The downloaded source is deleted only after a successful copy; if the
                        // copy fails, it stays where it was downloaded.
                        boolean deleteSuccess = new File(downImagePath).delete();
                        if (!deleteSuccess) {
                            AdLogUtil.Log().e("downImagePath file delete fail!!");
                        }
                    } catch (Exception e) {
                        AdLogUtil.Log().e("downImagePath file delete fail!!" + "  e -> " + Log.getStackTraceString(e));
                    }
                }
            });

        } catch (Exception e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        }
    }

    /**
     * One link in the download chain; next is the node started after this one finishes.
     */
    public static class ImageCacheTask {

        public ImageCacheTask next = null;
        public final String url;
        /**
         * Created in download, so it stays null for a node whose url is empty, because that node
         * finishes at once without a request.
         */
        public AtomicInteger pendingCount;
        public int imageType = 0;
        public String feedCode;

        public ImageCacheTask(String url, int imageType, String feedCode) {
            this.url = url;
            this.imageType = imageType;
            this.feedCode = feedCode;
        }

        public final void download() {

            // An empty url skips the request and finishes straight away, so the rest of the chain
            // still runs.
            if (TextUtils.isEmpty(url)) {
                finishTask();
                return;
            }

            // One request per task, so the single listener callback brings this count to 0.
            pendingCount = new AtomicInteger(1);

            if (url.isEmpty()) {
                AdLogUtil.Log().d("baobab", "image url is null");
            } else {
                String downUrlPath;
                // Any url containing http is used as is. For a relative url such as /a.png, it is
                // prefixed with the configured ossDomain, or with ServerConfig.getOssUrl when that
                // domain is empty. If the worker cache or its config is missing, the bare url is
                // used.
                if (url.contains("http")) {
                    downUrlPath = url;
                } else {
                    UnionWorker.UnionCache cache = UnionWorker.getInstance(CoreUtil.getContext(), null).cache;
                    if (cache != null && cache.config != null) {
                        BasicConfigJsonVO basicJsonVO = cache.config.basicJson;

                        if (basicJsonVO != null && !TextUtils.isEmpty(basicJsonVO.ossDomain)) {
                            downUrlPath = basicJsonVO.ossDomain + url;
                        } else {
                            downUrlPath = ServerConfig.getOssUrl() + url;
                        }
                    } else {
                        downUrlPath = url;
                    }
                }

                AdLogUtil.Log()
                    .d("baobab", "开始缓存图片，request downUrlPath: " + downUrlPath);

                // The listener gets the resolved url, so copyImageToCache later builds the file
                // name from the full address.
                new DownLoadRequest().setListener(new ImageCacheListener(this, this.feedCode, downUrlPath, this.imageType))
                    .setUrl(downUrlPath)
                    .netRequestPreExecute(null, null);
            }
        }

        public final void finishTask() {

            // Every node except the last hands off here and returns, so only the last node can
            // send the end broadcast.
            if (this.next != null) {
                this.next.download();
                return;
            }

            // Only the last node's imageType is checked, so a chain that ends with a detail image
            // sends no broadcast.
            if (this.imageType == Constants.ImageType.FEED_LIST_IMAGE) {

                Intent feedEndIntent = new Intent("download_feed_list_end");
                LocalBroadcastManager.getInstance(CoreUtil.getContext()).sendBroadcast(feedEndIntent);
            }

        }
    }

}
