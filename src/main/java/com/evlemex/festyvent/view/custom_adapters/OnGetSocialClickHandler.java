package com.evlemex.festyvent.view.custom_adapters;

import im.getsocial.sdk.communities.GetSocialActivity;

/**
 * What the community feed does when a post is tapped.
 */
public interface OnGetSocialClickHandler {
    void onAvatarClick();
    void onDots(GetSocialActivity activity);
    void onLikeToggle(GetSocialActivity activity);
    void onActivityUpdate(GetSocialActivity activity);
}
