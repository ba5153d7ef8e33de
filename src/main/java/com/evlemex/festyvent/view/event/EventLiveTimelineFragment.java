/*
 * Shows a live timeline for one event tab: a horizontal date bar with arrows picks a day, and a
 * vertical list shows that day's lineups overlapping a window from now (or the event's start, if
 * later) reaching the tab's time-forward days ahead. Data arrives as EventBus sticky events once
 * onStart registers the fragment. The SingleEvent handler calls updateWithEventData, which builds
 * the day list and date bar adapter, then goes through loadConfigData, fullLineups and
 * initializeMyFestivalListView to build the list adapter. current_day is the selection shared by
 * the arrows, IncreaseDay events, reloads and ad requests.
 */
package com.evlemex.festyvent.view.event;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.TabOverride;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.Button;
import com.evlemex.festyvent.tools.bus.IncreaseDay;
import com.evlemex.festyvent.tools.bus.NativeAdHide;
import com.evlemex.festyvent.tools.bus.NativeAdRequest;
import com.evlemex.festyvent.tools.bus.UserHasPaidLineupTimes;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.view.custom_adapters.EventLocationDateAdapter;
import com.evlemex.festyvent.view.custom_adapters.MyFestivalAdapterNew;
import com.evlemex.festyvent.view.layoutManager.BottomOffsetDecoration;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventLiveTimelineFragment extends Fragment {

    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private Context context;
    FragmentActivity mActivity;
    private String primaryColour, secondaryColour, textColour;

    private LinearLayout dateWrapper;
    private ImageView topImage;
    /**
     * Days that have lineups for this tab, filled by updateWithEventData; current_day indexes into
     * it.
     */
    private ArrayList<Date> days;
    SingleEvent event;
    /**
     * Set only in setUserVisibleHint; setCurrentDate checks it before posting an ad request.
     */
    Boolean isFragmentVisible;

    private Button create_postcard;

    private RecyclerView recyclerView;
    private RecyclerView datePicker;
    EventLocationDateAdapter datepickerAdapter;
    GridLayoutManager datepickerLayout;
    private ImageView leftArrow, rightArrow;
    private LinearLayoutManager mLayoutManager;

    private Bundle firebaseBundle;
    private MyFestivalAdapterNew adapter;

    private ServerUser myUser;

    private Button no_favourites;
    private FirebaseAnalytics mFirebaseAnalytics;

    private View rootView;

    private TabOverride tab;

    public void setTab(TabOverride tab) {
        this.tab = tab;
    }

    /**
     * True when the tab became visible before any SingleEvent arrived, so the first event load
     * asks for native ads.
     */
    Boolean shownBeforeEvent;

    private final String KEY_RECYCLER_STATE = "recycler_state";

    /**
     * Static, so one saved scroll position is shared by every instance of this fragment and
     * outlives any single view.
     */
    private static Bundle mBundleRecyclerViewState;

    /**
     * Selected day index. A value of 0 is read as unset by updateWithEventData, which then
     * replaces it with getCurrentDay.
     */
    int current_day = 0;

    public EventLiveTimelineFragment() {
        // Picks up a ServerUser already posted as sticky; this stays null when no user has been
        // posted yet.
        myUser = EventBus.getDefault().getStickyEvent(ServerUser.class);
    }

    /**
     * With no user, an empty list is passed as the user's lineups, and the full list still comes
     * from fullLineups for the selected day.
     */
    private void loadConfigData(Boolean updateNativeAd) {
        if (myUser != null) {
            List<Lineup> currentUserLineups = myUser.getAttendingLineups(event, true);
            initializeMyFestivalListView(fullLineups(), currentUserLineups, updateNativeAd);
        } else {
            initializeMyFestivalListView(fullLineups(), new ArrayList<>(), updateNativeAd);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {

                    // Reloads the screen once storage permission is granted; this reads event and
                    // tab, so both must already be set.
                    updateWithEventData(false);
                }
                //else the user has said no.
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_event_livetimeline, container, false);

        recyclerView = rootView.findViewById(R.id.live_timeline_recycler);
        mLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        topImage = rootView.findViewById(R.id.date_bar_layer_image);
        // Looks up an optional drawable by name; getIdentifier returns 0 when it is absent, and
        // the image then keeps its layout default.
        int resID = getResources().getIdentifier("date_bar_layer", "drawable", rootView.getContext().getPackageName());
        if (resID != 0) {
            topImage.setImageDrawable(getResources().getDrawable(resID));
        }

        DividerItemDecoration itemDecoration = new DividerItemDecoration(rootView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(rootView.getResources().getDrawable(R.drawable.empty_divider_20dp));
        recyclerView.addItemDecoration(itemDecoration);

        // Converts 40dp to pixels, for example 80 px at a density of 2.0, which is added as space
        // after the last list item.
        int bottomOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        BottomOffsetDecoration bottomOffsetDecoration = new BottomOffsetDecoration(bottomOffset);
        recyclerView.addItemDecoration(bottomOffsetDecoration);

        dateWrapper = rootView.findViewById(R.id.date_wrapper);

        datePicker = rootView.findViewById(R.id.fragment_event_location_datepicker_recyclerview);
        // A one-row horizontal grid, so the date bar scrolls sideways; context is the one stored
        // in onAttach.
        datepickerLayout = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);

        datePicker.setLayoutManager(datepickerLayout);

        leftArrow = rootView.findViewById(R.id.leftDateArrow);
        rightArrow = rootView.findViewById(R.id.rightDateArrow);

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving left updates the ad request, rebuilds the list for the new day and
                // highlights it in the date bar. The bar scrolls only when the new day lies left
                // of the first fully visible cell.
                if (current_day > 0) {
                    --current_day;
                    setCurrentDate(true);
                    loadConfigData(false);
                    if (datePicker != null && datePicker.getAdapter() != null) {
                        ((EventLocationDateAdapter) datePicker.getAdapter()).setCurrentDate(days.get(current_day));
                    }
                    int index = datepickerLayout.findFirstCompletelyVisibleItemPosition();
                    if (current_day < index) {
                        datepickerLayout.smoothScrollToPosition(datePicker, null, current_day);
                    }
                }
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror of the left arrow; the bar scrolls only when the new day lies past
                // the last fully visible cell.
                if(current_day < days.size() - 1) {
                    ++current_day;
                    setCurrentDate(true);
                    loadConfigData(false);
                    if (datePicker != null && datePicker.getAdapter() != null) {
                        ((EventLocationDateAdapter) datePicker.getAdapter()).setCurrentDate(days.get(current_day));
                    }
                    int index = datepickerLayout.findLastCompletelyVisibleItemPosition();
                    if(current_day > index) {
                        datepickerLayout.smoothScrollToPosition(datePicker, null, current_day);
                    }
                }
            }
        });

        datePicker.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Arrow visibility follows which date cells are fully visible, so it is refreshed
                // whenever the bar's scroll state changes.
                setUpDateBarArrows(datepickerLayout);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here stops sticky and live events while stopped; onStart registers again
        // and sticky events are delivered anew.
        EventBus.getDefault().unregister(this);
        FlurryAgent.onEndSession(mActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the sticky SingleEvent, ServerUser and other events at once, so
        // views from onCreateView and the tab from setTab must already exist.
        EventBus.getDefault().register(this);
        FlurryAgent.onStartSession(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            // Restores the list scroll position saved in onPause; it is applied to whatever
            // adapter is current.
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mBundleRecyclerViewState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
    }

    private void updateWithEventData(Boolean updateNativeAds) {
        // The tab label filters which days are listed; tab must have been set through setTab
        // before this runs.
        this.days = event.getUniqueLineupDays(this.context, false, tab.getLabel());

        if(current_day == 0) {
            current_day = getCurrentDay();
        }

        // Builds a new date bar adapter on each call, highlighting the selected day in the event's
        // time zone.
        datepickerAdapter = new EventLocationDateAdapter(this.context, days, days.get(current_day), event.getTheme(), event.getTz());
        datePicker.setAdapter(datepickerAdapter);

        this.loadConfigData(updateNativeAds);

        // If the theme or a colour is missing, the secondary colour falls back to a fixed value
        // while textColour keeps its earlier value.
        try { secondaryColour = event.getTheme().getSecondaryColour(); textColour = event.getTheme().getTextColour(); }
        catch (Exception e) {  secondaryColour = "#8c0032"; }
        int secondaryColor = Color.parseColor(secondaryColour);
        dateWrapper.setBackgroundColor(secondaryColor);
        setCurrentDate(true);
    }

    // Index of the first day whose end (midnight plus the theme's hours past midnight) is still ahead
    private int getCurrentDay() {
        Theme theme = event.getTheme();
        // The end of the last day: its midnight in the event's time zone, plus the theme's hours
        // past midnight, plus one day. Once now is past this, every day has ended and the loop
        // returns 0.
        Calendar last = Calendar.getInstance();
        last.setTime(days.get(days.size() - 1));
        // The time zone is set before the fields are cleared, so midnight is taken in the event's
        // zone rather than the device's.
        last.setTimeZone(TimeZone.getTimeZone(event.getTz()));
        last.set(Calendar.HOUR_OF_DAY, 0);
        last.set(Calendar.MINUTE, 0);
        last.set(Calendar.SECOND, 0);
        last.set(Calendar.MILLISECOND, 0);

        if(theme != null)
            last.add(Calendar.HOUR_OF_DAY, theme.getHoursPastMidnight());

        last.add(Calendar.DATE, 1);

        int pos = 0;
        for(int i = 0; i<days.size(); i++) {
            // Example: with 4 hours past midnight, Friday's window ends Saturday 04:00, so at
            // Saturday 02:00 Friday is still picked.
            Calendar current = Calendar.getInstance();
            current.setTime(days.get(i));
            current.setTimeZone(TimeZone.getTimeZone(event.getTz()));
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 0);
            current.set(Calendar.SECOND, 0);
            current.set(Calendar.MILLISECOND, 0);
            if(theme != null)
                current.add(Calendar.HOUR_OF_DAY, theme.getHoursPastMidnight());

            current.add(Calendar.DATE, 1);

            if(current.after(Calendar.getInstance()) || Calendar.getInstance().after(last)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    private void setCurrentDate(boolean updateNativeAds) {
        Drawable leftDrawable = context.getResources().getDrawable(R.drawable.ic_chevron_left);
        Drawable rightDrawable = context.getResources().getDrawable(R.drawable.ic_chevron_right);
        try {
            // parseColor throws on a null or malformed textColour; the catch then leaves the
            // chevrons untinted.
            leftDrawable.setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
            rightDrawable.setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
            leftArrow.setImageDrawable(leftDrawable);
            rightArrow.setImageDrawable(rightDrawable);
        }
        catch (Exception e) {}

        if(tab.getAdvertisingUrl() != null && tab.getAdvertisingUrl().length() > 0 && isFragmentVisible) {
            // Each "~" gets the day index appended, for example "ad~" on day 2 becomes "ad~2".
            String advertUrl = tab.getAdvertisingUrl().replace("~", "~" + current_day);
            EventBus.getDefault().post(new NativeAdRequest(advertUrl));
        }
    }

    private void setUpDateBarArrows(GridLayoutManager layoutManager) {
        // Left arrow shows once the first fully visible cell is past index 0. Right arrow shows
        // only with more than three days and the last day not fully visible. Example: five days
        // with cells 0 to 2 visible shows only the right arrow.
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

        if(layoutManager.findFirstCompletelyVisibleItemPosition() > 0)
            leftArrow.setVisibility(View.VISIBLE);
        else
            leftArrow.setVisibility(View.INVISIBLE);

        if(lastVisible > 0 && days != null && days.size() > 3 && lastVisible != (days.size() - 1)) {
            rightArrow.setVisibility(View.VISIBLE);
        }
        else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(IncreaseDay evt) {
        // A position of -1 means advance by one day. Any other value is an absolute index. Either
        // way an index equal to the number of days wraps to 0. Before the event data has arrived
        // the index is only kept, and the event's arrival shows that day.
        if (evt.getSetPosition() == -1) {
            ++current_day;
        } else {
            current_day = evt.getSetPosition();
        }
        // Without days the new index is kept; the SingleEvent handler later loads with it.
        if (days == null)
            return;
        if(current_day == days.size())
            current_day = 0;
        setCurrentDate(true);
        if (datePicker.getAdapter() != null) {
            ((EventLocationDateAdapter) datePicker.getAdapter()).setCurrentDate(days.get(current_day));
        }

        // current_day is not 0 here unless it wrapped, so the reload keeps the chosen day and
        // rebuilds both adapters.
        updateWithEventData(false);

        // updateWithEventData has just built a new adapter with current_day, so this sets the same
        // day again.
        if (adapter != null)
            adapter.setDay(current_day);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SingleEvent event) {
        this.event = event;

        // Passes true only when the tab was already visible before the event arrived.
        if(shownBeforeEvent)
        {
            updateWithEventData(true);
        }
        else
        {
            updateWithEventData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(ServerUser user) { myUser = user; }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(UserLogout user) {
        myUser = null;
        // Rebuilds the list without a user, so loadConfigData passes an empty list for the user's
        // lineups.
        updateWithEventData(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity)activity;
        this.context = activity;

        // If visibility was reported before attach, setUserVisibleHint left its analytics bundle
        // pending; it is logged here once and cleared.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if(firebaseBundle != null) {
                mFirebaseAnalytics.logEvent("LIVE_NOW_NEXT", firebaseBundle);
                firebaseBundle = null;
            }
        }
    }

    private void initializeMyFestivalListView(List<Lineup> userLineups, List<Lineup> currentUserLineups, Boolean updateNativeAds) {
        // Sorts by official start; any pair where either start is missing compares as equal.
        Collections.sort(userLineups, new Comparator<Lineup>() {
            @Override
            public int compare(Lineup o1, Lineup o2) {
                if (o1.getOfficialStart() == null || o2.getOfficialStart() == null)
                    return 0;

                return o1.getOfficialStart().compareTo(o2.getOfficialStart());
            }
        });

        // A new adapter is built on every reload, given the current user and selected day.
        adapter = new MyFestivalAdapterNew(userLineups, currentUserLineups, myUser, rootView.getContext(), false, null, current_day);
        adapter.setTab(tab);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isFragmentVisible = isVisibleToUser;


        if(!isVisibleToUser)
        {
            // Hiding the tab also hides any native ad shown for it.
            EventBus.getDefault().post(new NativeAdHide());
        }

        if (isVisibleToUser && event == null) {
            shownBeforeEvent = true;
        }
        else
        {
            shownBeforeEvent = false;
        }
        if (isVisibleToUser) {
            if(event != null) {
                updateWithEventData(true);
            }

            // The analytics event is logged now if analytics is ready; otherwise the bundle waits
            // for onAttach.
            firebaseBundle = new Bundle();
            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Viewing the Live Timeline screen");
            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Live Timeline for event: ");
            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "LINEUP");
            if(mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("LIVE_NOW_NEXT", firebaseBundle);
                firebaseBundle = null;
            }
            FlurryAgent.logEvent("Viewing the LiveTimeline screen");
        }
    }

    private List<Lineup> fullLineups() {
        // A missing tab or a negative time-forward value gives an empty list.
        if(tab == null || tab.getTimeForward() <= -1) {
            return new ArrayList<>();
        }

        List<Lineup> lineupsNextHours = new ArrayList<>();

        // The window starts now, or at the event's official start if that is still ahead.
        Date startDateTime = Calendar.getInstance().getTime();
        if(startDateTime.before(event.getOfficialStart()))
            startDateTime = event.getOfficialStart();

        // The window length is time-forward days; for example 1 gives a 24-hour window.
        Date endDateTime = new Date(startDateTime.getTime() + tab.getTimeForward() * 24 * 60 * 60 * 1000);

        UserHasPaidLineupTimes userHasPaid = EventBus.getDefault().getStickyEvent(UserHasPaidLineupTimes.class);
        for(Areas area : event.getAreas()) {
            // Without a sticky UserHasPaidLineupTimes, areas that hide performance times, directly
            // or with "payments" in their description, are left out.
            if (userHasPaid == null && (area.getHideTimesForPerformances() || (area.getAreaDescription() != null && area.getAreaDescription().getHideTimesForPerformances() != null && area.getAreaDescription().getHideTimesForPerformances().equals("payments"))))
                continue;

            // Only lineups of the selected day are checked.
            List<Lineup> areaLineups = area.getLineupsPerDay(days.get(current_day), TimeZone.getTimeZone(event.getTz()), context);
            for (int i = 0; i < areaLineups.size(); ++i) {
                Lineup item = areaLineups.get(i);

                Date endTime = null;
                if(item.getOfficialStart() != null)
                    endTime = new Date(item.getOfficialStart().getTime() + ((long)item.getLength() * 60 * 1000));

                // Keeps items that overlap the window. For example, a set starting 20:00 lasting
                // 90 minutes ends 21:30, so at 21:00 it is kept. Items with no official start are
                // skipped.
                if(endTime != null && endTime.after(startDateTime) && item.getOfficialStart().before(endDateTime))
                        lineupsNextHours.add(item);
            }
        }

        return lineupsNextHours;
    }

}
