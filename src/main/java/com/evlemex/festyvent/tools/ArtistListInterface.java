package com.evlemex.festyvent.tools;

import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.URL;

import java.util.ArrayList;

/**
 * An entry of an artist list; an entry may hold several artists, picked by order.
 */
public interface ArtistListInterface {
    long getStableId();
    String getName();
    String getId(int order);
    String getName(int order);
    String getBio(int order);
    String getIcon();
    String getBackground();
    ArrayList<URL> getUrls(int order);
    ArrayList<Images> getMediaImages(int order);
    URL getUrl(int order, String urlType);
    String searchForSoundCloud(int order);
    String getTwitterUrl(int order);
    String getFbUrl(int order);
    String getInstagramHandle(int order);
    int getSize();
}
