// Stand-in for the GetSocial SDK (not served): reads the activities of a topic and sets or removes the current
// user's reactions, against the in-memory CommunityStore. Callbacks run synchronously on the caller's thread.
package im.getsocial.sdk;

import java.util.List;

import im.getsocial.sdk.common.PagingQuery;
import im.getsocial.sdk.common.PagingResult;
import im.getsocial.sdk.communities.ActivitiesQuery;
import im.getsocial.sdk.communities.CommunityStore;
import im.getsocial.sdk.communities.GetSocialActivity;

public final class Communities {
    private Communities() {
    }

    /** All the topic's activities, newest first (one page); fails when not initialized. */
    public static void getActivities(PagingQuery<ActivitiesQuery> query,
            Callback<PagingResult<GetSocialActivity>> success, FailureCallback failure) {
        List<GetSocialActivity> entries;
        try {
            entries = CommunityStore.activities(query.getQuery());
        } catch (GetSocialError e) {
            failure.onFailure(e);
            return;
        }
        success.onSuccess(new PagingResult<>(entries));
    }

    public static void setReaction(String reaction, String activityId,
            Callback<GetSocialActivity> success, FailureCallback failure) {
        react(reaction, activityId, true, success, failure);
    }

    public static void removeReaction(String reaction, String activityId,
            Callback<GetSocialActivity> success, FailureCallback failure) {
        react(reaction, activityId, false, success, failure);
    }

    private static void react(String reaction, String activityId, boolean add,
            Callback<GetSocialActivity> success, FailureCallback failure) {
        GetSocialActivity activity;
        try {
            activity = CommunityStore.react(reaction, activityId, add);
        } catch (GetSocialError e) {
            failure.onFailure(e);
            return;
        }
        success.onSuccess(activity);
    }
}
