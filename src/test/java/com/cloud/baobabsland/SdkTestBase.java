package com.cloud.baobabsland;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test gets a fresh host: the content server on its own data, the SDK's singletons emptied. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost(folder.getRoot().toPath());
    }

    @After
    public void tearDown() throws InterruptedException {
        host.stop();
    }
}
