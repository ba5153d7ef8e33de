/*
 * Robolectric tests that seed CommunityStore with activities, open EventViewActivity, switch its
 * pager to the fourth page and check the rows of the community feed shown there. openFeed must run
 * first in each test, since row and text read the pager and feed fields it sets. row forces a full
 * measure and layout before looking up a view holder, so rows exist even though nothing is drawn.
 * The tests then drive the feed through EventBus posts, clicks and the GetSocialUi details view,
 * and closeScreen tears the activity down after every test.
 */
package com.evlemex.festyvent.view.event;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlemex.festyvent.AppTestCase;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.GetSocialRefreshFeed;
import com.evlemex.festyvent.tools.bus.GetSocialUserLogout;
import com.evlemex.festyvent.view.user.EditUserActivity;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.communities.CommunityStore;
import im.getsocial.sdk.communities.User;
import im.getsocial.sdk.ui.GetSocialUi;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SocialTabTest extends AppTestCase {
    /**
     * Whole seconds, because post subtracts an age in seconds: an age of 7200 gives a post two
     * hours old, shown as "2h".
     */
    private final long now = System.currentTimeMillis() / 1000;
    /**
     * JUnit builds a new instance for each test, so this member is added again for every test.
     */
    private final User mara = CommunityStore.addMember("Mara", null, null);
    private ActivityController<EventViewActivity> screen;
    private ViewPager pager;
    private RecyclerView feed;

    /**
     * Posts only to the "main" topic; the first test shows that an activity in "other" is left out
     * of the feed.
     */
    private void post(User author, String text, long age) {
        CommunityStore.addActivity("main", author, text, now - age, null, null, null);
    }

    /**
     * Starts the event screen on its Community tab.
     */
    private void openFeed() throws InterruptedException {
        screen = Robolectric.buildActivity(EventViewActivity.class).setup();
        pager = screen.get().findViewById(R.id.pager);
        // The adapter arrives after setup, and selecting page 3 needs it in place.
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(3);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; the
        // fourth fragment's root view is the feed RecyclerView.
        feed = (RecyclerView) screen.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView();
    }

    /**
     * Takes the screen off the bus and delivers what it was posted before the looper is reset.
     */
    @After
    public void closeScreen() {
        // Assumes openFeed ran, because screen is only set there.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays every row out and answers one.
     */
    private View row(int position) {
        // A 20000 px tall pager makes room for every row in these short feeds;
        // findViewHolderForAdapterPosition gives null for a row that was not laid out.
        pager.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        pager.layout(0, 0, 1000, 20000);
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTopicWithAdsAndReloads() throws Exception {
        // Five posts aged 90000 s (25 hours, shown as "1d") plus the two-hour post make six
        // activities in "main". With one ad row this gives 7 items, the ad being the WebView at
        // position 5.
        for (int i = 0; i < 5; i++) {
            post(mara, "Old", 90000);
        }
        CommunityStore.addActivity("other", mara, "Elsewhere", now, null, null, null);
        CommunityStore.addActivity("main", mara, "<b>Gates</b> open", now - 7200, "https://images.example.com/gates.jpg", "Lineup", null);
        openFeed();

        assertEquals(7, feed.getAdapter().getItemCount());
        assertEquals("https://ads.example.com/feed", shadowOf((WebView) row(5)).getLastLoadedUrl());
        assertEquals("Mara", text(0, R.id.userName));
        // The bold tags are stripped from the shown content.
        assertEquals("Gates open", text(0, R.id.content));
        assertEquals("2h", text(0, R.id.createAt));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.mainImage).getVisibility());
        assertEquals("Lineup", text(0, R.id.button));
        assertEquals("1d", text(1, R.id.createAt));

        // The refresh event reloads the feed, so the age-0 post becomes row 0.
        post(mara, "New", 0);
        EventBus.getDefault().post(new GetSocialRefreshFeed());
        assertEquals("New", text(0, R.id.content));
        post(mara, "Newer", 0);
        // Logout also reloads: 8 activities plus the ad row give 9 items.
        EventBus.getDefault().post(new GetSocialUserLogout());
        assertEquals(9, feed.getAdapter().getItemCount());
    }

    @Test
    public void rowsOpenTheEditorToggleLikesAndBlockAuthors() throws Exception {
        // Signing in gives a current user, so row 0 is that user's own age-0 post and row 1 is
        // Mara's 60-second-old post.
        signIn();
        post(mara, "Hi", 60);
        post(GetSocial.getCurrentUser(), "Mine", 0);
        openFeed();

        // Tapping another author's avatar starts nothing, while tapping one's own avatar opens the
        // user editor.
        row(1).findViewById(R.id.avatarView).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        row(0).findViewById(R.id.avatarView).performClick();
        assertEquals(EditUserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The icon and its label both toggle the like: the first click gives 1, the second gives
        // 0.
        row(1).findViewById(R.id.likeButton).performClick();
        assertEquals("1 Likes", text(1, R.id.likeButtonText));
        row(1).findViewById(R.id.likeButtonText).performClick();
        assertEquals("0 Likes", text(1, R.id.likeButtonText));

        row(1).findViewById(R.id.dots).performClick();
        // The dots menu blocks the author; the wait ends once the sticky ServerUser lists Mara's
        // id.
        waitFor(() -> EventBus.getDefault().getStickyEvent(ServerUser.class).getBlockedGetSocialUsers().contains(mara.getId()));
    }

    @Test
    public void detailsViewUpdatesTheRowAndOpensTabs() throws Exception {
        post(mara, "Hi", 60);
        openFeed();

        // Tapping the content opens the details view; a like and a comment made there show up in
        // the row's counts.
        row(0).findViewById(R.id.content).performClick();
        var details = GetSocialUi.getShownView();
        details.like();
        details.comment("Great");
        assertEquals("1 Likes", text(0, R.id.likeButtonText));
        assertEquals("1 Comments", text(0, R.id.commentsTextView));

        // An open_tab action naming "Live" switches the pager to page 1 and closes the details
        // view.
        details.tapAction(Action.create("open_tab", Map.of("tab_name", "Live")));
        assertEquals(1, pager.getCurrentItem());
        assertNull(GetSocialUi.getShownView());
    }
}
