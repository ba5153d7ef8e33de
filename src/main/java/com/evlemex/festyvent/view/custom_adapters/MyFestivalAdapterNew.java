/*
 * Binding reads the sticky SingleEvent for its time zone, formats each lineup's official start as
 * HH:mm, and asks isUserLineup whether the lineup matches one in userLineups. A tap posts an
 * AttendableEvent with the new state, edits userLineups in place and redraws the row, so the
 * shared list and the marks stay in step. setTab redraws every row because the tab decides whether
 * marks can be tapped.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.TabOverride;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.AttendableEvent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * The lineups of one day, each with its start time; the user's own lineups are marked. When the
 * tab has a favourites button, tapping the mark toggles attending the lineup.
 */
public class MyFestivalAdapterNew extends RecyclerView.Adapter<MyFestivalAdapterNew.LineupHolder> {
    private final List<Lineup> lineups;
    /**
     * This is the list object the caller passed in; taps add to it and remove from it directly, so
     * the caller sees the changes.
     */
    private final List<Lineup> userLineups;
    private final ServerUser user;
    private final Context context;
    private TabOverride tab;
    private int day;

    /**
     * The live timeline passes false and null for the two arguments that this adapter does not use.
     */
    public MyFestivalAdapterNew(List<Lineup> lineups, List<Lineup> userLineups, ServerUser user, Context context, boolean editable, Object header, int day) {
        this.lineups = lineups;
        this.userLineups = userLineups;
        this.user = user;
        this.context = context;
        this.day = day;
    }

    public void setTab(TabOverride tab) {
        this.tab = tab;
        notifyDataSetChanged();
    }

    public void setDay(int day) {
        this.day = day;
    }

    private boolean isUserLineup(Lineup lineup) {
        // Matches through Lineup.isEqual rather than equals or identity. Each bind scans the whole
        // list, and an empty list leaves every lineup unmarked.
        for (Lineup own : userLineups) {
            if (own.isEqual(lineup)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public LineupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineupHolder(LayoutInflater.from(context).inflate(R.layout.lineup_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LineupHolder holder, int position) {
        Lineup lineup = lineups.get(position);
        // Read on every bind so that the current sticky event's zone is used; with no event or no
        // tz, the formatter keeps the device's default zone.
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        // A new formatter is made per row: a start at 18:30 UTC in an event whose zone is
        // Europe/Amsterdam in summer shows as 20:30.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        if (event != null && event.getTz() != null) {
            time.setTimeZone(TimeZone.getTimeZone(event.getTz()));
        }
        holder.name.setText(lineup.getName());
        // A missing start shows an empty time instead of throwing.
        holder.time.setText(lineup.getOfficialStart() != null ? time.format(lineup.getOfficialStart()) : "");
        boolean attending = isUserLineup(lineup);
        holder.attending.setImageResource(attending ? R.drawable.like_icon_blue_np : R.drawable.like_icon_grey_np);
        // Tapping is allowed only when a tab is set, that tab has a favourites button and a user
        // is present.
        boolean toggles = tab != null && tab.isFavouritesButton() && user != null;
        // A marked lineup always shows its icon; an unmarked one shows the grey icon only when
        // tapping is allowed, so with no user the grey mark is hidden.
        holder.attending.setVisibility(attending || toggles ? View.VISIBLE : View.GONE);
        // The listener is set to null when tapping is off, because a recycled holder would
        // otherwise keep the listener of an earlier row.
        holder.attending.setOnClickListener(toggles ? v -> {
            // Posts the opposite of the state captured at bind time; the row is rebound right
            // after, so that captured value is fresh before the next tap.
            EventBus.getDefault().post(new AttendableEvent(lineup, event, !attending));
            if (attending) {
                // removeIf drops every entry that isEqual matches, duplicates included.
                userLineups.removeIf(lineup::isEqual);
            } else {
                userLineups.add(lineup);
            }
            // Rebinds this row so that the icon and the captured attending state follow the
            // change.
            notifyItemChanged(position);
        } : null);
    }

    @Override
    public int getItemCount() {
        return lineups.size();
    }

    /**
     * Caches the time, name and mark views of a lineup row, found once per created holder.
     */
    static class LineupHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView name;
        ImageView attending;

        LineupHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.lineup_time);
            name = itemView.findViewById(R.id.lineup_name);
            attending = itemView.findViewById(R.id.lineup_attending);
        }
    }
}
