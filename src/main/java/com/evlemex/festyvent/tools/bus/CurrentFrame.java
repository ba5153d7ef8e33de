/*
 * Wraps a list of frames; ImageFragment reads it as a sticky EventBus event to pick each page's
 * image.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.FrameV2;
import java.util.ArrayList;

public class CurrentFrame {
    private ArrayList<FrameV2> frames;

    public CurrentFrame(ArrayList<FrameV2> frames) {
        this.frames = frames;
    }

    public ArrayList<FrameV2> getFrames() {
        return frames;
    }
}
