/*
 * Checks UnionManager's start. A valid setting makes the worker ready and fetch the feeds, while
 * an SDK config that lists this version in closeVersions keeps it from getting ready. The enable
 * switch gates analytics events, which carry the common fields. Illegal init calls report status 0
 * without blocking a later valid start.
 */
package com.cloud.baobabsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cloud.baobabsland.athena.AthenaTracker;
import com.cloud.baobabsland.worker.UnionWorker;

import org.junit.Test;

public class UnionManagerTest extends SdkTestBase {
    @Test
    public void initWithValidSettingStartsTheWorker() throws Exception {
        UnionManager.init(host.app, host.setting());
        UnionWorker worker = host.worker();
        assertTrue(host.loopUntil(() -> host.requests(SdkHost.FEEDS_API) == 1, 10000));
        assertTrue(worker.isReady());
        assertEquals(SdkHost.APP_ID, worker.setting.getAppId());
    }

    @Test
    public void sdkConfigClosingThisVersionStopsTheStart() throws Exception {
        // The start stops with "10200,10300" listed and goes on once 10300 is dropped, so this
        // SDK's version is 10300.
        host.writeSdkConfig("{\"openSdkCache\":false,\"closeVersions\":\"10200,10300\"}");
        UnionManager.init(host.app, host.setting());
        assertTrue(host.loopUntil(() -> host.requests(SdkHost.CONFIG_API) == 1, 5000));
        // Time for any later start steps to run before asserting the worker never became ready.
        host.loopFor(1500);
        assertFalse(host.worker().isReady());

        host.writeSdkConfig("{\"openSdkCache\":false,\"closeVersions\":\"10200\"}");
        // A second init may still start the SDK after a refused one.
        UnionManager.init(host.app, host.setting());
        assertTrue(host.loopUntil(() -> host.worker().isReady(), 5000));
    }

    @Test
    public void analyticsEventsCarryTheCommonFieldsAndFollowTheSwitch() throws Exception {
        UnionManager.init(host.app, host.setting());
        // The init event must carry status 1, the app id and a udid starting with "v".
        assertTrue(host.loopUntil(() -> SdkHost.events().stream().anyMatch(e -> e.contains("event=union_sdk_init")
                && e.contains("init_status\":1") && e.contains("appid=" + SdkHost.APP_ID) && e.contains("udid=v")), 10000));

        UnionManager.enable(false);
        // With analytics off, a tracking call must log nothing even after 500 ms.
        int before = SdkHost.events().size();
        AthenaTracker.trackShowNetTip(1);
        host.loopFor(500);
        assertEquals(before, SdkHost.events().size());

        UnionManager.enable(true);
        AthenaTracker.trackShowNetTip(1);
        assertTrue(host.loopUntil(() -> SdkHost.events().stream().anyMatch(e -> e.contains("event=show_no_network_tips")), 5000));
    }

    @Test
    public void illegalStartsReportStatusZeroAndAValidStartStillSyncs() throws Exception {
        // A null context and an empty app id are both refused; the init event still names the
        // package, and no config request goes out.
        UnionManager.init(null, host.setting());
        UnionManager.init(host.app, new UnionSetting.Builder().setAppId("").build());
        assertTrue(host.loopUntil(() -> SdkHost.events().stream().anyMatch(e -> e.contains("event=union_sdk_init")
                && e.contains("init_status\":0") && e.contains("union_package_name=" + host.app.getPackageName())), 5000));
        assertFalse(host.worker().isReady());
        assertEquals(0, host.requests(SdkHost.CONFIG_API));

        // A later valid start then syncs fully and writes every listed config, list, detail, image
        // folder and the page.
        host.sync();
        String process = host.app.getPackageName();
        for (String path : new String[]{"online_union/union_config_" + process, "online_union/union_experiment_" + process,
                "offline_union/union_feed_list_" + process, "offline_union/union_feed_detail_" + process,
                "offline_union/feed/img", "offline_union/content/img", "offline_union/feed_zip/index.html"}) {
            assertTrue(path, host.file(path).exists());
        }
    }
}
