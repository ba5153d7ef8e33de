// Stand-in for the GetSocial SDK (not served): a member of the in-memory community.
package im.getsocial.sdk.communities;

import java.util.HashSet;
import java.util.Set;

public class User {
    private final String id;
    volatile String displayName;
    volatile String avatarUrl;
    /** Keys of the identities this user owns; guarded by CommunityStore.class. */
    final Set<String> identities = new HashSet<>();

    User(String id, String displayName, String avatarUrl) {
        this.id = id;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
