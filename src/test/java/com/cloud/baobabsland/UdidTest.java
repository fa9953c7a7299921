/*
 * Checks that with no other device id the UDID falls back to the VAID prefixed with "v", records
 * its type in preferences, is sent to the save API once, and reads the same again.
 */
package com.cloud.baobabsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cloud.baobabsland.utils.CommonUtils;
import com.cloud.baobabsland.utils.PreferencesHelper;

import org.junit.Test;

import java.util.List;

public class UdidTest extends SdkTestBase {
    private static final String SAVE_API = "POST /contentalliance/dispatch/consumer-not-login/uniteidmapping/cmd/asyncSaveIfAbsent";
    @Test
    public void deviceIdFallsBackToVaidIsStoredOnceAndSaved() throws Exception {
        host.start();
        assertTrue(host.loopUntil(() -> host.requests(SAVE_API) == 1, 5000));
        String udid = CommonUtils.getUDID();
        assertEquals("v" + CommonUtils.getVAID(), udid);
        // Type 2 is what the VAID fallback stores.
        assertEquals(2, PreferencesHelper.getInstance().getInt("union_udid_type"));
        assertTrue(host.loopUntil(() -> saved().contains(udid), 5000));

        assertEquals(udid, CommonUtils.getUDID());
        host.loopFor(500);
        // After a second read and more time there is still one save request, so a stored id is not
        // sent again.
        assertEquals(1, host.requests(SAVE_API));
    }

    private List<String> saved() {
        try {
            // Reading the server's saved ids can throw IOException, which is rethrown as
            // AssertionError so this call fits in a loopUntil lambda.
            return host.server.savedUdids();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
