// Stand-in for the avatarview library's image loader interface: the library isn't served here.
package agency.tango.android.avatarview;

import agency.tango.android.avatarview.views.AvatarView;

public interface IImageLoader {
    /** Shows the image at url in the view, or the name's initial when url is null or empty. */
    void loadImage(AvatarView avatarView, String url, String name);
}
