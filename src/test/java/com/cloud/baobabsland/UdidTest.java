package com.cloud.baobabsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cloud.baobabsland.utils.CommonUtils;
import com.cloud.baobabsland.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UdidTest {
    private static final String SAVE_API = "POST /contentalliance/dispatch/consumer-not-login/uniteidmapping/cmd/asyncSaveIfAbsent";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost(folder.getRoot().toPath());
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    @Test
    public void deviceIdFallsBackToVaidIsStoredOnceAndSaved() throws Exception {
        String udid = CommonUtils.getUDID();
        assertEquals("v" + CommonUtils.getVAID(), udid);
        assertEquals(2, PreferencesHelper.getInstance().getInt("union_udid_type"));
        assertTrue(host.loopUntil(() -> host.requests(SAVE_API) == 1, 5000));
        assertTrue(host.loopUntil(() -> saved().contains(udid), 5000));

        assertEquals(udid, CommonUtils.getUDID());
        host.loopFor(500);
        assertEquals(1, host.requests(SAVE_API));
    }

    private List<String> saved() {
        try {
            return host.server.savedUdids();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
