// Stand-in for the GetSocial SDK (not served): told of a user action in a GetSocial view; the action is carried
// out only when the listener calls pendingAction.proceed().
package im.getsocial.sdk.ui;

public interface UiActionListener {
    void onUiAction(UiAction action, PendingAction pendingAction);
}
