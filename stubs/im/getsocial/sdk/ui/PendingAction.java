// Stand-in for the GetSocial SDK (not served): a user action held back until the listener lets it proceed.
package im.getsocial.sdk.ui;

public interface PendingAction {
    void proceed();
}
