// Stand-in for the GetSocial SDK (not served): the in-memory community behind the stand-in (members and the
// identities they own, activities per topic, the current user, initialisation). Static state, guarded by
// CommunityStore.class. Tests fill it through the marked test hooks.
package im.getsocial.sdk.communities;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import im.getsocial.sdk.GetSocialError;
import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.ui.GetSocialUi;

public final class CommunityStore {
    private static final Map<String, User> owners = new HashMap<>();
    private static final Map<String, GetSocialActivity> activities = new LinkedHashMap<>();
    private static final List<Runnable> initListeners = new ArrayList<>();
    private static Context context;
    private static CurrentUser current;
    private static int nextId;

    private CommunityStore() {
    }

    // Test hooks.

    /** Test hook: adds a member with that avatar URL (null for "") owning the identity (null for none). */
    public static synchronized User addMember(String displayName, String avatarUrl, Identity identity) {
        User user = new User("user-" + ++nextId, displayName, avatarUrl == null ? "" : avatarUrl);
        if (identity != null) {
            if (owners.containsKey(identity.key())) {
                throw new IllegalArgumentException("identity already owned: " + identity.key());
            }
            owners.put(identity.key(), user);
            user.identities.put(identity.key(), identity.token);
        }
        return user;
    }

    /**
     * Test hook: adds an activity to the topic. createdAt is in epoch seconds; imageUrl (or null) becomes the one
     * attachment; buttonTitle (or null for no button) with its action becomes the button.
     */
    public static synchronized GetSocialActivity addActivity(String topic, User author, String text, long createdAt,
            String imageUrl, String buttonTitle, Action buttonAction) {
        GetSocialActivity activity = new GetSocialActivity("activity-" + ++nextId, topic, author, text, createdAt,
                imageUrl, buttonTitle == null ? null : new ActivityButton(buttonTitle, buttonAction));
        activities.put(activity.getId(), activity);
        return activity;
    }

    /** Test hook: adds a comment to the activity. */
    public static synchronized void addComment(String activityId) {
        activities.get(activityId).commentsCount++;
    }

    /** Test hook: the activity with that id, or null. */
    public static synchronized GetSocialActivity getActivity(String activityId) {
        return activities.get(activityId);
    }

    /** Test hook: forgets everything (members, activities, current user, initialisation, shown view). */
    public static void reset() {
        synchronized (CommunityStore.class) {
            owners.clear();
            activities.clear();
            initListeners.clear();
            context = null;
            current = null;
            nextId = 0;
        }
        GetSocialUi.closeView();
    }

    // Stand-in internals: public only because GetSocial and Communities live in another package.

    /** Internal: initialises once; returns the initialize listeners to run (and forgets them). */
    public static synchronized List<Runnable> init(Context appContext) {
        if (current == null) {
            context = appContext.getApplicationContext();
            current = newGuest();
        }
        List<Runnable> listeners = new ArrayList<>(initListeners);
        initListeners.clear();
        return listeners;
    }

    /** Internal: keeps the listener for init; false when already initialized. */
    public static synchronized boolean addInitListener(Runnable listener) {
        if (current != null) {
            return false;
        }
        initListeners.add(listener);
        return true;
    }

    /** Internal: null before init. */
    public static synchronized CurrentUser currentUser() {
        return current;
    }

    /** Internal. */
    public static synchronized void switchUser(Identity identity) throws GetSocialError {
        requireInit();
        User owner = owners.get(identity.key());
        if (owner == null || !owner.identities.get(identity.key()).equals(identity.token)) {
            throw new GetSocialError("No user owns the identity " + identity.key() + " with that token");
        }
        current = new CurrentUser(owner);
    }

    /** Internal. */
    public static synchronized void resetUser() throws GetSocialError {
        requireInit();
        current = newGuest();
    }

    /** Internal: the topic's activities, newest first (the later added first among equal times). */
    public static synchronized List<GetSocialActivity> activities(ActivitiesQuery query) throws GetSocialError {
        requireInit();
        List<GetSocialActivity> found = new ArrayList<>();
        for (GetSocialActivity activity : activities.values()) {
            if (activity.topic.equals(query.topic)) {
                found.add(0, activity);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(b.getCreatedAt(), a.getCreatedAt()));
        return found;
    }

    /** Internal: adds or removes the current user's reaction; returns the activity. */
    public static synchronized GetSocialActivity react(String reaction, String activityId, boolean add)
            throws GetSocialError {
        requireInit();
        GetSocialActivity activity = activities.get(activityId);
        if (activity == null) {
            throw new GetSocialError("No activity " + activityId);
        }
        Set<String> mine = activity.reactions.get(current.getId());
        if (mine == null) {
            mine = new HashSet<>();
            activity.reactions.put(current.getId(), mine);
        }
        if (add) {
            mine.add(reaction);
        } else {
            mine.remove(reaction);
        }
        return activity;
    }

    static synchronized Context context() {
        return context;
    }

    /** Attaches the identity to the member; returns the other owner instead when there is one. */
    static synchronized ConflictUser addIdentity(User member, Identity identity) throws GetSocialError {
        if (isEmpty(identity.userId) || isEmpty(identity.token)) {
            throw new GetSocialError("The identity needs a user id and a token");
        }
        User owner = owners.get(identity.key());
        if (owner != null && owner != member) {
            return new ConflictUser(owner);
        }
        owners.put(identity.key(), member);
        member.identities.put(identity.key(), identity.token);
        return null;
    }

    private static CurrentUser newGuest() {
        return new CurrentUser(addMember("Guest", "", null));
    }

    private static void requireInit() throws GetSocialError {
        if (current == null) {
            throw new GetSocialError("GetSocial is not initialized");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
