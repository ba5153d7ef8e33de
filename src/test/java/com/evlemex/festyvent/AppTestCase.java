package com.evlemex.festyvent;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.amazonaws.mobile.client.AWSMobileClient;

import apiserver.ApiServer;

import im.getsocial.sdk.communities.CommunityStore;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the app that Robolectric starts from the manifest, with the API
 * stand-in on the port of the serverUrl setting. The bus lives for the whole JVM, so each test
 * takes its app's subscribers and the sticky events off it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected FestyventApplication app;

    @Before
    public void startServer() throws Exception {
        app = (FestyventApplication) RuntimeEnvironment.getApplication();
        ApiServer.start(Uri.parse(app.getString(R.string.serverUrl)).getPort());
    }

    @After
    public void stopApp() {
        EventBus.getDefault().unregister(app.login);
        EventBus.getDefault().unregister(app);
        EventBus.getDefault().removeAllStickyEvents();
        AWSMobileClient.getInstance().clearUserStateListeners();
        AWSMobileClient.getInstance().signOut();
        CommunityStore.reset();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
