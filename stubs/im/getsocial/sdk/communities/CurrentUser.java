// Stand-in for the GetSocial SDK (not served): the user of this app, a view of one community member that can
// add identities and change its details. Callbacks run synchronously on the caller's thread.
package im.getsocial.sdk.communities;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import im.getsocial.sdk.CompletionCallback;
import im.getsocial.sdk.FailureCallback;
import im.getsocial.sdk.GetSocialError;

public final class CurrentUser extends User {
    private final User member;

    CurrentUser(User member) {
        super(member.getId(), null, null);
        this.member = member;
    }

    @Override
    public String getDisplayName() {
        return member.getDisplayName();
    }

    @Override
    public String getAvatarUrl() {
        return member.getAvatarUrl();
    }

    /** True while the user owns no identity. */
    public boolean isAnonymous() {
        synchronized (CommunityStore.class) {
            return member.identities.isEmpty();
        }
    }

    /** Conflict when another user owns the identity; failure when it lacks a user id or token. */
    public void addIdentity(Identity identity, CompletionCallback success, ConflictUserCallback conflict,
            FailureCallback failure) {
        ConflictUser owner;
        try {
            owner = CommunityStore.addIdentity(member, identity);
        } catch (GetSocialError e) {
            failure.onFailure(e);
            return;
        }
        if (owner != null) {
            conflict.onConflict(owner);
        } else {
            success.onSuccess();
        }
    }

    /** Sets the display name; an avatar is saved as a PNG in the cache dir and its file:// URL becomes the avatar URL. */
    public void updateDetails(UserUpdate update, CompletionCallback success, FailureCallback failure) {
        String avatarUrl = null;
        if (update.avatar != null) {
            try {
                avatarUrl = saveAvatar(update.avatar);
            } catch (IOException e) {
                failure.onFailure(new GetSocialError("Could not save the avatar: " + e.getMessage()));
                return;
            }
        }
        if (update.displayName != null) {
            member.displayName = update.displayName;
        }
        if (avatarUrl != null) {
            member.avatarUrl = avatarUrl;
        }
        success.onSuccess();
    }

    private String saveAvatar(Bitmap avatar) throws IOException {
        Context context = CommunityStore.context();
        if (context == null) {
            throw new IOException("GetSocial is not initialized");
        }
        File file = new File(context.getCacheDir(),
                "getsocial-avatar-" + getId() + "-" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!avatar.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG encoding failed");
            }
        }
        return "file://" + file.getAbsolutePath();
    }
}
