/*
 * Binds a list of dates to cards that show a weekday label and a month-day label, formatted in the
 * given time zone when one is supplied. Resource flags decide which labels show, and the app
 * configuration can override them. The card matching currentDate is highlighted with the theme
 * colours. Tapping a card posts an IncreaseDay event carrying its position, and setCurrentDate
 * moves the highlight by rebinding every card.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.AppConfigurations;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.IncreaseDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class EventLocationDateAdapter extends RecyclerView.Adapter<EventLocationDateHolder> {

    /**
     * Both formatters use the device's default time zone unless the five-argument constructor
     * replaces it.
     */
    SimpleDateFormat dayFormatter = new SimpleDateFormat("EEE");
    SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd");
    Context context;
	Theme theme;
	String tz;
	private ArrayList<Date> objects;
    private Date currentDate;
    public EventLocationDateAdapter(Context context, final ArrayList<Date> objects, final Date currentDate, Theme theme) {
        this.context = context;
		this.objects = objects;
		this.currentDate = currentDate;
		this.theme = theme;
    }

    public EventLocationDateAdapter(Context context, final ArrayList<Date> objects, final Date currentDate, Theme theme, String tz) {
		this.context = context;
		this.objects = objects;
		this.currentDate = currentDate;
		this.theme = theme;
		//Date format
		this.tz = tz;
		TimeZone tzObject = TimeZone.getTimeZone(tz);
		dayFormatter.setTimeZone(tzObject);
		dateFormatter.setTimeZone(tzObject);
	}

	@Override
	public EventLocationDateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_location_date_item, parent, false);

		// Setting the with and height for the card manually
		int width = (int) (70 * context.getResources().getDisplayMetrics().density);
		int height = (int) (50 * context.getResources().getDisplayMetrics().density);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,height);
		v.setLayoutParams(params);

		return new EventLocationDateHolder(v);
	}


	@Override
	public void onBindViewHolder(final EventLocationDateHolder holder, final int position) {
		Date pickerDate = objects.get(position);
		holder.dayPickerView.setText(dayFormatter.format(pickerDate));
		holder.datePickerView.setText(dateFormatter.format(pickerDate));

		if(theme != null){
			holder.dayPickerView.setTextColor(Color.parseColor(theme.getTextColour()));
			holder.datePickerView.setTextColor(Color.parseColor(theme.getTextColour()));
		}


		boolean dayVisible = context.getResources().getBoolean(R.bool.lineupDayEnabled);
		boolean dateVisible = context.getResources().getBoolean(R.bool.lineupDateEnabled);

		// Configuration values, when present, take precedence over the resource defaults; a null
		// field keeps the resource value.
		AppConfigurations conf = Utils.getConf();
		if (conf != null) {
			if (conf.lineupDayEnabled != null) {
				dayVisible = conf.lineupDayEnabled;
			}
			if (conf.lineupDateEnabled != null) {
				dateVisible = conf.lineupDateEnabled;
			}

		}

		if (!dayVisible) {
			holder.dayPickerView.setVisibility(View.GONE);
		}
		if (!dateVisible) {
			holder.datePickerView.setVisibility(View.GONE);
		}

		// When only the weekday is shown, it is upper-cased and, on API 21 and later where
		// setLetterSpacing exists, spaced out by 0.1 em.
		if (dayVisible && !dateVisible) {
			holder.dayPickerView.setAllCaps(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.dayPickerView.setLetterSpacing(0.1f);
			}
		}

		// Highlights only an exact millisecond match with currentDate, and never when the list
		// holds a single date. If the primary and secondary colours are equal, the day label gets
		// a black background with primary-coloured text. Otherwise the primary colour fills the
		// whole card when both labels show, or only the label that is visible.
		if (pickerDate.equals(currentDate) && objects.size() > 1) {
			if(theme != null) {
				if(theme.getPrimaryColour().equals(theme.getSecondaryColour())){
					holder.dayPickerView.setBackgroundColor(Color.BLACK);
					holder.dayPickerView.setTextColor(Color.parseColor(theme.getPrimaryColour()));
				}else if (dateVisible && dayVisible){
				holder.itemView.setBackgroundColor(Color.parseColor(theme.getPrimaryColour()));
				} else if(dateVisible) {
					holder.datePickerView.setBackgroundColor(Color.parseColor(theme.getPrimaryColour()));
				} else if(dayVisible) {
					holder.dayPickerView.setBackgroundColor(Color.parseColor(theme.getPrimaryColour()));
				}
			} else {
				holder.itemView.setBackgroundColor(Color.BLACK);
			}
		} else {
			// Clears all three backgrounds because a recycled holder may still carry the highlight
			// from a previous date.
			holder.itemView.setBackgroundColor(Color.TRANSPARENT);
			holder.dayPickerView.setBackgroundColor(Color.TRANSPARENT);
			holder.datePickerView.setBackgroundColor(Color.TRANSPARENT);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the position captured when this card was bound, not one re-read at click
				// time.
				EventBus.getDefault().post(new IncreaseDay(position));
			}
		});
	}

	public void setCurrentDate(Date currentDate){
		this.currentDate = currentDate;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return objects == null ? 0 :objects.size();
	}

}
