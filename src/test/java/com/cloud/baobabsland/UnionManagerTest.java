package com.cloud.baobabsland;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.cloud.baobabsland.worker.UnionWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionManagerTest {

    @Test
    public void initWithValidSettingMakesWorkerReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnionManager.init(app, new UnionSetting.Builder().setAppId("app-1").build());
        UnionWorker worker = UnionWorker.Holder.INSTANCE.getWorker();
        long end = System.currentTimeMillis() + 10000;
        while (!worker.isReady() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(worker.isReady());
    }
}
