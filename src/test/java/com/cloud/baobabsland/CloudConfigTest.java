/*
 * Tests the SDK's cloud config through the shared host. The first test starts the SDK and reads
 * the stored config and experiments back through a fresh cache. The second shows that a check
 * inside the 15 minute interval sends no config request, while an outdated one sends exactly one.
 * The third drives connectivity broadcasts against the daily refresh counter.
 */
package com.cloud.baobabsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.cloud.baobabsland.utils.PreferencesHelper;
import com.cloud.baobabsland.worker.UnionWorker;

import org.junit.Test;

import java.util.Calendar;

public class CloudConfigTest extends SdkTestBase {
    @Test
    public void startStoresEncryptedConfigAndExperiments() throws Exception {
        UnionManager.init(host.app, host.setting());
        String process = host.app.getPackageName();
        assertTrue(host.loopUntil(() -> host.file("online_union/union_config_" + process).length() > 0
                && host.file("online_union/union_experiment_" + process).length() > 0, 10000));
        // Another 300 ms of looping lets pending work run once both files are non-empty, before
        // they are read.
        host.loopFor(300);

        // A new UnionCache reads from the files on disk, not from the worker's state in memory.
        UnionWorker.UnionCache stored = host.worker().new UnionCache();
        stored.readConfigCache();
        stored.readExperimentList();
        assertTrue(stored.config.basicJson.openCache);
        assertEquals(SdkHost.APP_ID, stored.config.appId);
        // 900_000 ms is 15 minutes.
        assertEquals(900_000, stored.getRequestIntervalMs());
        assertEquals("e1", stored.getExperiments().get(0).getClientExpId());
    }

    @Test
    public void freshConfigRequestsNothingAndExpiredOneRequestsAgain() throws Exception {
        host.sync();
        long configRequests = host.requests(SdkHost.CONFIG_API);

        host.worker().scheduleCheck(false);
        host.loopFor(1500);
        assertEquals(configRequests, host.requests(SdkHost.CONFIG_API));

        // Sixteen minutes ago is past the 15 minute interval, so the next check sends exactly one
        // config request.
        host.worker().cache.setLastUpdateTime(System.currentTimeMillis() - 16 * 60 * 1000);
        host.worker().scheduleCheck(false);
        assertTrue(host.loopUntil(() -> host.requests(SdkHost.CONFIG_API) == configRequests + 1, 5000));
    }

    @Test
    public void networkChangeRefreshesAtMostDailyMaxTimes() throws Exception {
        host.sync();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The counter is stored as "<day of month>-<count>"; starting at 2, one refresh makes it
        // "-3", and the second broadcast below shows that no refresh follows at 3.
        PreferencesHelper.getInstance().putString("config_daily_day_time", today + "-2");

        long feedRequests = host.requests(SdkHost.FEEDS_API);
        // Marking the cache outdated leaves the daily counter as the only thing that can block the
        // refresh.
        host.worker().cache.setLastUpdateTime(0);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.loopUntil(() -> (today + "-3").equals(
                PreferencesHelper.getInstance().getString("config_daily_day_time", "")), 10000));
        assertEquals(feedRequests + 1, host.requests(SdkHost.FEEDS_API));

        long configRequests = host.requests(SdkHost.CONFIG_API);
        host.worker().cache.setLastUpdateTime(0);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.loopFor(2000);
        assertEquals(configRequests, host.requests(SdkHost.CONFIG_API));
    }
}
