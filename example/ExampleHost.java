// The example host app: does a host app's part under Robolectric and no more. It points the SDK at
// the content server of stubs/ (through the JVM proxy settings), starts the SDK, runs the app's main
// loop while the SDK works, then opens the feed screen. example/run.sh starts the server and this.
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;

import com.cloud.baobabsland.UnionManager;
import com.cloud.baobabsland.UnionSetting;
import com.cloud.baobabsland.constant.ServerConfig;
import com.cloud.baobabsland.ui.FeedsActivity;
import com.cloud.baobabsland.utils.CommonUtils;
import com.cloud.baobabsland.worker.UnionWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        // The SDK's plain HTTP requests go through this proxy to the local content server;
        // System.setProperty throws NullPointerException when example.port is unset.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("example.port"));
        ServerConfig.INSTANCE.setAppModule(ServerConfig.DEV);

        Application app = RuntimeEnvironment.getApplication();
        // The device's network: connected and validated.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The shadow keys the capabilities by the active network, so a lookup of
        // getNetworkCapabilities(getActiveNetwork()) returns them.
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The network is configured before init, so any check the SDK makes while starting already
        // sees a validated connection.
        UnionManager.init(app, new UnionSetting.Builder().setAppId("demo-app").setDebug(true).build());

        File files = app.getFilesDir();
        File details = new File(files, "offline_union/union_feed_detail_" + app.getPackageName());
        File paragraphImages = new File(files, "offline_union/content/img");
        // Waits at most 60 seconds for a non-empty detail file, the unzipped index.html and at
        // least two paragraph images; on timeout it goes on without failing.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end
                && !(details.length() > 0 && new File(files, "offline_union/feed_zip/index.html").exists()
                && paragraphImages.list() != null && paragraphImages.list().length >= 2)) {
            // The app's main loop, with the device clock going on with real time.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // idleFor moves the device clock 100 ms and runs the main-looper tasks that are due,
            // while the sleep gives the SDK's background threads the same 100 ms of real time.
            Thread.sleep(100);
        }
        // Half a second more, then an idle, lets work posted back to the main thread after the
        // last file appeared finish.
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Files the SDK left under " + files);
        print(files, files);
        UnionWorker.UnionCache cache = UnionWorker.Holder.INSTANCE.getWorker().cache;
        cache.readConfigCache();
        cache.readOfflineFeedList();
        cache.readOfflineFeedDetails();
        cache.readExperimentList();
        System.out.println("== Read back through the SDK");
        System.out.println("config: openCache=" + cache.config.basicJson.openCache + " h5ZipVersion=" + cache.config.basicJson.h5ZipVersion);
        cache.getFeedList().forEach(feed -> System.out.println("feed " + feed.feedCode + ": " + feed.getTitle()));
        // Each detail's first paragraph is read, so a detail without paragraphs stops the run
        // here.
        cache.getFeedDetails().forEach(detail -> System.out.println("detail " + detail.feedCode + ": " + detail.paragraphJson.get(0).getText()));
        System.out.println("experiments: " + cache.getExperiments());
        System.out.println("udid: " + CommonUtils.getUDID());

        WebView webView = openFeedScreen(app);
        System.out.println("== Feed screen loaded: " + Shadows.shadowOf(webView).getLastLoadedUrl());
        Object bridge = Shadows.shadowOf(webView).getJavascriptInterface("login");
        java.lang.reflect.Method getFeedsList = bridge.getClass().getMethod("getFeedsList");
        // getMethod finds only public methods; setAccessible lets invoke succeed even when the
        // bridge's class itself is not public.
        getFeedsList.setAccessible(true);
        System.out.println("== The page's bridge: login.getFeedsList() = " + getFeedsList.invoke(bridge));

        // The device loses its network: the screen shows the offline copy.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network info, a newly opened screen shows where the offline copy is
        // loaded from; the first screen is not reused.
        System.out.println("== Offline, the feed screen loaded: " + Shadows.shadowOf(openFeedScreen(app)).getLastLoadedUrl());
    }

    /** The SDK asks to open its screen; the system creates the activity. */
    private static WebView openFeedScreen(Application app) {
        FeedsActivity.Companion.startFeedActivity(app);
        // Robolectric records startActivity instead of launching, so the recorded intent is taken
        // and the activity is built with setup, which runs create, start and resume.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        FeedsActivity activity = Robolectric.buildActivity(FeedsActivity.class, started).setup().get();
        android.widget.FrameLayout frame = activity.findViewById(com.cloud.baobabsland.R.id.wv_webView);
        return (WebView) frame.getChildAt(0);
    }

    /**
     * Walks the tree depth first, sorted by path name, and prints only leaves with their size; a
     * directory's listFiles is an empty array, so empty directories print nothing.
     */
    private static void print(File root, File file) {
        File[] children = file.listFiles();
        if (children == null) {
            System.out.println(root.toPath().relativize(file.toPath()) + " (" + file.length() + " bytes)");
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) print(root, child);
    }
}
