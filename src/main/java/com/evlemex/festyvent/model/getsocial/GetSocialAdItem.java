/*
 * Represents a feed entry that shows an ad from a URL. It reports type AD and returns null for its
 * activity.
 */
package com.evlemex.festyvent.model.getsocial;

import im.getsocial.sdk.communities.GetSocialActivity;

public class GetSocialAdItem implements GetSocialItem {

    String adUrl;

    public GetSocialAdItem(String adUrl) {
        this.adUrl = adUrl;
    }

    @Override
    public ViewTypes getType() {
        return ViewTypes.AD;
    }

    @Override
    public GetSocialActivity getActivity() {
        return null;
    }

    @Override
    public String getAdUrl() {
        return adUrl;
    }
}
