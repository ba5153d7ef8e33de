/*
 * Loads the build's event on a background thread and posts it to the bus as a sticky event. The
 * activity picks it up on the main thread once it registers in onStart. The first event that
 * arrives builds the pager and then the menu. Each tab's type decides which fragment is shown. The
 * index into tabs is shared by pager pages, menu item ids and tab-name lookups.
 */
package com.evlemex.festyvent.view.event;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.TabOverride;
import com.evlemex.festyvent.tools.bus.ChangeEventTabName;
import com.evlemex.festyvent.tools.net.NetException;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The event's screen: loads the event from the server and shows its tabs in a pager. The menu
 * lists the tabs.
 */
public class EventViewActivity extends AppCompatActivity {
    private ViewPager pager;
    /**
     * Empty until the event arrives, so the menu and any tab-name lookup have nothing to work on
     * before then.
     */
    private ArrayList<TabOverride> tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_view);
        pager = findViewById(R.id.pager);
        String eventId = StaticDataBuildInfo.getInstance(this).getEventId();
        // The server call blocks, so it runs off the main thread. The sticky post lets the event
        // reach the activity even though registration happens later, in onStart.
        new Thread(() -> {
            try {
                EventBus.getDefault().postSticky(FestyventApplication.getConnectionManager().callServer("/event/" + eventId, "GET", null, false, SingleEvent.class, null));
            } catch (NetException e) {
                Log.e("EventViewActivity", "Event " + eventId + " not loaded: " + e.getMessage());
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The tabs are built from the first event that arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SingleEvent event) {
        // A sticky event is delivered again on each register, that is on every onStart, so the
        // pager is built only once.
        if (pager.getAdapter() != null) {
            return;
        }
        setTitle(event.getName());
        tabs = event.getTabs();
        // The tab fragments are android.app.Fragment, so this uses the legacy adapter with the
        // framework fragment manager.
        pager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createTab(tabs.get(position));
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getLabel();
            }
        });
        // Rebuilds the options menu so that onCreateOptionsMenu now sees the loaded tabs.
        invalidateOptionsMenu();
    }

    private Fragment createTab(TabOverride tab) {
        // Any tab type not listed here gets an empty Fragment rather than an error.
        switch (tab.getTabType()) {
            case "landing":
                EventLandingPage landingPage = new EventLandingPage();
                landingPage.setUpImage(tab.getHeaderImage());
                landingPage.setButtonUrl(tab.getWebURL());
                return landingPage;
            case "live":
                EventLiveTimelineFragment timeline = new EventLiveTimelineFragment();
                timeline.setTab(tab);
                return timeline;
            case "performers":
                EventPerformersFragment performers = new EventPerformersFragment();
                performers.setTab(tab);
                return performers;
            case "social":
                EventSocialFragment social = new EventSocialFragment();
                social.setTab(tab);
                return social;
            default:
                return new Fragment();
        }
    }

    /**
     * Enter on the landing page moves on to the next tab. The menu is opened on the action bar's
     * own toolbar, since AppCompat's action bar leaves openOptionsMenu unanswered.
     */
    public void goToTabFromLanding(boolean openMenu) {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        if (openMenu) {
            ((Toolbar) findViewById(R.id.action_bar)).showOverflowMenu();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeEventTabName changeEventTabName) {
        for (int i = 0; i < tabs.size(); i++) {
            // The loop does not stop at a match, so if two tabs share a label the last one is
            // selected.
            if (tabs.get(i).getLabel().equals(changeEventTabName.getTabName())) {
                pager.setCurrentItem(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < tabs.size(); i++) {
            // The item id is the tab's index, which onOptionsItemSelected passes straight to the
            // pager.
            menu.add(Menu.NONE, i, i, tabs.get(i).getLabel());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        pager.setCurrentItem(item.getItemId());
        return true;
    }
}
