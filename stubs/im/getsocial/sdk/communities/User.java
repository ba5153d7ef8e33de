// Stand-in for the GetSocial SDK (not served): a member of the in-memory community.
package im.getsocial.sdk.communities;

import java.util.HashMap;
import java.util.Map;

public class User {
    private final String id;
    volatile String displayName;
    volatile String avatarUrl;
    /** The key of each identity this user owns, to its token; guarded by CommunityStore.class. */
    final Map<String, String> identities = new HashMap<>();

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
