/*
 * Checks that the ImageFrameFragment pager adapter takes its pages from the sticky CurrentFrame.
 * With none posted it has no pages. With two frames, each page's ImageView loads that frame's
 * image.
 */
package com.evlemex.festyvent.view.camera;

import static com.evlemex.festyvent.tools.net.ConnectionManager.GSON;
import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.evlemex.festyvent.AppTestCase;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.FrameV2;
import com.evlemex.festyvent.tools.bus.CurrentFrame;
import com.evlemex.festyvent.view.root.RootViewActivity;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageFrameFragmentTest extends AppTestCase {

    @Test
    public void pagesShowTheStickyFramesImages() throws Exception {
        RootViewActivity activity = Robolectric.buildActivity(RootViewActivity.class).setup().get();
        // No CurrentFrame is sticky yet, so the count is 0.
        assertEquals(0, new ImageFrameFragment(activity.getFragmentManager(), activity, 1f).getCount());

        ArrayList<FrameV2> frames = GSON.fromJson("[{image: 'https://frames.example.com/a.png'}, {image: 'https://frames.example.com/b.png'}]",
                new TypeToken<ArrayList<FrameV2>>() { }.getType());
        // Posted sticky before the adapter is created, so the adapter finds the frames as it is
        // built.
        EventBus.getDefault().postSticky(new CurrentFrame(frames));
        ViewPager pager = new ViewPager(activity);
        // The pager needs a view id to host fragment pages.
        pager.setId(R.id.pager);
        activity.setContentView(pager);
        pager.setAdapter(new ImageFrameFragment(activity.getFragmentManager(), activity, 1f));
        // The pager adds its pages on later looper passes, hence the wait for both children.
        waitFor(() -> pager.getChildCount() == 2);

        assertEquals(2, pager.getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        // The regex strips the loader's trailing size suffix, e.g. "a.png_320x480" becomes
        // "a.png".
        for (int i = 0; i < 2; i++) {
            // the loader names a load by its URL and target size
            shown.add(ImageLoader.getInstance().getLoadingUriForView((ImageView) pager.getChildAt(i)).replaceAll("_\\d+x\\d+$", ""));
        }
        assertEquals(List.of("https://frames.example.com/a.png", "https://frames.example.com/b.png"), shown);
    }
}
