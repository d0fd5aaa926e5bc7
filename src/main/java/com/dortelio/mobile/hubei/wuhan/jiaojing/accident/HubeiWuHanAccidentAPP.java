/*
 * Hosts the app's Cordova web view. onCreate builds a screen wake lock, sets the background
 * colour, creates the JavaScript bridge and loads the configured start page, and init swaps in the
 * custom web view, view client and chrome client with the bridge registered as JsProxy. The
 * instance is published in a static field, and the static remindUrl names a page the view client
 * opens after the start page loads. Load failures become either a configured error page or a
 * blocking dialog.
 */
package com.dortelio.mobile.hubei.wuhan.jiaojing.accident;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;

import com.dortelio.mobile.hubei.wuhan.jiaojing.accident.js.JavascriptProxy;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class HubeiWuHanAccidentAPP extends CordovaActivity {


    /**
     * Set by the constructor to the most recently created instance; getCordovaWebView reads the
     * view through it rather than through this.
     */
    public static HubeiWuHanAccidentAPP app = null;
    /**
     * Page to open once the start page has finished loading, read by MyCordovaWebViewClient; reset
     * to null in onDestroy.
     */
    public static String remindUrl = null;

    protected JavascriptProxy jsProxy = null;

    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * keepScreenOn is the requested state; isScreenOn records whether the wake lock is actually
     * held, so acquire and release stay paired.
     */
    private boolean keepScreenOn = false;
    private boolean isScreenOn = false;


    public HubeiWuHanAccidentAPP() {
        HubeiWuHanAccidentAPP.app = this;
    }

    public CordovaWebView getCordovaWebView() {
        return HubeiWuHanAccidentAPP.app.appView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here but only acquired through setKeepScreenOn, so the screen stays bright only
        // while a caller asks for it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "HubeiWuHanAccidentAPP");
        super.setIntegerProperty("backgroundColor", 0xffe5e5e5);
        // The proxy must exist before init runs, because init registers it with the view and calls
        // setAppView on it.
        initJavascriptProxy();
        super.loadUrl(Config.getStartUrl());
    }

    @Override
    public void init() {
        MyCordovaWebView webView = new MyCordovaWebView(HubeiWuHanAccidentAPP.this);

        webView.getSettings().setAppCacheEnabled(true);
        webView.addJavascriptInterface(jsProxy, "JsProxy");
        jsProxy.setAppView(webView);

        init(webView, new MyCordovaWebViewClient(this, webView), new MyCordovaChromeClient(this, webView));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is static and outlives this activity, so clearing it keeps a later instance
        // from being redirected to a page queued for this one.
        HubeiWuHanAccidentAPP.remindUrl = null;
        clearCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {


        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    protected void initJavascriptProxy() {
        jsProxy = new JavascriptProxy(this);
    }

    public JavascriptProxy getJavascriptProxy() {
        return jsProxy;
    }

    /**
     * Returns true only for the one fixed URL, compared ignoring case, whose load errors are
     * logged and otherwise dropped.
     */
    public boolean ignoreReceivedErrorUrl(String url) {

        if ("http://app.vendor.example/html/ip.html".equalsIgnoreCase(url)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        Log.d("DortelioAppActivity", "onReceivedError:" + errorCode + " " + description + " " + failingUrl);

        if (ignoreReceivedErrorUrl(failingUrl)) {
            return;
        }

        // Only host lookup, connect and file-not-found errors are handled here; any other code
        // goes to the Cordova default handling.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT ||
                errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
            final String errorUrl = getStringProperty("errorUrl", null);
            // The error page is used only if it is a local file or whitelisted and is not itself
            // the URL that failed; otherwise a failing error page would be reloaded over and over,
            // so the dialog is shown instead.
            if (errorUrl != null && (errorUrl.startsWith("file://") || Config.isUrlWhiteListed(errorUrl))
                    && !failingUrl.equals(errorUrl)) {
                final HubeiWuHanAccidentAPP app = this;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        app.spinnerStop();
                        app.appView.showWebPage(errorUrl, false, true, null);
                    }
                });
            } else {
                final HubeiWuHanAccidentAPP app = this;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        app.appView.setVisibility(View.GONE);
                        app.displayErrorMySelf("网络异常", "网络异常，请查看网络连接。 (" + errorCode + ")", "确定", true);
                    }
                });
            }
        } else {
            super.onReceivedError(errorCode, description, failingUrl);
        }
    }

    /**
     * Shows a modal, non-cancelable alert whose single button dismisses it and, when exit is true,
     * finishes the activity; if building or showing the dialog throws, the activity is finished
     * straight away.
     */
    public void displayErrorMySelf(final String title, final String message, final String button, final boolean exit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(HubeiWuHanAccidentAPP.this);
                    dlg.setMessage(message);
                    dlg.setTitle(title);
                    dlg.setCancelable(false);
                    dlg.setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (exit) {
                                HubeiWuHanAccidentAPP.this.finish();
                            }
                        }
                    });
                    dlg.create();
                    dlg.show();
                } catch (Exception e) {
                    HubeiWuHanAccidentAPP.this.finish();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;

        // Acquires only on a false-to-true change and releases only on true-to-false, e.g. calling
        // setKeepScreenOn(true) twice acquires once, and one later false releases it.
        if (wakeLock != null && keepScreenOn && !isScreenOn) {
            wakeLock.acquire();
            isScreenOn = true;
        } else if (wakeLock != null && !keepScreenOn && isScreenOn) {
            wakeLock.release();
            isScreenOn = false;
        }

    }

}
