/*
 * Builds the environment each SDK test runs in. The constructor resets the SDK's singletons and
 * static fields and marks the device online. It then writes the default server data under data:
 * SDK config, a cloud config with an H5 zip, two feeds with details and images, and one
 * experiment. Finally it starts the ContentServer on a free port and routes plain HTTP to it
 * through the proxy properties. Tests change data with the write helpers, start the SDK with start
 * or sync, and drive Robolectric's main looper with loopUntil or loopFor. They read results
 * through requests, file and events, and stop waits for the SDK's threads to go idle.
 */
package com.cloud.baobabsland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.cloud.baobabsland.athena.AthenaUtil;
import com.cloud.baobabsland.config.ConfigManager;
import com.cloud.baobabsland.config.utils.ExecutorUtils;
import com.cloud.baobabsland.constant.ServerConfig;
import com.cloud.baobabsland.manager.ActivityStack;
import com.cloud.baobabsland.http.sign.HttpSigner;
import com.cloud.baobabsland.utils.Md5Utils;
import com.cloud.baobabsland.worker.UnionWorker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;

import contentserver.ContentServer;

/**
 * The host side of the tests: a device with a validated network, the content server of stubs/ on a
 * free port with data the test writes, and the app's main loop with the clock going on.
 */
public final class SdkHost {
    /**
     * Used as the app id in setting() and in the names of the cloud config and feed files, so the
     * server data and the SDK agree.
     */
    public static final String APP_ID = "test-app";
    /**
     * Keys in the form the server records each request, method then path, which requests()
     * compares against.
     */
    public static final String CONFIG_API = "POST /common/cloudconfig/v1/consumer-not-login/configkeyvalue/query/get";
    public static final String FEEDS_API = "POST /contentalliance/dispatch/consumer-not-login/feed/query/queryOfflineFeeds";
    /**
     * Base URL written into the config for the zip and images; the proxy settings send it to the
     * local server like every other plain-HTTP host.
     */
    public static final String OSS = "http://oss-test.feedhub.example/";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root folder the content server serves from; the write helpers put their files under it.
     */
    public final Path data;
    public final ContentServer server;

    public SdkHost(Path data, long serverClockOffsetMs) throws IOException {
        this.data = data;
        // A new process for each test: the SDK's singletons start empty.
        UnionWorker worker = UnionWorker.Holder.INSTANCE.getWorker();
        worker.setContext(null);
        worker.setting = null;
        worker.cache = worker.new UnionCache();
        ConfigManager.instance = null;
        ActivityStack.INSTANCE.getActivities().clear();
        ActivityStack.INSTANCE.getFragments().clear();
        // Each test starts on the DEV module; one signer test switches it to RELEASE.
        ServerConfig.INSTANCE.setAppModule(ServerConfig.DEV);
        try {
            // The signer's clock offset is static, so without this reset a correction learned in
            // one test would carry into the next.
            java.lang.reflect.Field offset = HttpSigner.class.getDeclaredField("sTimeOffset");
            offset.setAccessible(true);
            offset.setLong(null, 0);
            // Nothing has set the maker's core library up: the host does only what the README says.
            java.lang.reflect.Field core = CoreUtil.class.getDeclaredField("sContext");
            core.setAccessible(true);
            core.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        setOnline(true);
        writeSdkConfig("{\"openSdkCache\":true,\"closeVersions\":\"\"}");
        writeCloudConfig(true, 1, null);
        writeFeeds("F1", "F2");
        writeDetail("F1");
        writeDetail("F2");
        write("experiments/" + app.getPackageName() + ".json", "[{\"clientExpId\":\"e1\",\"layerId\":\"l1\",\"varId\":\"v1\"}]");
        // Port 0 asks for any free port; the clock offset shifts the server's time for the signer
        // tests.
        server = new ContentServer(0, data, serverClockOffsetMs);
        // Java's HTTP client sends plain-HTTP requests through these proxy properties, so the test
        // domains reach the local server without resolving them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    public SdkHost(Path data) throws IOException {
        this(data, 0);
    }

    public void setOnline(boolean online) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        if (online) {
            // Both the legacy NetworkInfo and a validated capability are set, so a check through
            // either API sees a connected network.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        } else {
            // Offline means no active network at all.
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
    }

    public void write(String path, String text) throws IOException {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void write(String path, byte[] bytes) throws IOException {
        Path file = data.resolve(path);
        // Creates the parent folders, so nested paths such as content/json/F1/F1.json can be
        // written directly.
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    public void writeSdkConfig(String json) throws IOException {
        write("config/com.cloud.baobabsland.json", json);
    }

    /** The cloud config with an H5 zip holding index.html; md5 null means the zip's own MD5. */
    public void writeCloudConfig(boolean openCache, int zipVersion, String md5) throws IOException {
        // The zip is rebuilt on every call and its MD5 is taken afterwards; the values are put
        // into the JSON as they come, without escaping.
        try (OutputStream out = Files.newOutputStream(zipFile()); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html>feeds</html>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("static/app.js"));
            zip.write("var feeds = [];".getBytes(StandardCharsets.UTF_8));
        }
        // The MD5 is read only after the try block has closed the zip and written its final
        // directory, so it matches the served file.
        String zipMd5 = md5 != null ? md5 : Md5Utils.INSTANCE.getFileMD5(zipFile().toFile());
        write("config/" + app.getPackageName() + "-" + APP_ID + ".json", "{\"basicConfig\":{\"openCache\":" + openCache
                + ",\"h5ZipVersion\":" + zipVersion + ",\"h5FeedZipUrl\":\"" + OSS + "zip/feed.zip\",\"h5FeedZipMd5\":\""
                + zipMd5 + "\",\"ossDomain\":\"" + OSS + "\",\"requestIntervalSeconds\":900,\"cacheExpireDays\":7,\"dailyRequestMax\":3}}");
    }

    private Path zipFile() throws IOException {
        Files.createDirectories(data.resolve("zip"));
        return data.resolve("zip/feed.zip");
    }

    public void writeFeeds(String... codes) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String code : codes) {
            // A length above 1 means an object already follows the opening bracket;
            // writeFeeds("F1", "F2") gives two objects joined by one comma.
            if (json.length() > 1) json.append(',');
            json.append("{\"feedCode\":\"").append(code).append("\",\"title\":\"title ").append(code)
                    .append("\",\"coverImageUrls\":[\"").append(OSS).append("img/cover-").append(code).append(".png\"]}");
            // Each feed's cover image is written under img/ so the URL in its coverImageUrls
            // resolves on the server.
            write("img/cover-" + code + ".png", ("cover " + code).getBytes(StandardCharsets.UTF_8));
        }
        write("feeds/" + APP_ID + ".json", json.append(']').toString());
    }

    public void writeDetail(String code) throws IOException {
        // The paragraphs are an escaped JSON array inside the data string, so the reader must
        // parse data a second time; for F1 it holds one paragraph "text F1" with image
        // img/para-F1.png.
        String paragraphs = "[{\\\"text\\\":\\\"text " + code + "\\\",\\\"imgurl\\\":\\\"" + OSS + "img/para-" + code + ".png\\\"}]";
        write("content/json/" + code + "/" + code + ".json", "{\"code\":0,\"message\":\"ok\",\"data\":\"" + paragraphs + "\"}");
        write("img/para-" + code + ".png", ("para " + code).getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the SDK and waits until it is ready. */
    public void start() throws InterruptedException {
        UnionManager.init(app, setting());
        // The result of loopUntil is not checked: a start that never gets ready returns after 10 s
        // and leaves it to the caller's asserts.
        loopUntil(() -> worker().isReady(), 10000);
    }

    public UnionSetting setting() {
        return new UnionSetting.Builder().setAppId(APP_ID).setDebug(true).build();
    }

    public UnionWorker worker() {
        return UnionWorker.Holder.INSTANCE.getWorker();
    }

    public File file(String path) {
        return new File(app.getFilesDir(), path);
    }

    /** Runs the main loop, the clock going on with real time, until the condition holds; false on time-out. */
    public boolean loopUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // Each round advances the looper's clock 50 ms and runs what became due, then sleeps
            // 50 ms so background threads get real time too; a condition already true returns at
            // once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return true;
    }

    /** Lets the SDK go on for a while, the main clock going on by exactly that time, however slow the machine. */
    public void loopFor(long millis) throws InterruptedException {
        // Runs in 50 ms steps, so other values round up: loopFor(120) advances the clock 150 ms.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Starts the SDK and waits until the whole offline content is stored. */
    public void sync() throws InterruptedException {
        UnionManager.init(app, setting());
        // Waits for two paragraph images, the unpacked page and a non-empty detail file, then 300
        // ms more for the last writes; a time-out is not reported.
        loopUntil(() -> count("offline_union/content/img") >= 2 && file("offline_union/feed_zip/index.html").exists()
                && file("offline_union/union_feed_detail_" + app.getPackageName()).length() > 0, 20000);
        loopFor(300);
    }

    public int count(String dir) {
        String[] names = file(dir).list();
        // list() gives null for a missing folder, which counts as zero.
        return names == null ? 0 : names.length;
    }

    /** The events the analytics stand-in logged, as "event=<name> <bundle>". */
    public static java.util.List<String> events() {
        java.util.List<String> events = new java.util.ArrayList<>();
        // Reads Robolectric's captured log for the "AthenaCust" tag, in the order the lines were
        // logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AthenaCust")) events.add(item.msg);
        return events;
    }

    /**
     * Stops the content server and waits until the SDK's threads have finished what this test left
     * them, so that none of it runs into the next test, whose start clears the SDK's context.
     */
    public void stop() throws InterruptedException {
        server.stop();
        long end = System.currentTimeMillis() + 10000;
        // Two passes in a row must both be idle, since work finishing during one pass can post
        // more; after 10 s it gives up without failing.
        while (!(settled() && settled()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    private boolean settled() throws InterruptedException {
        // Posting a task and waiting for it shows each looper has run everything queued before it;
        // a looper not created yet is skipped.
        for (Looper looper : new Looper[]{AthenaUtil.Companion.getInstance().getLooper(), worker().getHandler().getLooper()}) {
            if (looper == null) continue;
            CountDownLatch done = new CountDownLatch(1);
            new Handler(looper).post(done::countDown);
            // A looper still busy after a second counts as not settled.
            if (!done.await(1, TimeUnit.SECONDS)) return false;
        }
        try {
            // The pool's executor field is read by reflection; both pools must have no running
            // task.
            java.lang.reflect.Field pool = TranssionPoolManager.class.getDeclaredField("executor");
            pool.setAccessible(true);
            ThreadPoolExecutor io = ExecutorUtils.ioExecutor.getValue();
            return ((ThreadPoolExecutor) pool.get(TranssionPoolManager.getInstance())).getActiveCount() == 0
                    && io.getActiveCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public long requests(String request) {
        // Counts exact matches only, so a key must give the method and path exactly as the server
        // records them.
        return server.requests().stream().filter(request::equals).count();
    }
}
