/*
 * The first image shown sets up the shared ImageLoader with default settings from the application
 * context; each call then hands the URL and view to that loader.
 */
package com.evlemex.festyvent.tools.net;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows remote images through Universal Image Loader, set up on first use.
 */
public class CustomImageWrapper {

    /**
     * Synchronized on the class so that two first calls cannot both initialize the loader; using
     * the application context keeps the view's activity from being held.
     */
    public static synchronized void displayImage(String url, ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        loader.displayImage(url, imageView);
    }
}
