// Stand-in for the GetSocial SDK (not served): handles an action tapped in a GetSocial view.
package im.getsocial.sdk.actions;

public interface ActionListener {
    void handleAction(Action action);
}
