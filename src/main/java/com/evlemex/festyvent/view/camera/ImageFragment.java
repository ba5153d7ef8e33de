/*
 * newInstance creates each page and stores its position in the arguments. onCreateView looks that
 * position up in the frame list of the sticky CurrentFrame and loads that frame's image into a
 * plain ImageView, which becomes the page's whole view.
 */
package com.evlemex.festyvent.view.camera;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlemex.festyvent.tools.bus.CurrentFrame;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;

import org.greenrobot.eventbus.EventBus;

/**
 * One page of the frame pager: the image of the sticky CurrentFrame's frame at its position.
 */
public class ImageFragment extends Fragment {

    public static Fragment newInstance(int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // Keeping the position in the arguments bundle lets it survive when the system recreates
        // the fragment.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        // A CurrentFrame must already be posted sticky and hold a frame at this position;
        // otherwise the next line throws.
        CurrentFrame currentFrame = EventBus.getDefault().getStickyEvent(CurrentFrame.class);
        CustomImageWrapper.displayImage(currentFrame.getFrames().get(getArguments().getInt("position")).getImage(), imageView);
        return imageView;
    }
}
