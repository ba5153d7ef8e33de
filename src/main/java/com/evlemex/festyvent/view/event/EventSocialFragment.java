/*
 * Shows the community's "main" topic as a list and handles the list's clicks. onCreateView builds
 * the adapter and makes the first load. Each later load, on a refresh or logout event from the
 * bus, passes the fetched page to that same adapter. Like toggles and single-post refreshes go
 * back to the server and hand each changed activity to the adapter one at a time. Blocking is only
 * requested here, by posting the author's id on the bus.
 */
package com.evlemex.festyvent.view.event;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.TabOverride;
import com.evlemex.festyvent.tools.bus.GetSocialBlockUserRequest;
import com.evlemex.festyvent.tools.bus.GetSocialRefreshFeed;
import com.evlemex.festyvent.tools.bus.GetSocialUserLogout;
import com.evlemex.festyvent.view.custom_adapters.GetSocialFeedAdapter;
import com.evlemex.festyvent.view.custom_adapters.OnGetSocialClickHandler;
import com.evlemex.festyvent.view.user.EditUserActivity;

import im.getsocial.sdk.Communities;
import im.getsocial.sdk.common.PagingQuery;
import im.getsocial.sdk.communities.ActivitiesQuery;
import im.getsocial.sdk.communities.GetSocialActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The social tab: the community's main topic, newest first.
 */
public class EventSocialFragment extends Fragment implements OnGetSocialClickHandler {
    private static final String TAG = "EventSocialFragment";
    /**
     * Must be set before onCreateView runs, because the adapter is built with whatever value it
     * holds then.
     */
    private TabOverride tab;
    private GetSocialFeedAdapter adapter;

    public void setTab(TabOverride tab) {
        this.tab = tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_social is the RecyclerView itself, so it is both the list and the
        // returned view.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_social, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created before loadFeed, whose success callback writes into this adapter.
        adapter = new GetSocialFeedAdapter(getActivity(), tab, this);
        recyclerView.setAdapter(adapter);
        loadFeed();
        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so refresh and logout events posted while the fragment is
        // stopped never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void loadFeed() {
        // Fetches the first page only; later pages are not requested anywhere here.
        Communities.getActivities(new PagingQuery<>(ActivitiesQuery.activitiesInTopic("main")),
                result -> adapter.updateActivities(result.getEntries(), true),
                error -> Log.e(TAG, "Feed not loaded: " + error.getMessage()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetSocialRefreshFeed refreshFeed) {
        loadFeed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetSocialUserLogout userLogout) {
        loadFeed();
    }

    @Override
    public void onAvatarClick() {
        startActivity(new Intent(getActivity(), EditUserActivity.class));
    }

    /**
     * Blocks the post's author.
     */
    @Override
    public void onDots(GetSocialActivity activity) {
        // Blocking itself happens in whatever subscribes to this request; the fragment only
        // supplies the author's id.
        EventBus.getDefault().post(new GetSocialBlockUserRequest(activity.getAuthor().getId()));
    }

    @Override
    public void onLikeToggle(GetSocialActivity activity) {
        // Whether the post is liked is read from its own reaction list, so a post held by the
        // adapter decides which call is made. Either answer goes to adapter.updateActivity.
        if (activity.getMyReactions().contains("like")) {
            Communities.removeReaction("like", activity.getId(), adapter::updateActivity, error -> Log.e(TAG, error.getMessage()));
        } else {
            Communities.setReaction("like", activity.getId(), adapter::updateActivity, error -> Log.e(TAG, error.getMessage()));
        }
    }

    @Override
    public void onActivityUpdate(GetSocialActivity activity) {
        // Refetches the first page and hands the adapter only the entry whose id matches. If the
        // post is no longer on that page, nothing is updated.
        Communities.getActivities(new PagingQuery<>(ActivitiesQuery.activitiesInTopic("main")), result -> {
            for (GetSocialActivity fresh : result.getEntries()) {
                if (fresh.getId().equals(activity.getId())) {
                    adapter.updateActivity(fresh);
                }
            }
        }, error -> Log.e(TAG, error.getMessage()));
    }
}
