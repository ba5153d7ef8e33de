// Stand-in for Android-Image-Cropper's cropping activity: the library isn't served here.
// No UI: it decodes the source image, takes the centred largest area of the requested aspect ratio (when fixed,
// else the whole image), saves it as a PNG in the cache dir and finishes with RESULT_OK and the file's Uri; on
// failure it finishes with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the exception.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
            if (source == null) {
                throw new IOException("No image to crop");
            }
            Bitmap image;
            try (InputStream s = getContentResolver().openInputStream(source)) {
                image = BitmapFactory.decodeStream(s);
            }
            if (image == null) {
                throw new IOException("Cannot decode " + source);
            }
            int w = image.getWidth(), h = image.getHeight();
            if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
                long ax = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), ay = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
                int cw = (int) Math.max(1, Math.min(w, h * ax / ay));
                int ch = (int) Math.max(1, Math.min(h, cw * ay / ax));
                image = Bitmap.createBitmap(image, (w - cw) / 2, (h - ch) / 2, cw, ch);
            }
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                if (!image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot save " + file);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
