/*
 * Renders a square ARGB bitmap of the given size: a filled circle with a centred white initial.
 * The hue comes from the name's hash, so the same name always gets the same colour.
 */
package com.evlemex.festyvent.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws a default avatar: the name's initial on a circle whose colour comes from the name.
 */
public class AvatarGenerator {

    public static Bitmap generateAvatarImage(int size, String name) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // hashCode % 360 lies in -359..359, so abs gives a hue in 0..359. For example, a hash of
        // -725 gives -5, which becomes hue 5.
        paint.setColor(Color.HSVToColor(new float[]{Math.abs(name.hashCode() % 360), 0.6f, 0.7f}));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        String initial = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyph is centred vertically.
        canvas.drawText(initial, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
