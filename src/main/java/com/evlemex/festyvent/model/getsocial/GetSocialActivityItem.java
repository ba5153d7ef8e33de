/*
 * Wraps one GetSocial activity so it can be listed as an ACTIVITY entry in the feed alongside ad
 * entries. It has no ad URL, so getAdUrl returns null.
 */
package com.evlemex.festyvent.model.getsocial;

import im.getsocial.sdk.communities.GetSocialActivity;

public class GetSocialActivityItem implements GetSocialItem {

    private GetSocialActivity activity;

    public GetSocialActivityItem(GetSocialActivity activity) {
        this.activity = activity;
    }

    @Override
    public GetSocialActivity getActivity() {
        return activity;
    }

    @Override
    public String getAdUrl() {
        return null;
    }

    @Override
    public ViewTypes getType() {
        return ViewTypes.ACTIVITY;
    }
}
