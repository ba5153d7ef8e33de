/*
 * Static helpers for the views: reading the loaded event's configuration and the paid state from
 * sticky bus events, rendering HTML with in-app links, and loading, scaling and caching bitmaps.
 * It keeps no state of its own. The configuration and paid-state answers depend on what is sticky
 * on the default EventBus at the moment of the call.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.evlemex.festyvent.model.event.AppConfigurations;
import com.evlemex.festyvent.model.event.ListingAttributes;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.tools.bus.UserHasPaidLineupTimes;
import com.evlemex.festyvent.view.webview.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

public class Utils {

    /**
     * The loaded event's configuration, or null before an event is loaded.
     */
    public static AppConfigurations getConf() {
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        return event != null ? event.getConfigurations() : null;
    }

    /**
     * Shows the HTML with its links opening in the app's web view.
     */
    public static void setTextViewHTML(TextView view, String html, Context context) {
        // A null html shows as empty text. The spans are replaced in place, so a mutable builder
        // copy is needed.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
        // Each URLSpan is swapped for a ClickableSpan over the same range with the same flags, so
        // a tap opens WebViewActivity instead of running URLSpan's own click.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // The URL is read before the span is removed and kept in a final local that the
            // anonymous span can capture.
            final String url = span.getURL();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.callUrl(context, url, "", "#ffffff", "#000000");
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
            text.removeSpan(span);
        }
        view.setText(text);
        // Without LinkMovementMethod, the TextView would not pass taps on to the clickable spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream may return null. That case becomes an IOException, so callers handle a
        // single failure type.
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream stream = in) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // decodeStream returns null for data it cannot decode, and that is reported as an
            // IOException.
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        }
    }

    /**
     * Shrinks both sides by the factor.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, double factor) {
        // Divides both sides by the factor: factor 2 turns 1000x600 into 500x300. Math.max keeps
        // each side at least 1 pixel, and a factor below 1 enlarges the image.
        return Bitmap.createScaledBitmap(bitmap, (int) Math.max(1, bitmap.getWidth() / factor), (int) Math.max(1, bitmap.getHeight() / factor), true);
    }

    /**
     * Saves the bitmap as a JPEG in the cache folder.
     */
    public static Uri saveBitmapToUri(Context context, Bitmap bitmap) throws IOException {
        // createTempFile adds a unique part to the name, so each call writes a new file and
        // earlier files are not overwritten.
        File file = File.createTempFile("image", ".jpg", context.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100. JPEG has no alpha channel, so any transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Times hidden for payment stay blocked until the user has paid for them.
     */
    public static boolean isPaymentBlocked(ListingAttributes attributes) {
        // Attributes without payments are never blocked. The check only asks whether some
        // UserHasPaidLineupTimes event is sticky, and it does not read that event's contents.
        return attributes.isPayments() && EventBus.getDefault().getStickyEvent(UserHasPaidLineupTimes.class) == null;
    }
}
