/*
 * Contract for feed entries: name, text, handle, date, image and URL, plus a type that tells ads
 * apart from posts.
 */
package com.evlemex.festyvent.model.social;

import java.util.Date;

/**
 * An entry of a social feed.
 */
public interface SocialItem {

    enum ViewTypes {
        AD,
        POST
    }

    String getName();
    String getText();
    String getHandle();
    Date getDate();
    String getImage();
    ViewTypes getType();
    String getUrl();
}
