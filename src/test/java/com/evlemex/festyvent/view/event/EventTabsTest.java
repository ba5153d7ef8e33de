/*
 * Opens EventViewActivity under Robolectric on the event that ApiServer serves, and checks its
 * landing, live timeline and performers tabs. The edit subscriber takes SingleEvent at priority 1,
 * so a test can change the served event before the screen's own subscribers see it. Each test sets
 * edit before calling start, which builds the activity, waits for the pager's adapter and moves to
 * a tab. rows lays a RecyclerView out at a fixed size and turns each child into a string, so lists
 * are compared as plain text, with ads as "ad".
 */
package com.evlemex.festyvent.view.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlemex.festyvent.AppTestCase;
import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.AppConfigurations;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.tools.Button;
import com.evlemex.festyvent.tools.bus.AddEventToCalender;
import com.evlemex.festyvent.tools.bus.IncreaseDay;
import com.evlemex.festyvent.tools.bus.NativeAdRequest;
import com.evlemex.festyvent.tools.bus.UserHasPaidLineupTimes;
import com.evlemex.festyvent.tools.net.ConnectionManager;
import com.evlemex.festyvent.view.individualViews.CountDownView;
import com.evlemex.festyvent.view.webview.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The event screen's landing, live and performers tabs, on the event that the API stand-in serves.
 */
public class EventTabsTest extends AppTestCase {
    /**
     * Lets the edit lambdas throw the checked exceptions of reflection.
     */
    interface Edit {
        void apply(SingleEvent event) throws Exception;
    }

    /**
     * The default leaves the served event unchanged.
     */
    private Edit edit = event -> { };
    private EventViewActivity activity;
    private ViewPager pager;

    /**
     * Changes the served event as it arrives, before the screen sees it.
     */
    @Subscribe(priority = 1)
    public void edit(SingleEvent event) throws Exception {
        // Priority 1 ranks above the default of 0, so the edit reaches the event before other
        // SingleEvent subscribers.
        edit.apply(event);
    }

    private void start(int tab) throws Exception {
        activity = Robolectric.buildActivity(EventViewActivity.class).setup().get();
        pager = activity.findViewById(R.id.pager);
        // The adapter is set only once the event has arrived, which happens asynchronously.
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(tab);
        // Runs the pending main-looper work so the tab change and what it posts take effect.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private Intent started(Class<?> screen) {
        // Takes the next started activity off the queue and checks its target class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Lays the whole list out: each row as the texts of the views given, an ad as "ad".
     */
    private static List<String> rows(RecyclerView list, int... ids) {
        // A 320 by 5000 pixel layout is tall enough for every row to be laid out, not just those
        // on a phone screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            String row = "";
            for (int id : ids) {
                TextView text = child.findViewById(id);
                // A row that lacks one of the ids simply contributes nothing for it.
                row += text == null ? "" : " " + text.getText();
            }
            rows.add(child instanceof WebView ? "ad" : row.trim());
        }
        return rows;
    }

    private List<String> lineups() {
        return rows(view(R.id.live_timeline_recycler), R.id.lineup_time, R.id.lineup_name);
    }

    private int mark(int row) {
        RecyclerView list = view(R.id.live_timeline_recycler);
        // The attend icon's state is read from the drawable resource it was created from.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.lineup_attending)).getDrawable()).getCreatedFromResId();
    }

    private static void assertTint(int colour, View button) {
        // The button background is a LayerDrawable whose first layer is tinted with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP), ((LayerDrawable) button.getBackground()).getDrawable(0).getColorFilter());
    }

    private static String tick(TextView countDown) {
        // Clearing first means the result is only what the countdown writes in one second, so an
        // empty string means it has stopped.
        countDown.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return countDown.getText().toString();
    }

    @Test
    public void landingPageShowsTheEventAndEntersTheNextTabWithTheMenu() throws Exception {
        start(0);
        Button enter = view(R.id.landing_button);
        Button tickets = view(R.id.landing_book_tickets);
        CountDownView countDown = view(R.id.count_down_view);
        // Loader URIs end in a size suffix, so only the prefix is compared.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) view(R.id.landing_image)).startsWith("https://images.example.com/riverside/landing.jpg_"));
        for (Button button : new Button[] {enter, tickets}) {
            assertEquals(0.2f, button.getLetterSpacing(), 0);
            assertEquals(0xFFFFFFFF, button.getCurrentTextColor());
            assertTint(0xFF3F51B5, button);
        }
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(0xFFFFEB3B, countDown.getCurrentTextColor());
        // Text such as "3d 04:05:06" splits into days, hours, minutes and seconds:
        // ((3*24+4)*60+5)*60+6 = 273906 seconds. That total must match the time left to the event
        // start within 3 seconds.
        String[] left = tick(countDown).split("[d :]+");
        long seconds = ((Long.parseLong(left[0]) * 24 + Long.parseLong(left[1])) * 60 + Long.parseLong(left[2])) * 60 + Long.parseLong(left[3]);
        assertEquals(Instant.parse("2035-07-12T11:00:00Z").getEpochSecond() - Instant.now().getEpochSecond(), seconds, 3.0);

        click(tickets);
        assertEquals("https://tickets.example.com/riverside", started(WebViewActivity.class).getStringExtra("url"));
        click(enter);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(((Toolbar) view(R.id.action_bar)).isOverflowMenuShowing());
        // Entering the next tab shows the action bar, opens the overflow menu and stops the
        // countdown.
        assertEquals("", tick(countDown));
    }

    @Test
    public void liveTimelineListsTheLineupsOfThePickedDay() throws Exception {
        signIn();
        start(1);
        RecyclerView dates = view(R.id.fragment_event_location_datepicker_recyclerview);
        assertEquals(List.of("Thu Jul 12", "Fri Jul 13", "Sat Jul 14"), rows(dates, R.id.day_picker, R.id.date_picker));
        // The first day is highlighted with the primary colour.
        assertEquals(0xFF3F51B5, ((ColorDrawable) dates.getChildAt(0).getBackground()).getColor());
        // The ad URL names the picked day by its index after "~".
        assertEquals("https://ads.example.com/live?day=~0", lastPosted(NativeAdRequest.class).getAdvertUrl());
        assertEquals(List.of("18:00 Mara Vale", "20:00 The Lanterns"), lineups());

        click(((RecyclerView) view(R.id.live_timeline_recycler)).getChildAt(0).findViewById(R.id.lineup_attending));
        awaitPosted(AddEventToCalender.class);
        // A drawable on the right arrow means there is a next day.
        assertNotNull(((ImageView) view(R.id.rightDateArrow)).getDrawable());
        click(view(R.id.rightDateArrow));
        assertEquals(List.of("19:00 North Quay"), lineups());
        assertEquals("https://ads.example.com/live?day=~1", lastPosted(NativeAdRequest.class).getAdvertUrl());

        // Paid lineup times make the hidden area's lineup, Tidal Choir, appear once the day is
        // rebuilt. Then mark(0) shows the blue icon for the attended lineup and mark(1) the grey
        // one.
        EventBus.getDefault().postSticky(new UserHasPaidLineupTimes());
        click(dates.getChildAt(0));
        assertEquals(List.of("18:00 Mara Vale", "19:00 Tidal Choir", "20:00 The Lanterns"), lineups());
        assertEquals(R.drawable.like_icon_blue_np, mark(0));
        assertEquals(R.drawable.like_icon_grey_np, mark(1));
    }

    @Test
    public void performersGridShowsTheTagsArtistsWithAdsAndOpensThem() throws Exception {
        start(2);
        RecyclerView grid = view(R.id.performers_recycler);
        // The ad follows four artists, two rows of two, and spans both columns.
        assertEquals(List.of("The Lanterns", "Mara Vale", "North Quay", "Dust Orchard", "ad", "Lumen", "Tidal Choir"), rows(grid, R.id.performer_name));
        WebView ad = (WebView) grid.getChildAt(4);
        assertEquals(2, ((GridLayoutManager.LayoutParams) ad.getLayoutParams()).getSpanSize());
        assertEquals("https://ads.example.com/grid", shadowOf(ad).getLastLoadedUrl());
        // The proxy answers every method with the offer URI, which suffices while only getUrl is
        // consulted.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://ads.example.com/offer"));
        // Returning true means the app handles the link itself, by opening WebViewActivity with
        // it.
        assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link));
        assertEquals("https://ads.example.com/offer", started(WebViewActivity.class).getStringExtra("url"));

        ((EditText) view(R.id.performers_search)).setText("ma");
        // "ma" matches Mara Vale whatever the case, and the filtered list drops the ad.
        assertEquals(List.of("Mara Vale"), rows(grid, R.id.performer_name));
        click(grid.getChildAt(0).findViewById(R.id.performer_image));
        Intent performer = started(PerformanceViewActivity.class);
        assertEquals(102, performer.getLongExtra("performer_id", 0));
        assertEquals("https://ads.example.com/artist", performer.getStringExtra("ad_url"));
    }

    @Test
    public void liveTimelineKeepsWhatRunsInsideTheTabsWindow() throws Exception {
        // A one-day window from an officialStart of 18:00. That field is declared on Events and
        // set by reflection.
        edit = event -> {
            event.getTabs().get(1).setTimeForward(1);
            Field start = Events.class.getDeclaredField("officialStart");
            start.setAccessible(true);
            start.set(event, Date.from(Instant.parse("2035-07-12T18:00:00Z")));
        };
        start(1);
        // Mara Vale ends as the window opens, North Quay starts as it closes a day later.
        assertEquals(List.of("20:00 The Lanterns"), lineups());
        click(view(R.id.rightDateArrow));
        // The next day holds nothing that runs inside the window.
        assertEquals(List.of(), lineups());
    }

    @Test
    public void liveTimelineMovesOnFromTheLastDayToTheFirst() throws Exception {
        start(1);
        // Together the two moves must land back on the first day, as the ad URL and the lineups
        // show.
        EventBus.getDefault().post(new IncreaseDay(2));
        EventBus.getDefault().post(new IncreaseDay(-1));
        idle();
        assertEquals("https://ads.example.com/live?day=~0", lastPosted(NativeAdRequest.class).getAdvertUrl());
        assertEquals(List.of("18:00 Mara Vale", "20:00 The Lanterns"), lineups());
    }

    @Test
    public void liveTimelineKeepsADayPickedBeforeTheEventArrives() throws Exception {
        SingleEvent event = FestyventApplication.getConnectionManager().callServer("/event/1", "GET", null, false, SingleEvent.class, null);
        // A fragment is built by hand so that the day can be picked before the event is posted.
        EventLiveTimelineFragment timeline = new EventLiveTimelineFragment();
        timeline.setTab(event.getTabs().get(1));
        timeline.setUserVisibleHint(false);
        EventBus.getDefault().postSticky(new IncreaseDay(1));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(timeline, "live").commitNow();
        EventBus.getDefault().postSticky(event);
        idle();
        // No subscriber exception means the early IncreaseDay did not break the fragment, and it
        // shows the second day.
        assertNull(lastPosted(SubscriberExceptionEvent.class));
        assertEquals(List.of("19:00 North Quay"), rows(timeline.getView().findViewById(R.id.live_timeline_recycler), R.id.lineup_time, R.id.lineup_name));
    }

    @Test
    public void liveTimelineKeepsTheNightWithItsDayAndSkipsDaysOfHiddenAreas() throws Exception {
        edit = event -> {
            // hoursPastMidnight 3 keeps the 01:30 Night set on the previous day's list. The only
            // day of the hidden area is dropped from the picker, leaving two days.
            SingleEvent own = ConnectionManager.GSON.fromJson("{tz: 'Europe/Berlin', theme: {primaryColour: '#3F51B5', secondaryColour: '#8C0032', textColour: '#FFFFFF', hoursPastMidnight: 3}, areas: ["
                    + "{name: 'Main Stage', lineups: [{uid: 1, name: 'Early', officialStart: '2035-07-13T15:30:00+02:00', length: 60},"
                    + " {uid: 2, name: 'Night', officialStart: '2035-07-14T01:30:00+02:00', length: 60},"
                    + " {uid: 3, name: 'Noon', officialStart: '2035-07-14T12:00:00+02:00', length: 60}]},"
                    + "{name: 'Late Tent', areaDescription: {hideTimesForPerformances: 'payments'}, lineups: [{uid: 4, name: 'Hidden', officialStart: '2035-07-15T12:00:00+02:00', length: 60}]}]}", SingleEvent.class);
            // Copies the parsed fields into the served event by reflection.
            for (String name : new String[] {"tz", "theme", "areas"}) {
                Field field = SingleEvent.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(event, field.get(own));
            }
        };
        start(1);
        assertEquals(List.of("Fri Jul 13", "Sat Jul 14"), rows(view(R.id.fragment_event_location_datepicker_recyclerview), R.id.day_picker, R.id.date_picker));
        assertEquals(List.of("15:30 Early", "01:30 Night"), lineups());
        click(view(R.id.rightDateArrow));
        assertEquals(List.of("12:00 Noon"), lineups());
    }

    @Test
    public void performersGridPutsAnAdBeforeEveryRowsTimesTwoArtistsWhenTheTabHasAds() throws Exception {
        // With gridRowsBeforeAd at 1, an ad follows every row of two artists.
        edit = event -> event.getConfigurations().gridRowsBeforeAd = 1;
        start(2);
        RecyclerView grid = view(R.id.performers_recycler);
        assertEquals(List.of("The Lanterns", "Mara Vale", "ad", "North Quay", "Dust Orchard", "ad", "Lumen", "Tidal Choir"), rows(grid, R.id.performer_name));
        // Clearing the tab's advertising URL on the sticky event, then searching again, rebuilds
        // the grid with no ads.
        EventBus.getDefault().getStickyEvent(SingleEvent.class).getTabs().get(2).setAdvertisingUrl(null);
        ((EditText) view(R.id.performers_search)).setText("a");
        // "a" matches five of the six artists; only Lumen lacks it.
        assertEquals(List.of("The Lanterns", "Mara Vale", "North Quay", "Dust Orchard", "Tidal Choir"), rows(grid, R.id.performer_name));
    }

    @Test
    public void performersGridWithoutAConfigurationPutsAnAdEveryFiveRows() throws Exception {
        edit = event -> {
            Field conf = SingleEvent.class.getDeclaredField("configurations");
            conf.setAccessible(true);
            conf.set(event, null);
        };
        start(2);
        // With no configurations, the default of five rows means ten artists before an ad, so six
        // artists get none.
        assertEquals(List.of("The Lanterns", "Mara Vale", "North Quay", "Dust Orchard", "Lumen", "Tidal Choir"), rows(view(R.id.performers_recycler), R.id.performer_name));
    }

    @Test
    public void unsetConfigurationLeavesTheResourceDefaultsAndASetOneOverridesThem() throws Exception {
        edit = event -> {
            AppConfigurations conf = event.getConfigurations();
            conf.landingButtonBackgroundColour = null;
            conf.landingCountDownEnabled = conf.menuFromLanding = null;
            conf.performanceNewViewEnabled = true;
            event.getTabs().get(0).setWebURL(null);
        };
        start(0);
        View enter = view(R.id.landing_button);
        // A null colour leaves the resource tint, and a null webURL hides the tickets button.
        assertTint(0xFFE91E63, enter);
        assertEquals(View.GONE, view(R.id.count_down_view).getVisibility());
        assertEquals(View.GONE, view(R.id.landing_book_tickets).getVisibility());
        click(enter);
        // A null menuFromLanding leaves the overflow menu closed.
        assertFalse(((Toolbar) view(R.id.action_bar)).isOverflowMenuShowing());

        pager.setCurrentItem(2);
        idle();
        RecyclerView grid = view(R.id.performers_recycler);
        // Called only to lay out the grid before the first cell is clicked.
        rows(grid);
        click(grid.getChildAt(0).findViewById(R.id.performer_image));
        // performanceNewViewEnabled opens PerformanceNewViewActivity, here with the first artist's
        // id, 101.
        assertEquals(101, started(PerformanceNewViewActivity.class).getLongExtra("performer_id", 0));
    }
}
