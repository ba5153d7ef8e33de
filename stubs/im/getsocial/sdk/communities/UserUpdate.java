// Stand-in for the GetSocial SDK (not served): the details to change on the current user.
package im.getsocial.sdk.communities;

import android.graphics.Bitmap;

public final class UserUpdate {
    String displayName;
    Bitmap avatar;

    public UserUpdate updateDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public UserUpdate updateAvatar(Bitmap avatar) {
        this.avatar = avatar;
        return this;
    }
}
