// Stand-in for the GetSocial SDK (not served): an image attached to an activity.
package im.getsocial.sdk.communities;

public final class MediaAttachment {
    private final String imageUrl;

    MediaAttachment(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
