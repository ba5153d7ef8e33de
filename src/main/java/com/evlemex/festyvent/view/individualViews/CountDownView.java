/*
 * A text view that shows the time left until a parsed timestamp. startCountDown parses the moment
 * and runs the first tick at once. Each tick then reschedules itself on the main looper a second
 * later until nothing is left. stopCountDown cancels the next pending tick; startCountDown calls
 * it first, so only one chain runs.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts down, once a second, to a moment given as "yyyy-MM-dd'T'HH:mm:ssXXX", as days, hours,
 * minutes and seconds; zero once it has passed.
 */
public class CountDownView extends AppCompatTextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Date target;
    /**
     * Example: 90061 seconds left gives 90061/86400 = 1 day, 90061/3600 % 24 = 1 hour, 1 minute
     * and 1 second, so "1d 01:01:01".
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Clamping at zero makes a past moment show "0d 00:00:00" instead of negative numbers.
            long left = Math.max(0, target.getTime() - System.currentTimeMillis()) / 1000;
            setText(String.format(Locale.US, "%dd %02d:%02d:%02d", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60));
            // Once zero is shown no further tick is posted, so the chain ends by itself.
            if (left > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateColor(String colour) {
        setTextColor(Color.parseColor(colour));
    }

    public void startCountDown(String referenceTimestamp) {
        // Cancels any earlier chain first, so restarting does not leave two ticks updating the
        // text.
        stopCountDown();
        try {
            target = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(referenceTimestamp);
            tick.run();
        } catch (ParseException e) {
            // An unparseable timestamp leaves the view blank, with no tick scheduled.
            setText("");
        }
    }

    public void stopCountDown() {
        handler.removeCallbacks(tick);
    }
}
