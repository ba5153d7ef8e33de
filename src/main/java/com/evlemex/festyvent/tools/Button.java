/*
 * AppCompat button that passes context and attributes through. It has only the constructor that
 * XML inflation calls, so code cannot build it from a context alone.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class Button extends AppCompatButton {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
