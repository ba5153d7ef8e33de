/*
 * Holds one sponsor's data (id, name, description, links and role-tagged images) and presents it
 * both as an artist-list entry and as a social feed item of the ad type. Every role-based image
 * choice goes through getImage(String), which searches the images list, and getUrl(String)
 * searches urls the same way. Both lists start as null, so they must be set before those lookups
 * or the methods that use them run. The per-order artist-list methods ignore their order argument
 * and answer from the single sponsor.
 */
package com.evlemex.festyvent.model.event;

import com.evlemex.festyvent.model.social.SocialItem;
import com.evlemex.festyvent.tools.ArtistListInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Sponsors implements ArtistListInterface, SocialItem {
    private String description;
    private long id;
    private String idString;
    private String name;
    private String showInTab;
    private int order;
    private boolean locked;
    private ArrayList<URL> urls;
    private ArrayList<Images> images;


    @Override
    public long getStableId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public ArrayList<URL> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<URL> urls) {
        this.urls = urls;
    }

    public ArrayList<Images> getImages() {
        return images;
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the first image whose role matches case-insensitively, so "sponsor_adsmall" matches
     * role "SPONSOR_ADSMALL". Entries with a null role are skipped, and it returns null when
     * nothing matches. The role argument itself must be non-null.
     */
    public Images getImage(String role) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getRole() != null) {
                if (images.get(i).getRole().toUpperCase().equals(role.toUpperCase()))
                    return images.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first link whose name matches case-insensitively, or null when there is none.
     * Unlike getImage, each link's name is read without a null check.
     */
    public URL getUrl(String name) {
        for (int i = 0; i < urls.size(); i++) {
            if (urls.get(i).getName().toUpperCase().equals(name.toUpperCase())) {
                return urls.get(i);
            }
        }
        return null;
    }
    public String searchForSoundcloud() {
        return null;
    }


    @Override
    public String getId(int order) {
        return id + "";
    }

    @Override
    public String getName(int order) {
        return name;
    }

    @Override
    public String getBio(int order) {
        return description;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getBackground() {
        String artistCard = getImage("BACKGROUND_IMAGE").getUri();
        if(artistCard == null)
        {
            artistCard = getImage("ARTIST_CELL").getUri();
        }
        return artistCard;
    }

    @Override
    public ArrayList<URL> getUrls(int order) {
        return urls;
    }

    @Override
    public ArrayList<Images> getMediaImages(int order) {
        ArrayList<Images> mediaImages = new ArrayList<>();
        for(int i = 0; i< images.size(); i++)
        {
            if(images.get(i).getRole() != null && images.get(i).getRole().toUpperCase().equals("MEDIA_IMAGE"))
                mediaImages.add(images.get(i));
        }

        return mediaImages;
    }

    @Override
    public URL getUrl(int order, String urlType) {
        return getUrl(urlType);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String searchForSoundCloud(int order) {
        return searchForSoundcloud();
    }

    @Override
    public String getHandle() {
        return null;
    }

    @Override
    public String getTwitterUrl(int order) {
        return null;
    }

    @Override
    public String getFbUrl(int order) {
        return null;
    }

    @Override
    public String getInstagramHandle(int order) {
        return null;
    }

    @Override
    public Date getDate() {
        return null;
    }

    @Override
    public String getImage() {
        return getImage("SPONSOR_ADSMALL").getUri();
    }

    /**
     * Collects whichever of the small, full and medium ad images exist, shuffles them and returns
     * the first, which picks one of them at random. For example, with only small and medium
     * present, each is returned about half the time. If none of the three roles is present, get(0)
     * on the empty list throws IndexOutOfBoundsException.
     */
    public Images getAds()
    {
        List<Images> randomAds = new ArrayList<>();

        if(getImage("SPONSOR_ADSMALL")!=null)
            randomAds.add(getImage("SPONSOR_ADSMALL"));
        
        if(getImage("SPONSOR_ADFULL")!=null)
            randomAds.add(getImage("SPONSOR_ADFULL"));

        if(getImage("SPONSOR_ADMEDIUM")!=null)
            randomAds.add(getImage("SPONSOR_ADMEDIUM"));

        Collections.shuffle(randomAds);

        return randomAds.get(0);
    }

    @Override
    public SocialItem.ViewTypes getType() {
        return SocialItem.ViewTypes.AD;
    }

    @Override
    public String getUrl() {
        if(urls != null && urls.size() > 0)
            return urls.get(0).getLink();
        else return null;
    }

    public String getShowInTab() {
        return showInTab;
    }

    public void setShowInTab(String showInTab) {
        this.showInTab = showInTab;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int getSize() {
        return 1;
    }
}
