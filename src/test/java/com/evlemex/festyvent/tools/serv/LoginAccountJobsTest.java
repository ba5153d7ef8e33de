/*
 * Drives the login service through the bus against the test API server. Each test signs up a new
 * user and posts request events, then waits for the events that answer them. The tests check
 * tokens, the current user, the identity's attributes and the community user. posted is cleared
 * before some requests, so awaitPosted and lastPosted find only the answer to the request that
 * follows.
 */
package com.evlemex.festyvent.tools.serv;

import static org.junit.Assert.*;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.evlemex.festyvent.AppTestCase;
import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.EventVisibility;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.*;

import im.getsocial.sdk.GetSocial;

import java.lang.reflect.Field;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class LoginAccountJobsTest extends AppTestCase {
    private static final EventBus BUS = EventBus.getDefault();

    /**
     * Reads the application's private login field and waits until it holds the very instance
     * signIn returned.
     */
    private Login signedIn() throws Exception {
        ServerUser user = signIn();
        Field field = FestyventApplication.class.getDeclaredField("login");
        field.setAccessible(true);
        Login login = (Login) field.get(app);
        // Identity, not equality: the service must have taken this user, not an earlier one.
        waitFor(() -> login.serverUser == user);
        return login;
    }

    private static String attribute(String name) {
        return AWSMobileClient.getInstance().getUserAttributes().get(name);
    }

    private static ServerUser user() {
        return BUS.getStickyEvent(ServerUser.class);
    }

    private static String token() {
        return FestyventApplication.getConnectionManager().getAccessToken().accessToken;
    }

    private static String newPhone() {
        // A random six-digit suffix from 100000 to 999999 gives each test its own number.
        return "07700 " + (100000 + new Random().nextInt(900000));
    }

    @Test
    public void loginGivesTokensAndTheUserOnlyForTheRightPassword() throws Exception {
        ServerUser user = signIn();
        // The server user's uid is expected to equal the identity's "sub" attribute.
        assertEquals(attribute("sub"), user.getUid());

        BUS.post(new UserLogin(user.getEmailAddress(), "wrong123"));
        assertEquals(app.getString(R.string.account_or_password_incorrect), awaitPosted(UserLoginError.class).errorMessage);
    }

    @Test
    public void refreshTokensGivesFreshTokensAndLoginSuccessAgain() throws Exception {
        signIn();
        String first = token();
        // Drops the sign-in's own UserLoginSuccess so that only the refresh's success satisfies
        // the wait.
        posted.clear();
        BUS.post(new RefreshTokens());
        awaitPosted(UserLoginSuccess.class);
        assertNotEquals(first, token());
    }

    @Test
    public void logoutSignsOutAndDropsTheUserAndTheSharedSchedules() throws Exception {
        Login login = signedIn();
        String communityUser = GetSocial.getCurrentUser().getId();
        // Posted sticky so the test can see logout remove it.
        BUS.postSticky(new ActivatedSchedulesResponse());
        BUS.post(new UserLogout());
        waitFor(() -> BUS.getStickyEvent(ActivatedSchedulesResponse.class) == null);
        assertNull(AWSMobileClient.getInstance().getUserAttributes());
        assertNull(login.serverUser);
        // After logout a different community user is current.
        assertNotEquals(communityUser, GetSocial.getCurrentUser().getId());
    }

    @Test
    public void updatesChangeTheAttributesTheServerAndTheLocalUserUnlessTheNumberIsInUse() throws Exception {
        signedIn();
        String phone = newPhone();
        BUS.post(new UserUpdate(null, "Renamed", phone, null));
        awaitPosted(UserUpdateSuccess.class);
        waitFor(() -> phone.equals(user().getPhoneNumber()));
        assertEquals("Renamed", user().getUsername());
        assertEquals(phone, attribute("custom:entered_phone_number"));
        // Example: "07700 123456".substring(6) is "123456", so the stored attribute is expected to
        // be "+44123456".
        assertEquals("+44" + phone.substring(6), attribute("phone_number"));
        ServerUser local = user();
        posted.clear();
        BUS.post(new RefreshTokens());
        // Waits for a SaveServerUser holding a new instance, one fetched again by the refresh, and
        // not the saved one.
        waitFor(() -> lastPosted(SaveServerUser.class) != null && lastPosted(SaveServerUser.class).getServerUser() != local);
        assertEquals("Renamed", lastPosted(SaveServerUser.class).getServerUser().getUsername());

        // Drops the first user so that the next sign-in starts with no current user.
        BUS.removeStickyEvent(ServerUser.class);
        signedIn();
        BUS.post(new PhoneNumberUpdate(phone));
        assertEquals(app.getString(R.string.map_phone_number_in_use), awaitPosted(UserUpdateError.class).errorMessage);
        // The rejected number leaves the second user's phone attribute and local phone number
        // unset.
        assertNull(attribute("phone_number"));
        assertNull(user().getPhoneNumber());

        String other = newPhone();
        BUS.post(new PhoneNumberUpdate(other));
        awaitPosted(PhoneNumberUpdateSuccess.class);
        assertEquals(other, user().getPhoneNumber());
    }

    @Test
    public void deliveredCodeSetsTheNewPassword() throws Exception {
        String email = signIn().getEmailAddress();
        BUS.post(new ForgotPasswordRequest(email));
        awaitPosted(ForgotPasswordResponseSuccess.class);
        String code = AWSMobileClient.getInstance().getLastDeliveredCode();
        // Appending "0" makes the code wrong, so this request must fail first.
        BUS.post(new NewPasswordRequest("changed1", code + "0"));
        awaitPosted(NewPasswordResponseError.class);
        BUS.post(new NewPasswordRequest("changed1", code));
        awaitPosted(NewPasswordResponseSuccess.class);

        // Clears the earlier login success so the wait needs a login with the new password.
        posted.clear();
        BUS.post(new UserLogin(email, "changed1"));
        awaitPosted(UserLoginSuccess.class);
    }

    @Test
    public void visibilityChoiceIsStoredAndAnnounced() throws Exception {
        signIn();
        // Event 42 and "friends" must come back in the EventVisibility event and in the identity's
        // attribute.
        BUS.post(new WhoCanFindMeChoice(42L, "friends"));
        awaitPosted(UpdateVisibilitySuccess.class);
        EventVisibility visibility = awaitPosted(EventVisibility.class);
        assertEquals(Long.valueOf(42), visibility.getEventId());
        assertEquals("friends", visibility.getVisibility());
        assertEquals("friends", attribute("custom:event_visibility"));
    }
}
