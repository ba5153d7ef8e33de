/*
 * Opens a web page in a full-screen WebView. The title and the action bar take colours passed as
 * extras. callUrl packs the four values into the intent, and onCreate reads them back under the
 * same keys. Both colours must be strings Color.parseColor accepts, such as "#RRGGBB", or onCreate
 * throws.
 */
package com.evlemex.festyvent.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page under a title, in the given bar and title colours.
 */
public class WebViewActivity extends AppCompatActivity {

    public static void callUrl(Context context, String url, String title, String barColour, String textColour) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("barColour", barColour);
        intent.putExtra("textColour", textColour);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, followed links load inside this view instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Intent intent = getIntent();
        SpannableString title = new SpannableString(intent.getStringExtra("title"));
        // The span covers the whole title so that all of its text takes textColour.
        title.setSpan(new ForegroundColorSpan(Color.parseColor(intent.getStringExtra("textColour"))), 0, title.length(), 0);
        setTitle(title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(intent.getStringExtra("barColour"))));
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
