package com.evlemex.festyvent;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.UserLogin;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;

import apiserver.ApiServer;

import im.getsocial.sdk.communities.CommunityStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
    /**
     * Every event posted during the test.
     */
    protected final List<Object> posted = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        app = (FestyventApplication) RuntimeEnvironment.getApplication();
        ApiServer.start(Uri.parse(app.getString(R.string.serverUrl)).getPort());
        // Robolectric empties the main looper between tests; a message that the bus's main
        // poster had queued is lost with it, and the poster waits for it for good unless woken.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        ((Handler) poster.get(EventBus.getDefault())).sendEmptyMessage(0);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    @After
    public void stopApp() throws Exception {
        // Lets the handlers still at work finish, so that nothing they post reaches the next test.
        int seen;
        do {
            seen = posted.size();
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        } while (posted.size() != seen);
        setAppType(app.getString(R.string.appType));
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(app.login);
        EventBus.getDefault().unregister(app);
        EventBus.getDefault().removeAllStickyEvents();
        AWSMobileClient.getInstance().clearUserStateListeners();
        AWSMobileClient.getInstance().signOut();
        CommunityStore.reset();
    }

    /**
     * Makes this build another type of app ("silver", "gold", "platinum" or "festyvent") until
     * the test ends.
     */
    protected void setAppType(String appType) throws Exception {
        Field field = StaticDataBuildInfo.class.getDeclaredField("appType");
        field.setAccessible(true);
        field.set(StaticDataBuildInfo.getInstance(app), appType);
    }

    /**
     * Waits for an event of the type to be posted, and answers the last one.
     */
    protected <T> T awaitPosted(Class<T> type) throws InterruptedException {
        waitFor(() -> lastPosted(type) != null);
        return lastPosted(type);
    }

    protected <T> T lastPosted(Class<T> type) {
        synchronized (posted) {
            for (int i = posted.size() - 1; i >= 0; i--) {
                if (type.isInstance(posted.get(i))) {
                    return type.cast(posted.get(i));
                }
            }
        }
        return null;
    }

    /**
     * Signs a new user up and in, as the sign-in screen does, and waits for the user that the API
     * stand-in serves to become the current one.
     */
    protected ServerUser signIn() throws InterruptedException {
        String email = "fan-" + UUID.randomUUID() + "@example.com";
        AWSMobileClient.getInstance().signUp(email, "secret123", Map.of("preferred_username", "Fan " + email.substring(4, 8)), null, new Callback<SignUpResult>() {
            @Override
            public void onResult(SignUpResult result) {
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        EventBus.getDefault().post(new UserLogin(email, "secret123"));
        // An earlier test's handler may still save its own user: wait for this one.
        waitFor(() -> EventBus.getDefault().getStickyEvent(ServerUser.class) != null
                && email.equals(EventBus.getDefault().getStickyEvent(ServerUser.class).getEmailAddress()));
        return EventBus.getDefault().getStickyEvent(ServerUser.class);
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
