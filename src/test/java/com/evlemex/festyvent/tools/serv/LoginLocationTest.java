/*
 * Exercises Login's location work: sending a find-me say-hi once a location is known, starting the
 * permission screen when location is not allowed, and uploading LocationWrapper points as
 * check-ins. The @Before method gives Robolectric's LocationManager a last known GPS fix, and a
 * test clears it when it needs none. Each test posts on the default EventBus. It reads the outcome
 * either from the posted list and the awaitPosted and lastPosted helpers of AppTestCase, or from
 * ApiServer's state under keys such as sayHi and checkins.
 */
package com.evlemex.festyvent.tools.serv;

import static com.evlemex.festyvent.tools.net.ConnectionManager.GSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.evlemex.festyvent.AppTestCase;
import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.location.LocationWrapper;
import com.evlemex.festyvent.model.platinum.Platinum;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.tools.bus.FindmeSayHi;
import com.evlemex.festyvent.tools.bus.FindmeSayHiFailure;
import com.evlemex.festyvent.tools.bus.FindmeSayHiSuccess;
import com.evlemex.festyvent.view.individualViews.LocationPermissionView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import apiserver.ApiServer;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Find me and check-ins: the say-hi that waits for the fused location client's last location,
 * the permission screen, and the upload of the points received.
 */
public class LoginLocationTest extends AppTestCase {

    /**
     * Runs before each test so that a say-hi can find a location at once. The fix is stamped with
     * the current time.
     */
    @Before
    public void placeDevice() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.1);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void sayHiWaitsForTheLocationThenIsSentWithTheAppsIds() throws Exception {
        String uid = signIn().getUid();
        // The app type decides which ids the say-hi carries. Gold gives a programme uid only.
        setAppType("gold");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FindmeSayHi first = new FindmeSayHi(1L);
        EventBus.getDefault().post(first);
        awaitPosted(FindmeSayHiSuccess.class);
        // The server keeps each say-hi under "eventId/uid", here event 1.
        JsonObject sent = ApiServer.state().getAsJsonObject("sayHi").getAsJsonObject("1/" + uid);
        assertEquals("51.5 -0.1", sent.get("lat") + " " + sent.get("lon"));
        // After sending, a gold say-hi holds programme uid 7 and no platinum uid.
        assertEquals("7 null", ids(first));

        // The location is known now: without asking for it again, the next one goes at once.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The second say-hi can still be sent with the permission denied, because the location
        // found for the first is kept. As platinum it carries both 7 and 3.
        setAppType("platinum");
        FindmeSayHi second = new FindmeSayHi(2L);
        EventBus.getDefault().post(second);
        waitFor(() -> ApiServer.state().getAsJsonObject("sayHi").has("2/" + uid));
        assertEquals("7 3", ids(second));
    }

    @Test
    public void withNoLastLocationTheFirstUpdateSendsTheSayHiAndEndsTheUpdates() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, Login has to register for location updates instead.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        String uid = signIn().getUid();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EventBus.getDefault().post(new FindmeSayHi(1L));
        // Simulating before a listener is registered would reach no one, so the test waits for
        // one.
        waitFor(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty());
        Location update = new Location(LocationManager.GPS_PROVIDER);
        update.setLatitude(48.2);
        shadowOf(manager).simulateLocation(update);
        awaitPosted(FindmeSayHiSuccess.class);
        assertEquals("48.2", ApiServer.state().getAsJsonObject("sayHi").getAsJsonObject("1/" + uid).get("lat").toString());
        // A second update after the say-hi was sent. A count of one LocationWrapper shows that the
        // updates ended after the first.
        shadowOf(manager).simulateLocation(update);
        assertEquals(1, posted.stream().filter(LocationWrapper.class::isInstance).count());
    }

    /**
     * Serialises through Gson and joins the two JSON values as text. For example, a gold say-hi
     * gives "7 null" because the platinum uid is absent.
     */
    private static String ids(FindmeSayHi sayHi) {
        JsonObject json = GSON.toJsonTree(sayHi).getAsJsonObject();
        return json.get("programmeUid") + " " + json.get("platinumUid");
    }

    @Test
    public void sayHiAnsweredWithAnErrorFails() throws Exception {
        // No user is signed in and only coarse permission is granted. The test expects the failure
        // event and never the success event.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        EventBus.getDefault().post(new FindmeSayHi(1L));
        awaitPosted(FindmeSayHiFailure.class);
        assertNull(lastPosted(FindmeSayHiSuccess.class));
    }

    @Test
    public void withoutPermissionThePermissionScreenTellsWhyAndNothingIsSent() throws Exception {
        // The event fetched from the server supplies the first locationPermissionConfig, the
        // lowest in rank.
        SingleEvent event = FestyventApplication.getConnectionManager().callServer("/event/1", "GET", null, false, SingleEvent.class, null);
        Intent intent = null;
        // Each configuration posted outranks the ones before it: event, programme, platinum.
        for (Object config : List.of(event, GSON.fromJson("{locationPermissionConfig: 'programme'}", Programme.class),
                GSON.fromJson("{locationPermissionConfig: 'platinum'}", Platinum.class))) {
            // Sticky, so Login finds the configuration when the next say-hi arrives.
            EventBus.getDefault().postSticky(config);
            EventBus.getDefault().post(new FindmeSayHi(1L));
            // Each say-hi made without permission starts the permission screen. Its "data" extra
            // is the configuration of the highest-ranked object posted so far.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            intent = shadowOf(app).getNextStartedActivity();
            assertEquals(GSON.toJsonTree(config).getAsJsonObject().get("locationPermissionConfig").getAsString(), intent.getStringExtra("data"));
        }
        // Built from the last intent, so the screen shows the platinum text.
        LocationPermissionView screen = Robolectric.buildActivity(LocationPermissionView.class, intent).setup().get();
        assertEquals("platinum", ((TextView) screen.findViewById(R.id.location_permission_text)).getText().toString());
        // Allow asks for fine location. The say-hi posts neither success nor failure meanwhile.
        screen.findViewById(R.id.location_permission_allow).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(lastPosted(FindmeSayHiSuccess.class));
        assertNull(lastPosted(FindmeSayHiFailure.class));
    }

    @Test
    public void pointsAreKeptOnlyWithAUserAndUploadedAtMostOnceAMinute() throws Exception {
        // Posted before anyone signs in, so Login keeps none of it.
        postPoints(0, 0);
        signIn();
        Field field = FestyventApplication.class.getDeclaredField("login");
        field.setAccessible(true);
        // Login is a private field of the application. Reflection reaches it so the test can wait
        // for serverUser, because points are kept only once it is set.
        Login login = (Login) field.get(app);
        waitFor(() -> login.serverUser != null);
        int before = checkins().size();
        // The first point with a user is uploaded at once, adding one check-in with lat 1.
        postPoints(1, 1);
        assertEquals(before + 1, checkins().size());
        assertEquals(1, lat(checkins(), before), 0);

        // Points 2 to 291 arrive within a minute of that upload, so none of them is sent yet.
        postPoints(2, 291);
        assertEquals(before + 1, checkins().size());
        // Backdating lastLocationUpdate by 61 seconds lets the next point trigger an upload.
        app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().putLong("lastLocationUpdate", System.currentTimeMillis() - 61000).commit();
        // Point 292 sends the held points with itself. Of the 291 points from 2 to 292, only the
        // newest 288, lats 5 to 292, reach the server.
        postPoints(292, 292);
        JsonArray all = checkins();
        assertEquals(before + 1 + 288, all.size());
        assertEquals(5, lat(all, before + 1), 0);
        assertEquals(292, lat(all, all.size() - 1), 0);
    }

    /**
     * Posts from another thread, where Login's BACKGROUND handler runs in the poster's turn.
     */
    private static void postPoints(int from, int to) throws InterruptedException {
        Thread thread = new Thread(() -> {
            for (int i = from; i <= to; i++) {
                EventBus.getDefault().post(new LocationWrapper(i, 0, new Date()));
            }
        });
        thread.start();
        // Joining the thread means every handler call has returned before the counts are checked.
        thread.join();
    }

    private static JsonArray checkins() {
        JsonArray checkins = ApiServer.state().getAsJsonArray("checkins");
        // The key is absent until the first check-in. An empty array keeps size() usable in that
        // case.
        return checkins == null ? new JsonArray() : checkins;
    }

    private static double lat(JsonArray checkins, int i) {
        // A check-in nests the point as location.location.lat.
        return checkins.get(i).getAsJsonObject().getAsJsonObject("location").getAsJsonObject("location").get("lat").getAsDouble();
    }
}
