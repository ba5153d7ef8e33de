// Stand-in for the avatarview library's Picasso loader: the library (and its Picasso artifact) isn't served here.
// Hands the URL and name to AvatarView, which loads the image itself.
package agency.tango.android.avatarview.loader;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

public class PicassoLoader implements IImageLoader {
    @Override
    public void loadImage(AvatarView avatarView, String url, String name) {
        avatarView.show(url, name);
    }
}
