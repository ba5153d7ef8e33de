/*
 * Parses one sponsor from JSON and checks how it serves as an artist-list entry and as a feed ad.
 * The JSON mixes role cases and includes an image with no uri and one with no role.
 */
package com.evlemex.festyvent.model.event;

import static com.evlemex.festyvent.tools.net.ConnectionManager.GSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evlemex.festyvent.model.social.SocialItem;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SponsorsTest {
    private final Sponsors sponsor = GSON.fromJson("{id: 7, name: 'Brew Co', images: ["
            + "{role: 'BACKGROUND_IMAGE'}, {uri: 'untitled'}, {role: 'Artist_Cell', uri: 'cell'},"
            + "{role: 'media_image', uri: 'm1'}, {role: 'SPONSOR_ADSMALL', uri: 'small'},"
            + "{role: 'MEDIA_IMAGE', uri: 'm2'}, {role: 'sponsor_admedium', uri: 'medium'}],"
            + "urls: [{name: 'WebSite', link: 'https://brew.example.com'}, {name: 'shop', link: 'https://shop.example.com'}]}",
            Sponsors.class);

    @Test
    public void asArtistListEntry() {
        // The BACKGROUND_IMAGE entry has no uri; the test expects the Artist_Cell image to be used
        // as the background.
        assertEquals("cell", sponsor.getBackground());
        assertEquals("m1", sponsor.getMediaImages(0).get(0).getUri());
        assertEquals("m2", sponsor.getMediaImages(0).get(1).getUri());
        // Exactly two media images are expected, matched in either case and kept in order.
        assertEquals(2, sponsor.getMediaImages(0).size());
        // The lookup name "SHOP" matches the url named "shop", so the name match ignores case.
        assertEquals("https://shop.example.com", sponsor.getUrl(0, "SHOP").getLink());
        assertNull(sponsor.getUrl("tickets"));
    }

    @Test
    public void asFeedAd() {
        assertEquals(SocialItem.ViewTypes.AD, sponsor.getType());
        Set<String> ads = new HashSet<>();
        // Sixty calls are expected to return both ad images, small and medium, and nothing else.
        for (int i = 0; i < 60; i++) {
            ads.add(sponsor.getAds().getUri());
        }
        assertEquals(Set.of("small", "medium"), ads);
        assertEquals("https://brew.example.com", sponsor.getUrl());
        // A sponsor with an empty url list has no website url.
        assertNull(GSON.fromJson("{urls: []}", Sponsors.class).getUrl());
    }
}
