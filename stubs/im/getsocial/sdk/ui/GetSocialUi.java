// Stand-in for the GetSocial SDK (not served): the UI entry points. No UI is drawn: showView keeps the builder
// it was given and closeView drops it.
package im.getsocial.sdk.ui;

import im.getsocial.sdk.ui.communities.ActivityDetailsViewBuilder;

public final class GetSocialUi {
    private static volatile ActivityDetailsViewBuilder shownView;

    private GetSocialUi() {
    }

    public static boolean loadConfiguration(String path) {
        return true;
    }

    public static void showView(ActivityDetailsViewBuilder builder) {
        shownView = builder;
    }

    public static void closeView() {
        shownView = null;
    }

    /** Test hook: the builder of the view now "shown", or null. */
    public static ActivityDetailsViewBuilder getShownView() {
        return shownView;
    }
}
