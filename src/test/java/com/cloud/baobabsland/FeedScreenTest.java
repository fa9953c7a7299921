/*
 * Drives the feed screen as the system would: open asks the SDK to start FeedsActivity, takes the
 * intent Robolectric recorded and builds the activity from it, and webView takes the WebView out
 * of its frame. The tests cover the online page with back navigation, a refused start before the
 * SDK is ready, and offline loading with its request interception. They also cover the error
 * layout and its reload, and the network tip's timing. Offline requests are checked by calling the
 * WebViewClient directly through intercept and reading the body with read.
 */
package com.cloud.baobabsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cloud.baobabsland.constant.ServerConfig;
import com.cloud.baobabsland.ui.FeedsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Map;

public class FeedScreenTest extends SdkTestBase {
    /** The system's part of startActivity: creates the activity the SDK asked for. */
    static FeedsActivity open(SdkHost host) {
        FeedsActivity.Companion.startFeedActivity(host.app);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        return Robolectric.buildActivity(FeedsActivity.class, intent).setup().get();
    }

    static WebView webView(FeedsActivity activity) {
        // The cast assumes the first child of the wv_webView frame is the WebView.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.wv_webView)).getChildAt(0);
    }

    @Test
    public void screenOpensOnlineOnTheH5HomeAndBackGoesBackThenCloses() throws Exception {
        host.start();
        FeedsActivity activity = open(host);
        WebView webView = webView(activity);

        assertEquals(ServerConfig.getH5Url(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("login") != null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // The loading bar is drawn 24dp below the middle of the view: wrap_content leaves room for it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, ServerConfig.getH5Url(), null);
        shadowOf(Looper.getMainLooper()).idle();
        View progress = activity.findViewById(R.id.webViewProgress);
        // The bar must be at least 54dp tall: at density 2.0 that is 108 pixels.
        assertTrue(progress.getHeight() >= 2 * 27 * activity.getResources().getDisplayMetrics().density);
        // The renderer's history: the home page, then a detail page the user opened.
        shadowOf(webView).pushEntryToHistory(ServerConfig.getH5Url());
        shadowOf(webView).pushEntryToHistory(ServerConfig.getH5Url() + "detail?code=F1");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenFinishesWhenTheSdkIsNotReady() {
        // The SDK was never started here, so no intent is recorded; building the activity without
        // one makes it finish at once.
        FeedsActivity.Companion.startFeedActivity(host.app);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        FeedsActivity activity = Robolectric.buildActivity(FeedsActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineScreenLoadsTheUnzippedPageAndServesOfflineFiles() throws Exception {
        host.sync();
        host.setOnline(false);
        FeedsActivity activity = open(host);
        WebView webView = webView(activity);
        String offline = host.file("offline_union").getAbsolutePath();

        assertEquals("https://appassets.androidplatform.net" + offline + "/feed_zip/index.html",
                shadowOf(webView).getLastLoadedUrl());
        // An image is served from the offline files, and the hash-routed detail and media URLs
        // both get the unzipped index.html.
        assertEquals("cover F1", read(intercept(webView, "https://h5-test.feedhub.example/feed/img/cover-F1.png")));
        assertEquals("<html>feeds</html>", read(intercept(webView, "https://h5-test.feedhub.example/#/detail?code=F1")));
        assertEquals("<html>feeds</html>", read(intercept(webView, "https://h5-test.feedhub.example/#/media?code=F1")));
        assertEquals("var feeds = [];", read(intercept(webView, "https://h5-test.feedhub.example/static/app.js")));
    }

    @Test
    public void offlineWithoutPageShowsTheErrorLayoutWhoseReloadLoadsAgain() throws Exception {
        // The config is written before start, so the screen finds no offline page when it opens
        // offline.
        host.writeCloudConfig(false, 1, null);
        host.start();
        host.setOnline(false);
        FeedsActivity activity = open(host);
        View reload = activity.findViewById(R.id.union_error_reload_btn);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertTrue(activity.findViewById(R.id.webViewGroup).isShown());
        assertFalse(activity.findViewById(R.id.webViewProgress).isShown());

        host.setOnline(true);
        reload.performClick();
        assertEquals(ServerConfig.getH5Url(), shadowOf(webView(activity)).getLastLoadedUrl());
        // Once the reload loads the H5 URL, the error layout holding the button is no longer
        // visible.
        assertFalse(((View) reload.getParent()).getVisibility() == View.VISIBLE);
    }

    @Test
    public void networkTipShowsOnLossHidesAfterThreeSecondsAndStaysClosed() throws Exception {
        host.start();
        FeedsActivity activity = open(host);
        View tip = activity.findViewById(R.id.noNetGroup);
        host.setOnline(false);

        // The broadcast reaches the screen's receiver; one second of looping lets the tip appear,
        // and three seconds more hide it.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.loopFor(1000);
        assertEquals(View.VISIBLE, tip.getVisibility());
        host.loopFor(3000);
        assertEquals(View.GONE, tip.getVisibility());

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.loopFor(1000);
        // After the tip is closed, a further connectivity broadcast no longer shows it.
        activity.findViewById(R.id.closeTips).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.loopFor(1000);
        assertEquals(View.GONE, tip.getVisibility());
    }

    private static WebResourceResponse intercept(WebView webView, String url) {
        // A GET request for a sub-resource with no headers; the URL is the only value that changes
        // between calls.
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    private static String read(WebResourceResponse response) throws Exception {
        // A request that was not intercepted gives a null response, which fails here with a
        // NullPointerException.
        return new String(response.getData().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
