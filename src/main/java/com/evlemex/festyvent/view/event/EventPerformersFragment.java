/*
 * setTab must be called before the view is created, because onCreateView reads the tab and its
 * tag. The adapter gets the sticky SingleEvent, the container height and the tab. A two-column
 * GridLayoutManager gives ad rows both columns, and every change of the search text is passed to
 * the adapter to refilter the grid by name.
 */
package com.evlemex.festyvent.view.event;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.TabOverride;
import com.evlemex.festyvent.view.custom_adapters.PerformersListAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * The performers tab: a two-column grid of the tab's artists, ads across both columns, and a
 * search field that narrows it by name.
 */
public class EventPerformersFragment extends Fragment {
    private TabOverride tab;

    public void setTab(TabOverride tab) {
        this.tab = tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_performers, container, false);
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        // A null container passes a height of 0; the height is read at creation time, so it can
        // also be 0 when the container has not been laid out yet.
        PerformersListAdapter adapter = new PerformersListAdapter(getActivity(), event, container != null ? container.getHeight() : 0, tab.getTag(), tab);
        GridLayoutManager grid = new GridLayoutManager(getActivity(), 2);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 0 is AD in PerformersGridCell.ViewTypes, so an ad spans both columns and an
                // artist takes one. For artist, ad, artist, the first artist sits alone, the ad
                // fills the next row, and the last artist starts a third.
                return adapter.getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.performers_recycler);
        recyclerView.setLayoutManager(grid);
        recyclerView.setAdapter(adapter);
        ((EditText) rootView.findViewById(R.id.performers_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, clearing included, with the full current text; an empty
                // string is passed on as it is.
                adapter.refreshArtistsWithName(s.toString());
            }
        });
        return rootView;
    }
}
