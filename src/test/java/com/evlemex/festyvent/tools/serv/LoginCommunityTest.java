/*
 * Drives Login's community jobs through the event bus and checks the GetSocial current user and
 * the shared preferences that those jobs change. Each test posts a request event and then polls
 * with waitFor, because the handlers finish asynchronously. The first test resets the
 * CommunityStore and initialises GetSocial again partway through, so its second half starts from
 * an anonymous user.
 */
package com.evlemex.festyvent.tools.serv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlemex.festyvent.AppTestCase;
import com.evlemex.festyvent.tools.bus.GetSocialFeedRequest;
import com.evlemex.festyvent.tools.bus.GetSocialTokenRequest;
import com.evlemex.festyvent.tools.bus.GetSocialUserLogout;
import com.evlemex.festyvent.tools.bus.UserLogout;

import apiserver.ApiServer;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.communities.CommunityStore;
import im.getsocial.sdk.communities.CurrentUser;
import im.getsocial.sdk.communities.Identity;
import im.getsocial.sdk.communities.UserUpdate;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/**
 * The community jobs of the Login that the app creates.
 */
public class LoginCommunityTest extends AppTestCase {

    /**
     * Reads the SDK's user again on every call, so each check sees whichever user the SDK holds at
     * that moment, whether after a link, a switch or a logout.
     */
    private static CurrentUser me() {
        return GetSocial.getCurrentUser();
    }

    @Test
    public void signInLinksTheCommunityUserThenSyncsOrSwitchesIt() throws Exception {
        var user = signIn();
        String name = user.getUsername();
        // The wait keys on a non-empty avatar URL. The avatar is then captured to prove that the
        // later name sync leaves it alone.
        waitFor(() -> !me().getAvatarUrl().isEmpty());
        var linked = me();
        String avatar = linked.getAvatarUrl();
        assertEquals(name, linked.getDisplayName());

        // Not anonymous: only the name is synced.
        me().updateDetails(new UserUpdate().updateDisplayName("Someone"), () -> { }, e -> { });
        // On a user that is already linked, this request must write back only the server user's
        // name, so the id and the avatar stay as they were.
        EventBus.getDefault().post(new GetSocialTokenRequest());
        waitFor(() -> name.equals(me().getDisplayName()));
        assertEquals(linked.getId(), me().getId());
        assertEquals(avatar, me().getAvatarUrl());

        // Anonymous again, where another user owns the identity with the API's token.
        CommunityStore.reset();
        // After the store reset, initialising again leaves the SDK with a new anonymous user,
        // which is the state the switch case needs.
        GetSocial.init(app);
        String token = ApiServer.state().getAsJsonObject("users").getAsJsonObject(user.getUid()).get("getSocialToken").getAsString();
        // A member that already owns the custom identity built from the server's token for this
        // uid, so linking must switch to this member rather than create one.
        var owner = CommunityStore.addMember("Old name", null, Identity.custom("aws", user.getUid(), token));
        EventBus.getDefault().post(new GetSocialTokenRequest());
        // Passes only once the current user is that owner and its "Old name" has been replaced by
        // the server user's name.
        waitFor(() -> owner.getId().equals(me().getId()) && name.equals(me().getDisplayName()));
    }

    @Test
    public void feedRequestStoresTheNewestActivityTime() throws Exception {
        var mara = CommunityStore.addMember("Mara", null, null);
        CommunityStore.addActivity("main", mara, "Later", 2000, null, null, null);
        // The activities are added out of time order, 2000 before 1000, so the stored value must
        // be the newest time, not the first or the last one seen.
        CommunityStore.addActivity("main", mara, "Earlier", 1000, null, null, null);
        EventBus.getDefault().post(new GetSocialFeedRequest());
        var prefs = app.getSharedPreferences("sharedPref", Context.MODE_PRIVATE);
        // The default of 0 keeps the wait false until the feed handler has stored 2000.
        waitFor(() -> prefs.getLong("get_social_last_message", 0) == 2000);
    }

    @Test
    public void logoutResetsTheCommunityUser() throws Exception {
        signIn();
        // Waiting for a linked user makes the id comparison after logout meaningful.
        waitFor(() -> !me().isAnonymous());
        String linked = me().getId();
        EventBus.getDefault().post(new UserLogout());
        // The GetSocialUserLogout post marks the reset as finished before the user is checked.
        awaitPosted(GetSocialUserLogout.class);
        assertTrue(me().isAnonymous());
        assertNotEquals(linked, me().getId());
    }
}
