/*
 * View client that, whenever the start page finishes loading while a remind URL is set, opens that
 * URL in the same view about two seconds later.
 */
package com.dortelio.mobile.hubei.wuhan.jiaojing.accident;

import android.webkit.WebView;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class MyCordovaWebViewClient extends CordovaWebViewClient {

    public MyCordovaWebViewClient(CordovaInterface cordova) {
        super(cordova);
    }

    public MyCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);

        if (HubeiWuHanAccidentAPP.remindUrl != null && url != null && url.equals(Config.getStartUrl())) {
            // The URL is copied at this point, so a later change to the static field does not
            // alter the pending load.
            final String remindUrl = HubeiWuHanAccidentAPP.remindUrl;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(remindUrl);
                }
            }, 2005);
        }

    }


}
