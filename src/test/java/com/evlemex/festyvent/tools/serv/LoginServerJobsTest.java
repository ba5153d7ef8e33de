/*
 * Runs Login's server jobs end to end: attendance, lineup flags, app registration, account
 * deletion, schedule sharing, find-me, beacons, postcards, blocking, notifications and error
 * codes. Each test posts the event a screen would post on the default EventBus. It then waits with
 * awaitPosted or waitFor, because replies come asynchronously, and checks the reply events
 * together with ApiServer's JSON state. The signed-in user is the sticky ServerUser. switchUser
 * signs out and removes that sticky before signing in again, so a second user can act on what the
 * first left on the server. Private Login fields are reached by reflection to read or change its
 * state.
 */
package com.evlemex.festyvent.tools.serv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.evlemex.festyvent.AppTestCase;
import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.location.LocationWrapper;
import com.evlemex.festyvent.model.notifications.NotificationsRequest;
import com.evlemex.festyvent.model.notifications.NotificationsRequestFailed;
import com.evlemex.festyvent.model.notifications.NotificationsResponse;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.shareFavourites.GetFriendsSharedTokenRequest;
import com.evlemex.festyvent.model.shareFavourites.RemoveFavouritesSharedWithMe;
import com.evlemex.festyvent.model.shareFavourites.ShareTokenRequest;
import com.evlemex.festyvent.model.shareFavourites.ShareTokenResponse;
import com.evlemex.festyvent.model.shareFavourites.StopSharingSchedule;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.ActivatedSchedulesRequest;
import com.evlemex.festyvent.tools.bus.ActivatedSchedulesResponse;
import com.evlemex.festyvent.tools.bus.ActivationFailed;
import com.evlemex.festyvent.tools.bus.AddEventToCalender;
import com.evlemex.festyvent.tools.bus.AttendableEvent;
import com.evlemex.festyvent.tools.bus.BeaconSeen;
import com.evlemex.festyvent.tools.bus.DelayedEventGoing;
import com.evlemex.festyvent.tools.bus.DeleteAccountRequestSent;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventGoingFailed;
import com.evlemex.festyvent.tools.bus.EventGoingSuccess;
import com.evlemex.festyvent.tools.bus.FindMeResponse;
import com.evlemex.festyvent.tools.bus.FindmeSayHi;
import com.evlemex.festyvent.tools.bus.FindmeSayHiSuccess;
import com.evlemex.festyvent.tools.bus.GetSocialBlockUserRequest;
import com.evlemex.festyvent.tools.bus.GetSocialUnblockAllRequest;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdate;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdateSuccess;
import com.evlemex.festyvent.tools.bus.PostPostcard;
import com.evlemex.festyvent.tools.bus.PostPostcardEmail;
import com.evlemex.festyvent.tools.bus.PostPostcardFacebook;
import com.evlemex.festyvent.tools.bus.PostPostcardTwitter;
import com.evlemex.festyvent.tools.bus.PostcardEmailUploadSuccess;
import com.evlemex.festyvent.tools.bus.PostcardShareFailed;
import com.evlemex.festyvent.tools.bus.PostcardShareSuccess;
import com.evlemex.festyvent.tools.bus.PostcardTwitterUploadSuccess;
import com.evlemex.festyvent.tools.bus.PostcardUploadResponse;
import com.evlemex.festyvent.tools.bus.RemoveEventFromCalender;
import com.evlemex.festyvent.tools.bus.SendDeleteAccountRequest;
import com.evlemex.festyvent.tools.bus.UserContactLocate;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.tools.net.AccessToken;
import com.evlemex.festyvent.tools.net.ConnectionManager;
import com.evlemex.festyvent.tools.net.NetException;
import com.facebook.share.ShareApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import apiserver.ApiServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/**
 * Login's server-backed jobs, each started by posting its event as the screens do, with the
 * result read from the bus and from the API stand-in.
 */
public class LoginServerJobsTest extends AppTestCase {

    @Test
    public void attendingAnEventIsSentAndConfirmed() throws Exception {
        ServerUser me = signIn();
        // Loaded as Events so that AttendableEvent can wrap it. The calendar event must carry this
        // same instance.
        Events event = server().callServer("/event/1", "GET", null, false, Events.class, null);
        post(new AttendableEvent(event, null, true));
        assertSame(event, awaitPosted(AddEventToCalender.class).getEvent());
        // The server's attending list holds objects whose uid is the event's.
        assertEquals(1, uid(user(me).getAsJsonArray("attending").get(0)));
        assertTrue(current().isAttending(event));
        // Not dirty means the sticky user's change was accepted by the server.
        assertFalse(current().isDirty(event));

        // Unattending must clear both the server list and the sticky user.
        post(new AttendableEvent(event, null, false));
        assertSame(event, awaitPosted(RemoveEventFromCalender.class).getEvent());
        assertEquals(0, user(me).getAsJsonArray("attending").size());
        assertFalse(current().isAttending(event));
    }

    @Test
    public void eventGoingWithoutUserOrAcceptedTokenReportsItsOutcome() throws Exception {
        Events event = server().callServer("/event/1", "GET", null, false, Events.class, null);
        // With no user signed in, the failure carries event id "1".
        post(new EventGoing(event));
        assertEquals("1", awaitPosted(EventGoingFailed.class).getEventId());

        Login login = login();
        ServerUser me = signIn();
        waitFor(() -> login.serverUser != null);
        // Even with Login's serverUser cleared after sign-in, the call succeeds and the server
        // records the attendance.
        login.serverUser = null;
        post(new EventGoing(event));
        assertEquals("1", awaitPosted(EventGoingSuccess.class).getEventId());
        assertEquals(1, user(me).getAsJsonArray("attending").size());

        login.serverUser = me;
        // The server rejects this token. The failure then carries "FAILED" instead of the event
        // id, while the local user keeps the event as attending and dirty.
        server().setAccessToken(new AccessToken("expired"));
        // Clearing posted stops awaitPosted from matching the first failure of this test.
        posted.clear();
        post(new EventGoing(event));
        assertEquals("FAILED", awaitPosted(EventGoingFailed.class).getEventId());
        assertTrue(me.isAttending(event));
        assertTrue(me.isDirty(event));
    }

    @Test
    public void lineupGoingAttendsItsEventFirst() throws Exception {
        ServerUser me = signIn();
        // Waits for the DelayedEventGoing posted after sign-in before the event is loaded.
        awaitPosted(DelayedEventGoing.class);
        SingleEvent event = loadEvent();
        Lineup lineup = event.getAreas().get(0).getLineups().get(0);
        post(new AttendableEvent(lineup, event, true));
        // More than one AddEventToCalender can be posted, so the wait holds until the last one is
        // for this lineup.
        waitFor(() -> lastPosted(AddEventToCalender.class) != null && lastPosted(AddEventToCalender.class).getItem() == lineup);
        assertEquals(1, uid(user(me).getAsJsonArray("attending").get(0)));
        // The event uid 1 goes to attending and the lineup uid 1001 goes to flaggedAsAttending.
        assertEquals(1001, uid(user(me).getAsJsonArray("flaggedAsAttending").get(0)));
        assertEquals(1, current().getAttendingLineups(event, true).size());

        post(new AttendableEvent(lineup, event, false));
        assertSame(lineup, awaitPosted(RemoveEventFromCalender.class).getItem());
        assertEquals(0, user(me).getAsJsonArray("flaggedAsAttending").size());
        // Unflagging removes only the lineup. The event stays attended.
        assertEquals(1, user(me).getAsJsonArray("attending").size());
        assertTrue(current().getFlaggedAsAttending().isEmpty());
    }

    @Test
    public void signInRegistersTheProgrammeOrPlatinumOfTheApp() throws Exception {
        setAppType("gold");
        String gold = signIn().getUid();
        // A gold app records the user with id 7 under programme.
        waitFor(() -> recorded("programme", gold, "7"));
        setAppType("platinum");
        String platinum = switchUser().getUid();
        waitFor(() -> recorded("platinum", platinum, "3"));
        // After the switch to platinum, the new user is recorded under platinum with id 3 and
        // never under programme.
        assertFalse(recorded("programme", platinum, "7"));
    }

    @Test
    public void silverSignInAttendsTheLoadedEventOnce() throws Exception {
        SingleEvent event = loadEvent();
        ServerUser me = signIn();
        // With the event already sticky before sign-in, signing in attends it.
        assertSame(event, awaitPosted(AddEventToCalender.class).getEvent());
        assertEquals(1, user(me).getAsJsonArray("attending").size());
        // Locks posted while streaming it, since handlers on other threads may add to it
        // meanwhile.
        synchronized (posted) {
            assertEquals(1, posted.stream().filter(EventGoing.class::isInstance).count());
        }
        // The single EventGoing and the missing sticky DelayedEventGoing show that the attendance
        // is not repeated.
        assertNull(EventBus.getDefault().getStickyEvent(DelayedEventGoing.class));
    }

    @Test
    public void theServerUserNamesThePinpointEndpointUntilLogout() throws Exception {
        ServerUser me = signIn();
        assertEquals(user(me).get("emailAddress").getAsString(), me.getEmailAddress());
        // The endpoint id is read once. The server's record for it then names the uid, and after
        // logout it names "".
        String endpoint = FestyventApplication.getPinpointManager(app).getTargetingClient().currentEndpoint().getEndpointId();
        waitFor(() -> me.getUid().equals(endpointUser(endpoint)));
        post(new UserLogout());
        waitFor(() -> "".equals(endpointUser(endpoint)));
    }

    @Test
    public void deleteAccountRequestIsSentOrItsErrorShown() throws Exception {
        loadEvent();
        post(new SendDeleteAccountRequest());
        // No user is signed in yet, so the reply carries an error message.
        assertNotNull(awaitPosted(DeleteAccountRequestSent.class).getErrorMessage());
        posted.clear();
        String uid = signIn().getUid();
        post(new SendDeleteAccountRequest());
        assertNull(awaitPosted(DeleteAccountRequestSent.class).getErrorMessage());
        // The server keeps the request as a {user, id} entry with id "1".
        assertTrue(recorded("delete-account-request", uid, "1"));
    }

    @Test
    public void schedulesAreSharedThroughTokens() throws Exception {
        ServerUser friend = signIn();
        post(new ShareTokenRequest());
        String revoked = awaitPosted(ShareTokenResponse.class).getToken();
        post(new StopSharingSchedule());
        // StopSharingSchedule revokes the first token. The wait holds until the server has dropped
        // it.
        waitFor(() -> !ApiServer.state().getAsJsonObject("shareTokens").has(revoked));
        posted.clear();
        post(new ShareTokenRequest());
        String token = awaitPosted(ShareTokenResponse.class).getToken();

        // A second user tries both tokens. The revoked one fails, and the live one returns
        // schedules keyed by the friend's username.
        ServerUser me = switchUser();
        post(new GetFriendsSharedTokenRequest(revoked));
        awaitPosted(ActivationFailed.class);
        post(new GetFriendsSharedTokenRequest(token));
        assertTrue(awaitPosted(ActivatedSchedulesResponse.class).getSchedules().containsKey(friend.getUsername()));
        posted.clear();
        post(new ActivatedSchedulesRequest());
        // A plain request returns the activations stored on the server.
        assertTrue(awaitPosted(ActivatedSchedulesResponse.class).getSchedules().containsKey(friend.getUsername()));
        posted.clear();
        post(new RemoveFavouritesSharedWithMe());
        // Removing them empties both the reply and the user's activatedSchedules on the server.
        assertTrue(awaitPosted(ActivatedSchedulesResponse.class).getSchedules().isEmpty());
        assertEquals(0, user(me).getAsJsonArray("activatedSchedules").size());
    }

    @Test
    public void findMeLocatesWhoSaidHiAtTheEvent() throws Exception {
        Login login = login();
        signIn();
        // The suffix runs from 100000 to 999999, so each run registers a different number to
        // locate by.
        String phone = "07700 " + (100000 + new Random().nextInt(900000));
        post(new PhoneNumberUpdate(phone));
        awaitPosted(PhoneNumberUpdateSuccess.class);
        EventBus.getDefault().postSticky(new LocationWrapper(51.5, -0.1, new Date()));
        // The sticky location must reach Login before the say-hi, which sends mostRecentLocation.
        waitFor(() -> login.mostRecentLocation != null);
        post(new FindmeSayHi(1L));
        awaitPosted(FindmeSayHiSuccess.class);

        switchUser();
        post(new UserContactLocate(1L, "Sam", phone));
        // The second user locates the first by phone number at event 1, getting the name given and
        // lat 51.5.
        FindMeResponse found = awaitPosted(FindMeResponse.class);
        assertTrue(found.isSuccess());
        assertEquals("Sam", found.getName());
        assertEquals(51.5, found.getLocation().getLat(), 0);
        posted.clear();
        // There is no say-hi for event 2, so the lookup fails.
        post(new UserContactLocate(2L, "Sam", phone));
        assertFalse(awaitPosted(FindMeResponse.class).isSuccess());
    }

    @Test
    public void aBeaconIsSentAgainOnlyAfterFiveMinutes() throws Exception {
        signIn();
        String beacon = UUID.randomUUID().toString();
        String other = UUID.randomUUID().toString();
        post(new BeaconSeen(beacon, 1, 2));
        post(new BeaconSeen(beacon, 1, 2));
        post(new BeaconSeen(other, 1, 2));
        // The wait is on the beacon posted last. By then the repeat of the first beacon is
        // expected to have been dropped, leaving one entry for event 1.
        waitFor(() -> beacons(other).size() == 1);
        assertEquals(1, beacons(beacon).size());
        assertEquals(1, beacons(beacon).get(0).get("eventUid").getAsInt());

        // beaconsSeen is keyed "uuid-major-minor". Backdating by 301 seconds, just past five
        // minutes or 300 seconds, lets the beacon be sent again.
        login().beaconsSeen.put(beacon + "-1-2", new Date(System.currentTimeMillis() - 301000));
        post(new BeaconSeen(beacon, 1, 2));
        waitFor(() -> beacons(beacon).size() == 2);
    }

    @Test
    public void postcardsAreUploadedAndShared() throws Exception {
        byte[] image = {1, 2, 3};
        post(new PostPostcard(image, "1", null));
        // Without a user, the upload fails.
        awaitPosted(PostcardShareFailed.class);
        signIn();
        post(new PostPostcard(image, "1", null));
        String code = awaitPosted(PostcardUploadResponse.class).code;
        // The server keeps each postcard's multipart body under its code. The body must include
        // the event.uid part.
        assertTrue(postcards().get(code).getAsString().contains("name=\"event.uid\""));
        post(new PostPostcardTwitter(image, "1", null));
        String twitter = awaitPosted(PostcardTwitterUploadSuccess.class).getCode();
        assertTrue(postcards().has(twitter));
        post(new PostPostcardEmail(image, "1", null));
        String email = awaitPosted(PostcardEmailUploadSuccess.class).getCode();
        assertTrue(postcards().has(email));
        post(new PostPostcardFacebook(image, "1", null));
        awaitPosted(PostcardShareSuccess.class);
        String shared = ShareApi.getLastSharedUrl().toString();
        assertTrue(shared.startsWith("https://postcards.example.com/"));
        // The Facebook share links to the postcard base URL followed by a code that the server
        // holds.
        assertTrue(postcards().has(shared.substring("https://postcards.example.com/".length())));
    }

    @Test
    public void blockingAndUnblockingRefreshTheUser() throws Exception {
        signIn();
        post(new GetSocialBlockUserRequest("gs-42"));
        waitFor(() -> current().getBlockedGetSocialUsers().contains("gs-42"));
        post(new GetSocialUnblockAllRequest());
        waitFor(() -> current().getBlockedGetSocialUsers().isEmpty());
    }

    @Test
    public void notificationsOfTheEventOrTheFailure() throws Exception {
        signIn();
        post(new NotificationsRequest(1L));
        assertEquals("Gates open at noon.", awaitPosted(NotificationsResponse.class).getNotifications().get(0));
        post(new NotificationsRequest(2L));
        awaitPosted(NotificationsRequestFailed.class);
    }

    @Test
    public void failedCallsCarryTheirStatus() throws Exception {
        // With no user signed in, the server answers 401, which the exception carries in
        // resultCode.
        assertEquals(401, assertThrows(NetException.class, () -> server().callServer("user", "GET", "", false, ServerUser.class, null)).resultCode);
        int closed;
        // Port 0 picks a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ConnectionManager nowhere = new ConnectionManager("http://localhost:" + closed);
        // A connection that never reaches a server carries resultCode 0.
        assertEquals(0, assertThrows(NetException.class, () -> nowhere.callServer("/user", "GET", null, false)).resultCode);
    }

    private static ConnectionManager server() {
        return FestyventApplication.getConnectionManager();
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    private static ServerUser current() {
        // The sticky ServerUser is the user that Login currently holds.
        return EventBus.getDefault().getStickyEvent(ServerUser.class);
    }

    /**
     * Loads the event and posts it as EventViewActivity does.
     */
    private static SingleEvent loadEvent() throws NetException {
        SingleEvent event = server().callServer("/event/1", "GET", null, false, SingleEvent.class, null);
        EventBus.getDefault().postSticky(event);
        return event;
    }

    private Login login() throws Exception {
        // Login is a private field of the application, reached by reflection.
        Field field = FestyventApplication.class.getDeclaredField("login");
        field.setAccessible(true);
        return (Login) field.get(app);
    }

    private ServerUser switchUser() throws InterruptedException {
        AWSMobileClient.getInstance().signOut();
        // Drops the sticky ServerUser so that current() and the next sign-in see only the new
        // user.
        EventBus.getDefault().removeStickyEvent(ServerUser.class);
        return signIn();
    }

    private static JsonObject user(ServerUser user) {
        return ApiServer.state().getAsJsonObject("users").getAsJsonObject(user.getUid());
    }

    private static int uid(JsonElement item) {
        return item.getAsJsonObject().get("uid").getAsInt();
    }

    private static boolean recorded(String kind, String uid, String id) {
        JsonObject entry = new JsonObject();
        entry.addProperty("user", uid);
        entry.addProperty("id", id);
        JsonArray list = ApiServer.state().getAsJsonArray(kind);
        // JsonArray.contains compares JsonObjects by members, so the id must be stored as the same
        // string. An id stored as a number would not match.
        return list != null && list.contains(entry);
    }

    /**
     * The user id that the stand-in holds for the Pinpoint endpoint.
     */
    private static String endpointUser(String endpoint) {
        JsonObject endpoints = ApiServer.state().getAsJsonObject("endpoints");
        // Null both before any endpoint exists and when this one is unknown, so waits treat either
        // as not yet set.
        return endpoints == null || !endpoints.has(endpoint) ? null : endpoints.getAsJsonObject(endpoint).getAsJsonObject("User").get("UserId").getAsString();
    }

    private static List<JsonObject> beacons(String uuid) {
        List<JsonObject> found = new ArrayList<>();
        JsonArray beacons = ApiServer.state().getAsJsonArray("beacons");
        // A missing beacons array counts as empty.
        for (JsonElement beacon : beacons == null ? new JsonArray() : beacons) {
            if (uuid.equals(beacon.getAsJsonObject().get("beaconUuid").getAsString())) {
                found.add(beacon.getAsJsonObject());
            }
        }
        return found;
    }

    private static JsonObject postcards() {
        return ApiServer.state().getAsJsonObject("postcards");
    }
}
