// Stand-in for the GetSocial SDK (not served): initialisation, the current user, switching and resetting it.
// The state lives in the in-memory CommunityStore; callbacks run synchronously on the caller's thread.
package im.getsocial.sdk;

import android.content.Context;
import android.util.Log;

import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.communities.CommunityStore;
import im.getsocial.sdk.communities.CurrentUser;
import im.getsocial.sdk.communities.Identity;

public final class GetSocial {
    private GetSocial() {
    }

    /** Creates an anonymous current user and runs the initialize listeners; a later call keeps the state. */
    public static void init(Context context) {
        for (Runnable listener : CommunityStore.init(context)) {
            listener.run();
        }
    }

    public static boolean isInitialized() {
        return CommunityStore.currentUser() != null;
    }

    /** Null before init. */
    public static CurrentUser getCurrentUser() {
        return CommunityStore.currentUser();
    }

    /** Runs once at init, or at once when already initialized. */
    public static void addOnInitializeListener(Runnable listener) {
        if (!CommunityStore.addInitListener(listener)) {
            listener.run();
        }
    }

    /** The owner of the identity becomes the current user; fails when nobody owns it with that token. */
    public static void switchUser(Identity identity, CompletionCallback success, FailureCallback failure) {
        try {
            CommunityStore.switchUser(identity);
        } catch (GetSocialError e) {
            failure.onFailure(e);
            return;
        }
        success.onSuccess();
    }

    /** A new anonymous current user. */
    public static void resetUser(CompletionCallback success, FailureCallback failure) {
        try {
            CommunityStore.resetUser();
        } catch (GetSocialError e) {
            failure.onFailure(e);
            return;
        }
        success.onSuccess();
    }

    /** The SDK's default handling of an action; the stand-in only logs it. */
    public static void handle(Action action) {
        Log.i("GetSocial", "handle action " + action.getType() + " " + action.getData());
    }
}
