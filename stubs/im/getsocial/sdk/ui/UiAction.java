// Stand-in for the GetSocial SDK (not served): the user actions a GetSocial view reports.
package im.getsocial.sdk.ui;

public enum UiAction {
    LIKE_ACTIVITY,
    POST_COMMENT
}
