/*
 * Sends one signed feed-list request through ServerRequest to the local content server and checks
 * how signing reacts to the server's answer. requestFeeds puts either the parsed FeedListResponse
 * or the ErrorCode into one AtomicReference, which each test polls while the main loop runs. Each
 * test then counts how many times the feeds API was hit.
 */
package com.cloud.baobabsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cloud.baobabsland.bean.PostBody;
import com.cloud.baobabsland.bean.response.FeedListResponse;
import com.cloud.baobabsland.constant.ErrorCode;
import com.cloud.baobabsland.constant.ServerConfig;
import com.cloud.baobabsland.http.ServerRequest;
import com.cloud.baobabsland.http.listener.CommonResponseListener;

import com.transsion.core.CoreUtil;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class HttpSignerTest extends SdkTestBase {
    private static final String FEEDS_URL =
            "http://api-test.feedhub.example/contentalliance/dispatch/consumer-not-login/feed/query/queryOfflineFeeds";

    private AtomicReference<Object> requestFeeds() {
        // The core library set up as the SDK's start sets it up.
        CoreUtil.init(host.app);
        // Holds a FeedListResponse on success or an ErrorCode on failure; null means no callback
        // has come yet, which is what loopUntil waits on.
        AtomicReference<Object> result = new AtomicReference<>();
        new ServerRequest().setListener(new CommonResponseListener<FeedListResponse>() {
            @Override
            public void onRequestSuccess(int statusCode, FeedListResponse response) {
                result.set(response);
            }

            @Override
            public void onRequestError(ErrorCode code) {
                result.set(code);
            }
        }).setPostBody(() -> PostBody.getFeedListBody(SdkHost.APP_ID)).setUrl(FEEDS_URL).netRequestPreExecute(null, null);
        return result;
    }

    @Test
    public void timeErrorSetsTheClockAndTheRequestIsSentOnceMore() throws Exception {
        host.server.stop();
        // Replaces the default host with one whose server clock runs an hour (60 × 60 × 1000 ms)
        // ahead, so the first signed request is refused for its time.
        host = new SdkHost(folder.newFolder().toPath(), 60 * 60 * 1000);
        AtomicReference<Object> result = requestFeeds();
        assertTrue(host.loopUntil(() -> result.get() != null, 10000));

        assertEquals(0, (int) ((FeedListResponse) result.get()).getCode());
        // Two hits are expected: the refused first request and the resend made after the clock
        // offset is taken over.
        assertEquals(2, host.requests(SdkHost.FEEDS_API));
    }

    @Test
    public void requestSignedWithAnotherSecretIsRefused() throws Exception {
        // Under the release module the request is signed with a secret this server refuses;
        // exactly one hit shows a 401 is not sent again.
        ServerConfig.INSTANCE.setAppModule(ServerConfig.RELEASE);
        AtomicReference<Object> result = requestFeeds();
        assertTrue(host.loopUntil(() -> result.get() != null, 10000));

        assertEquals(401, ((ErrorCode) result.get()).getErrorCode());
        assertEquals(1, host.requests(SdkHost.FEEDS_API));
    }
}
