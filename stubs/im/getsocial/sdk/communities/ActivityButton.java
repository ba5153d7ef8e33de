// Stand-in for the GetSocial SDK (not served): a button on an activity, with the action it triggers.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.actions.Action;

public final class ActivityButton {
    private final String title;
    private final Action action;

    ActivityButton(String title, Action action) {
        this.title = title;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public Action getAction() {
        return action;
    }
}
