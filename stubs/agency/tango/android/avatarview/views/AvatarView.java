// Stand-in for the avatarview library's AvatarView: the library isn't served here.
// An ImageView that shows the image at a URL (file:// and content:// decoded at once through the ContentResolver,
// a plain path from the file; http(s) fetched off the main thread and set on the main looper), drawing the name's
// first letter on a coloured circle while no image is set.
package agency.tango.android.avatarview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class AvatarView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String url;
    private String initial = "?";

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by the loader: shows the image at url, or only the name's initial when url is null or empty. */
    public void show(String url, String name) {
        this.url = url == null || url.isEmpty() ? null : url;
        initial = name == null || name.trim().isEmpty()
                ? "?" : name.trim().substring(0, 1).toUpperCase(Locale.ROOT);
        setImageDrawable(null);
        invalidate();
        if (this.url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            new Thread(() -> {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.w("AvatarView", "Could not fetch " + url, e);
                }
                Bitmap fetched = bitmap;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (fetched != null && url.equals(this.url)) {
                        setImageBitmap(fetched);
                    }
                });
            }, "AvatarView").start();
            return;
        }
        try (InputStream in = scheme == null
                ? new FileInputStream(url) : getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            Log.w("AvatarView", "Could not load " + url, e);
        }
    }

    /** For tests: the URL last shown, or null when only the initial is shown. */
    public String getUrl() {
        return url;
    }

    /** For tests: the initial drawn while no image is set ("?" without a name). */
    public String getInitial() {
        return initial;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(Color.HSVToColor(new float[] {Math.floorMod(initial.hashCode() * 47, 360), 0.5f, 0.8f}));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r);
        canvas.drawText(initial, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
