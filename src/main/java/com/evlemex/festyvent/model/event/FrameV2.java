package com.evlemex.festyvent.model.event;

/**
 * A frame laid over a postcard picture.
 */
public class FrameV2 {
    private String image;

    public String getImage() {
        return image;
    }
}
