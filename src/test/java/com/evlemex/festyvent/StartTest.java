/*
 * Launches the event screen, waits for the event to load and prints its title, tab labels and
 * landing-page buttons. It then checks the title and tab labels against what the API server
 * returns.
 */
package com.evlemex.festyvent;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evlemex.festyvent.view.event.EventViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its launcher does and prints what the first screen shows; the README's start
 * command runs this.
 */
public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsTheServedEventWithItsTabs() throws Exception {
        // setup() runs create, start and resume, so the activity registers on the bus and starts
        // its server call.
        ActivityController<EventViewActivity> screen = Robolectric.buildActivity(EventViewActivity.class).setup();
        EventViewActivity activity = screen.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The event arrives through a background thread and the main looper, so the test waits for
        // it instead of checking at once.
        waitFor(() -> pager.getAdapter() != null);

        PagerAdapter tabs = pager.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) {
            labels.add(tabs.getPageTitle(i).toString());
        }
        // The landing page is the first tab, so its buttons are already attached and can be found
        // through the activity.
        Button enter = activity.findViewById(R.id.landing_button);
        Button tickets = activity.findViewById(R.id.landing_book_tickets);
        System.out.println("Event: " + activity.getTitle());
        System.out.println("Tabs: " + String.join(" | ", labels));
        // The tickets button's text is printed only when that button is visible.
        System.out.println("Landing page buttons: " + enter.getText() + (tickets.getVisibility() == View.VISIBLE ? ", " + tickets.getText() : ""));

        assertEquals("Riverside Sounds 2035", activity.getTitle().toString());
        assertEquals(List.of("Home", "Live", "Artists", "Community"), labels);
        // Its screens leave the bus, which outlives the test.
        screen.pause().stop().destroy();
    }
}
