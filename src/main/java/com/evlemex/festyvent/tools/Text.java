/*
 * AppCompat text view that only forwards the inflation constructor, so it is meant to be created
 * from XML layouts.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Text extends AppCompatTextView {

    public Text(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
