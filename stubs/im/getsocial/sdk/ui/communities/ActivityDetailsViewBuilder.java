// Stand-in for the GetSocial SDK (not served): describes the details view of one activity. Nothing is drawn;
// the test hooks below play the user in that view.
package im.getsocial.sdk.ui.communities;

import android.util.Log;

import im.getsocial.sdk.Communities;
import im.getsocial.sdk.FailureCallback;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.actions.ActionListener;
import im.getsocial.sdk.communities.CommunityStore;
import im.getsocial.sdk.communities.GetSocialActivity;
import im.getsocial.sdk.ui.PendingAction;
import im.getsocial.sdk.ui.UiAction;
import im.getsocial.sdk.ui.UiActionListener;

public final class ActivityDetailsViewBuilder {
    private static final String LIKE = "like";
    private final String activityId;
    private volatile UiActionListener uiActionListener;
    private volatile ActionListener actionListener;

    private ActivityDetailsViewBuilder(String activityId) {
        this.activityId = activityId;
    }

    public static ActivityDetailsViewBuilder create(String activityId) {
        return new ActivityDetailsViewBuilder(activityId);
    }

    public ActivityDetailsViewBuilder setShowActivityFeedView(boolean show) {
        return this;
    }

    public ActivityDetailsViewBuilder setUiActionListener(UiActionListener listener) {
        uiActionListener = listener;
        return this;
    }

    public ActivityDetailsViewBuilder setActionListener(ActionListener listener) {
        actionListener = listener;
        return this;
    }

    /** Test hook: the user taps like; proceeding toggles the current user's "like" on the activity. */
    public void like() {
        perform(UiAction.LIKE_ACTIVITY, () -> {
            FailureCallback log = e -> Log.w("GetSocial", "like failed: " + e.getMessage());
            GetSocialActivity activity = CommunityStore.getActivity(activityId);
            if (activity != null && activity.getMyReactions().contains(LIKE)) {
                Communities.removeReaction(LIKE, activityId, a -> { }, log);
            } else {
                Communities.setReaction(LIKE, activityId, a -> { }, log);
            }
        });
    }

    /** Test hook: the user posts a comment; proceeding adds one to the activity's count (the text is not kept). */
    public void comment(String text) {
        perform(UiAction.POST_COMMENT, () -> CommunityStore.addComment(activityId));
    }

    /** Test hook: the user taps an action (e.g. a button); without a listener GetSocial handles it. */
    public void tapAction(Action action) {
        ActionListener listener = actionListener;
        if (listener != null) {
            listener.handleAction(action);
        } else {
            GetSocial.handle(action);
        }
    }

    private void perform(UiAction action, PendingAction pending) {
        UiActionListener listener = uiActionListener;
        if (listener != null) {
            listener.onUiAction(action, pending);
        } else {
            pending.proceed();
        }
    }
}
