// Stand-in for the GetSocial SDK (not served): a post in a topic of the in-memory community, with its author,
// reactions per user, comments and attachments. A live object: it shows later reactions and comments.
package im.getsocial.sdk.communities;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GetSocialActivity {
    private final String id;
    final String topic;
    private final User author;
    private final String text;
    private final long createdAt;
    private final List<MediaAttachment> attachments;
    private final ActivityButton button;
    /** User id to that user's reactions; guarded by CommunityStore.class, as is commentsCount. */
    final Map<String, Set<String>> reactions = new HashMap<>();
    int commentsCount;

    GetSocialActivity(String id, String topic, User author, String text, long createdAt, String imageUrl,
            ActivityButton button) {
        this.id = id;
        this.topic = topic;
        this.author = author;
        this.text = text;
        this.createdAt = createdAt;
        this.attachments = imageUrl == null
                ? Collections.emptyList() : Collections.singletonList(new MediaAttachment(imageUrl));
        this.button = button;
    }

    public String getId() {
        return id;
    }

    public User getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    /** Epoch seconds. */
    public long getCreatedAt() {
        return createdAt;
    }

    public List<MediaAttachment> getAttachments() {
        return attachments;
    }

    /** Null when the activity has no button. */
    public ActivityButton getButton() {
        return button;
    }

    /** How many users reacted with this reaction. */
    public int getReactionCount(String reaction) {
        synchronized (CommunityStore.class) {
            int count = 0;
            for (Set<String> userReactions : reactions.values()) {
                if (userReactions.contains(reaction)) {
                    count++;
                }
            }
            return count;
        }
    }

    /** The current user's reactions (a copy). */
    public Set<String> getMyReactions() {
        synchronized (CommunityStore.class) {
            CurrentUser me = CommunityStore.currentUser();
            Set<String> mine = me == null ? null : reactions.get(me.getId());
            return mine == null ? new HashSet<>() : new HashSet<>(mine);
        }
    }

    public int getCommentsCount() {
        synchronized (CommunityStore.class) {
            return commentsCount;
        }
    }
}
