/*
 * Checks that GsonUtil.fromJson coerces loosely typed server values into the types of the bean
 * fields. It also checks that JSON null stays null and that a non-numeric string in a numeric
 * field raises GsonParseException rather than giving a default.
 */
package com.cloud.baobabsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cloud.baobabsland.bean.response.BasicConfigJsonVO;
import com.cloud.baobabsland.bean.response.FeedDetailResponse;
import com.cloud.baobabsland.bean.response.SdkConfigInfo;
import com.cloud.baobabsland.utils.gsonutil.GsonUtil;

import org.junit.Test;

public class GsonUtilTest {

    @Test
    public void serverValuesOfLooseTypesAreRead() throws Exception {
        // Each value comes in a type other than its field's: the string "1" for a boolean, "3" and
        // 600.0 for ints, and the number 42 for a string.
        BasicConfigJsonVO config = GsonUtil.fromJson(
                "{\"openCache\":\"1\",\"h5ZipVersion\":\"3\",\"requestIntervalSeconds\":600.0,\"ossDomain\":42}", BasicConfigJsonVO.class);
        assertTrue(config.openCache);
        assertEquals(3, config.h5ZipVersion);
        assertEquals(600, config.requestIntervalSeconds);
        assertEquals("42", config.ossDomain);

        FeedDetailResponse detail = GsonUtil.fromJson("{\"code\":\"0\",\"data\":[{\"text\":\"a\"}]}", FeedDetailResponse.class);
        assertEquals(Integer.valueOf(0), detail.getCode());
        // An array in the data field is expected back as its raw JSON text, not as a parsed list.
        assertEquals("[{\"text\":\"a\"}]", detail.getData());
    }

    @Test
    public void nullStaysNullAndANonNumberIsAnError() throws Exception {
        SdkConfigInfo info = GsonUtil.fromJson("{\"openSdkCache\":null,\"closeVersions\":null}", SdkConfigInfo.class);
        assertNull(info.getOpenSdkCache());
        assertNull(info.getCloseVersions());
        // An empty string for the numeric code reads as null, while "v2" below must throw.
        assertNull(GsonUtil.fromJson("{\"code\":\"\"}", FeedDetailResponse.class).getCode());
        assertThrows(GsonUtil.GsonParseException.class, () -> GsonUtil.fromJson("{\"h5ZipVersion\":\"v2\"}", BasicConfigJsonVO.class));
    }
}
