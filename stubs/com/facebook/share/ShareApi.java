// Stand-in for the Facebook SDK's ShareApi: the Facebook sign-in and Graph service can't be had here.
// share() posts nothing: it reports success for content with a URL (keeping the URL for tests) and onError otherwise.
package com.facebook.share;

import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {
    private static volatile Uri lastSharedUrl;

    private final ShareLinkContent content;

    public ShareApi(ShareLinkContent content) {
        this.content = content;
    }

    /** Calls back on the calling thread. */
    public void share(FacebookCallback<Sharer.Result> callback) {
        Uri url = content == null ? null : content.getContentUrl();
        if (url == null) {
            callback.onError(new FacebookException("Nothing to share: the content has no URL"));
            return;
        }
        lastSharedUrl = url;
        callback.onSuccess(new Sharer.Result());
    }

    /** Test hook: the URL of the last content shared, or null. */
    public static Uri getLastSharedUrl() {
        return lastSharedUrl;
    }
}
