/*
 * Feeds a view pager with one ImageFragment per frame. The frame list is taken once, at
 * construction, from the sticky CurrentFrame event on the default EventBus. Every page shares the
 * same width fraction, and the indicator gets no icon and an empty title for each page.
 */
package com.evlemex.festyvent.view.camera;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

import com.evlemex.festyvent.model.event.FrameV2;
import com.evlemex.festyvent.tools.bus.CurrentFrame;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ImageFrameFragment extends FragmentPagerAdapter implements IconPagerAdapter {

    private float pageWidth;
    private Context context;
    private ArrayList<FrameV2> frames = null;

    public ImageFrameFragment(FragmentManager fm, Context context, float pageWidth) {
        super(fm);
        this.context = context;
        this.pageWidth = pageWidth;

        // Reads the sticky event without removing it; if none has been posted, frames stays null
        // and the pager shows zero pages.
        CurrentFrame currentFrame = EventBus.getDefault().getStickyEvent(CurrentFrame.class);

        if (currentFrame != null) {
            frames = currentFrame.getFrames();
        }

    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return frames != null ? frames.size() : 0;
    }

    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
