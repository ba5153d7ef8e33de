/*
 * Looks up the image, name and overlay views once, when the cell view is created, so that binding
 * can set them without searching the layout again.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;

/**
 * Holds one artist cell of the performers grid.
 */
public class performersGridViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView textView;
    View overlay;

    public performersGridViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.performer_image);
        textView = itemView.findViewById(R.id.performer_name);
        overlay = itemView.findViewById(R.id.performer_overlay);
    }
}
