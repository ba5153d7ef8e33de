/*
 * Holds the day and date text views of one row; they are looked up once when the row is created so
 * that binding can reuse them.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;

public class EventLocationDateHolder extends RecyclerView.ViewHolder {
    TextView dayPickerView;
    TextView datePickerView;

    public EventLocationDateHolder(View itemView) {
        super(itemView);
        dayPickerView = itemView.findViewById(R.id.day_picker);
        datePickerView = itemView.findViewById(R.id.date_picker);
    }
}
