/*
 * Exercises the JavaScript bridge that FeedsActivity registers on its WebView under "login",
 * calling its methods by reflection as page script would. The tests check the data it returns from
 * the synced offline store and the analytics events and UI actions it triggers. They also check
 * which URLs openNewWebView accepts and rewrites, and that a feed whose detail could not be stored
 * is left out of the list.
 */
package com.cloud.baobabsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cloud.baobabsland.ui.FeedsActivity;

import org.junit.Test;

import java.io.File;

public class JsBridgeTest extends SdkTestBase {
    /** Calls a method of the page's "login" bridge as the page's JavaScript would. */
    private static Object call(FeedsActivity activity, String method, Object... args) throws Exception {
        // Robolectric's WebView shadow keeps the objects added as JavaScript interfaces, so the
        // bridge is reached without loading any page.
        Object bridge = shadowOf(FeedScreenTest.webView(activity)).getJavascriptInterface("login");
        // Matches on name and argument count only; among overloads that share both, the first one
        // getMethods returns is used, and no match throws NoSuchMethodException.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Needed when the bridge's class itself is not public, which makes even its public
                // methods refuse a reflective call.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void bridgeAnswersFromTheSdksData() throws Exception {
        host.sync();
        FeedsActivity activity = FeedScreenTest.open(host);

        assertTrue(((String) call(activity, "feedConfig")).contains("\"appId\":\"" + SdkHost.APP_ID + "\""));
        String feeds = (String) call(activity, "getFeedsList");
        assertTrue(feeds.contains("\"feedCode\":\"F1\"") && feeds.contains("\"feedCode\":\"F2\""));
        assertTrue(((String) call(activity, "getFeedsDetail", "F2")).contains("text F2"));
        // Both an empty code and a code with no stored detail answer with an empty string, not
        // null.
        assertEquals("", call(activity, "getFeedsDetail", ""));
        assertEquals("", call(activity, "getFeedsDetail", "F9"));
        assertTrue(((String) call(activity, "getExperimentList")).contains("\"clientExpId\":\"e1\""));
        assertEquals(true, call(activity, "isNetConnected"));
        assertEquals("", call(activity, "getSystemInfo"));

        call(activity, "trackDataForHtml", "page_click", "{\"feed\":\"F1\"}");
        call(activity, "webViewLoadFinish");
        // Events are logged asynchronously, so this waits until both event names have appeared.
        assertTrue(host.loopUntil(() -> SdkHost.events().stream().anyMatch(e -> e.contains("event=page_click"))
                && SdkHost.events().stream().anyMatch(e -> e.contains("event=webview_load_finish")), 5000));

        call(activity, "showNetTips");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNetGroup).getVisibility());

        call(activity, "goBack");
        // goBack leaves this page open here; only closePage finishes it.
        assertFalse(activity.isFinishing());
        call(activity, "closePage");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openNewWebViewOpensFeedHostsOnly() throws Exception {
        host.start();
        FeedsActivity activity = FeedScreenTest.open(host);

        // A host outside the feed domains must start nothing; a null next activity proves no
        // intent was fired.
        call(activity, "openNewWebView", "https://evil.example/#/detail?code=F1");
        assertNull(shadowOf(host.app).getNextStartedActivity());

        String url = "https://h5-test.feedhub.example/#/detail?code=F1";
        call(activity, "openNewWebView", url);
        // An accepted link opens a second FeedsActivity carrying the URL in the "feed_detail_url"
        // extra, and building that activity loads exactly this URL.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("feed_detail_url"));

        FeedsActivity detail = org.robolectric.Robolectric.buildActivity(FeedsActivity.class, started).setup().get();
        assertEquals(url, shadowOf(FeedScreenTest.webView(detail)).getLastLoadedUrl());

        // A link on the WebView's local asset host is expected to be loaded as the same path on
        // the feed's H5 host.
        call(activity, "openNewWebView", "https://appassets.androidplatform.net/#/detail?code=F2");
        FeedsActivity offlineLink = org.robolectric.Robolectric.buildActivity(FeedsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("https://h5-test.feedhub.example/#/detail?code=F2",
                shadowOf(FeedScreenTest.webView(offlineLink)).getLastLoadedUrl());
        // backHomePage finishes only the detail page; the loop lets its posted work run, and the
        // list page underneath stays open.
        call(detail, "backHomePage");
        host.loopFor(200);
        assertTrue(detail.isFinishing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void feedsListLeavesOutFeedsWithoutADetail() throws Exception {
        // With F2's detail file gone the sync fails for it, and the two GETs waited for are the
        // first try and its one retry.
        new File(host.data.toFile(), "content/json/F2/F2.json").delete();
        UnionManager.init(host.app, host.setting());
        assertTrue(host.loopUntil(() -> host.requests("GET /content/json/F2/F2.json") == 2, 10000));
        // Gives the worker time to store the list after the last retry, before the page reads it.
        host.loopFor(500);
        FeedsActivity activity = FeedScreenTest.open(host);

        String feeds = (String) call(activity, "getFeedsList");
        assertTrue(feeds.contains("\"feedCode\":\"F1\""));
        assertFalse(feeds.contains("\"feedCode\":\"F2\""));
    }
}
