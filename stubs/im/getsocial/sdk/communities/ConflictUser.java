// Stand-in for the GetSocial SDK (not served): describes the other user who already owns an identity.
package im.getsocial.sdk.communities;

public final class ConflictUser extends User {
    ConflictUser(User owner) {
        super(owner.getId(), owner.getDisplayName(), owner.getAvatarUrl());
    }
}
