/*
 * Checks the offline sync end to end against the local content server. It covers what a full sync
 * stores, that an H5 zip failing its MD5 check is thrown away, and that a failing detail is
 * retried once without stopping the rest. It also covers that ZipUtil.decompressZipFolder leaves
 * nothing behind when it fails, and that turning openCache off removes the stored offline data.
 */
package com.cloud.baobabsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cloud.baobabsland.utils.ZipUtil;
import com.cloud.baobabsland.worker.UnionWorker;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OfflineContentTest extends SdkTestBase {
    @Test
    public void syncStoresFeedsDetailsImagesAndThePage() throws Exception {
        host.sync();

        // A new UnionCache reads back what the sync wrote to disk, so these asserts check the
        // stored files rather than the worker's in-memory lists.
        UnionWorker.UnionCache stored = host.worker().new UnionCache();
        stored.readOfflineFeedList();
        stored.readOfflineFeedDetails();
        assertEquals(2, stored.getFeedList().size());
        assertEquals("title F1", stored.getFeedList().get(0).getTitle());
        assertEquals(2, stored.getFeedDetails().size());
        // Details are expected in feed-list order, so index 1 holds F2.
        assertEquals("text F2", stored.getFeedDetails().get(1).paragraphJson.get(0).getText());
        assertTrue(host.file("offline_union/feed/img/cover-F1.png").exists());
        assertTrue(host.file("offline_union/content/img/para-F2.png").exists());
        assertTrue(host.file("offline_union/feed_zip/index.html").exists());
        // The page zip is fetched exactly once in a full sync.
        assertEquals(1, host.requests("GET /zip/feed.zip"));
    }

    @Test
    public void zipWithWrongMd5IsRemovedAndNotUnpacked() throws Exception {
        // An MD5 that differs from the zip's own makes the downloaded file fail its check.
        host.writeCloudConfig(true, 1, "00000000000000000000000000000000");
        UnionManager.init(host.app, host.setting());
        assertTrue(host.loopUntil(() -> host.requests("GET /zip/feed.zip") == 1, 10000));
        // Gives the check and cleanup time to run after the download has been counted.
        host.loopFor(1500);

        assertFalse(host.file("offline_union/feed_zip").exists());
        String[] downloads = new File(host.app.getCacheDir(), "union_download").list();
        // The download folder may be gone entirely or merely hold no .zip; either counts as
        // removed.
        assertTrue(downloads == null || java.util.Arrays.stream(downloads).noneMatch(n -> n.endsWith(".zip")));
    }

    @Test
    public void failedDetailIsRetriedOnceAndTheChainGoesOn() throws Exception {
        host.writeFeeds("F1", "F2", "F3", "F4");
        // F3 answers with a non-zero code, so it fails in the response body, whereas F2 fails
        // because its file is missing.
        host.write("content/json/F3/F3.json", "{\"code\":1,\"message\":\"not ready\"}");
        host.writeDetail("F4");
        new File(host.data.toFile(), "content/json/F2/F2.json").delete();
        UnionManager.init(host.app, host.setting());
        // F4 being requested at all shows the chain went past both failures; each failing detail
        // is fetched twice and F4 once, leaving F1 and F4 stored.
        assertTrue(host.loopUntil(() -> host.requests("GET /content/json/F4/F4.json") >= 1, 10000));
        host.loopFor(1000);

        assertEquals(2, host.requests("GET /content/json/F2/F2.json"));
        assertEquals(2, host.requests("GET /content/json/F3/F3.json"));
        assertEquals(1, host.requests("GET /content/json/F4/F4.json"));
        assertEquals(2, host.worker().cache.getFeedDetails().size());
    }

    @Test
    public void unpackingFailsWithoutLeftoversWhenTheTargetIsTakenOrAnEntryCannotBeWritten() throws Exception {
        File dir = folder.newFolder("unzip");
        File zip = new File(dir, "page.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>new</html>".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(dir, "taken");
        target.mkdir();
        Files.writeString(new File(target, "index.html").toPath(), "<html>old</html>");
        // An existing target folder makes unpacking fail, and its old index.html must stay as it
        // was.
        assertFalse(ZipUtil.decompressZipFolder(zip.getPath(), target.getPath()));
        assertEquals("<html>old</html>", Files.readString(new File(target, "index.html").toPath()));

        // A folder and a file of the same name: the file cannot be opened for writing.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("static/"));
            out.putNextEntry(new ZipEntry("static"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        // Afterwards dir must hold only the zip and the untouched "taken" folder: no "fresh"
        // folder and no partly written files.
        assertFalse(ZipUtil.decompressZipFolder(zip.getPath(), new File(dir, "fresh").getPath()));
        assertEquals(java.util.List.of("page.zip", "taken"), java.util.Arrays.stream(dir.list()).sorted().toList());
    }

    @Test
    public void openCacheOffDeletesTheOfflineData() throws Exception {
        host.sync();
        host.writeCloudConfig(false, 1, null);
        // Zeroing the last update time makes this check due at once instead of after the config's
        // request interval.
        host.worker().cache.setLastUpdateTime(0);
        host.worker().scheduleCheck(false);

        assertTrue(host.loopUntil(() -> !host.file("offline_union").exists(), 10000));
        assertNull(host.worker().cache.getFeedList());
        // Only the offline data goes; the online config file stays.
        assertTrue(host.file("online_union/union_config_" + host.app.getPackageName()).exists());
    }
}
