/*
 * Holds one ad cell: a WebView with JavaScript enabled that loads the ad URL and sends any link
 * the user follows to WebViewActivity.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.content.Context;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.view.webview.WebViewActivity;

public class performersGridAdViewHolder extends RecyclerView.ViewHolder {
    private WebView webView;

    public performersGridAdViewHolder(View itemView, final Context context) {
        super(itemView);
        webView = itemView.findViewById(R.id.webview);
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                WebViewActivity.callUrl(context,request.getUrl().toString(),"","#ffffff","#000000");

                // Returning true stops the WebView from navigating itself, so the ad page stays in
                // the cell.
                return true;
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
    }

    void loadAd(String url)
    {
        // A null or empty URL leaves the WebView unchanged.
        if((url!=null)&&(url.length()!=0))
            webView.loadUrl(url);
    }
}
