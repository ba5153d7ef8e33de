// Stand-in for the GetSocial SDK (not served): told that an identity belongs to another user.
package im.getsocial.sdk.communities;

public interface ConflictUserCallback {
    void onConflict(ConflictUser conflictUser);
}
