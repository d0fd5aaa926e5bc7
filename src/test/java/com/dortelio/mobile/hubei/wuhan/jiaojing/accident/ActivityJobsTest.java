package com.dortelio.mobile.hubei.wuhan.jiaojing.accident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebViewClient;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

    private static final String PAGE = "http://example.com/page.html";

    private final ActivityController<HubeiWuHanAccidentAPP> controller =
            Robolectric.buildActivity(HubeiWuHanAccidentAPP.class).setup();
    private final HubeiWuHanAccidentAPP app = controller.get();
    private final CordovaWebView web = app.getCordovaWebView();
    private final WebViewClient client = shadowOf(web).getWebViewClient();

    private void failLoading(int errorCode, String url) {
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, errorCode, "failed", url);
        ShadowLooper.idleMainLooper();
    }

    private String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    /** What cordova.js does at start: enable the native-to-JS bridge, here in its loadUrl mode. */
    private static void enableBridge(CordovaWebView web) {
        shadowOf(web).getWebChromeClient().onJsPrompt(web, Config.getStartUrl(), "", "gap_init:1",
                new JsPromptResult(result -> { }));
    }

    @Test
    public void networkErrorShowsDialogWhoseButtonEndsTheActivity() {
        failLoading(WebViewClient.ERROR_HOST_LOOKUP, PAGE);

        assertEquals(View.GONE, web.getVisibility());
        assertEquals("网络异常", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(app.isFinishing());
    }

    @Test
    public void networkErrorOpensErrorUrlUnlessItIsTheFailingPage() {
        String errorUrl = "file:///android_asset/www/error.html";
        web.getPreferences().set("errorUrl", errorUrl);

        failLoading(WebViewClient.ERROR_CONNECT, PAGE);
        assertEquals(errorUrl, shadowOf(web).getLastLoadedUrl());
        assertNull(dialogTitle());

        failLoading(-14, errorUrl);
        assertEquals("网络异常", dialogTitle());
    }

    @Test
    public void ipPageErrorsAreIgnoredAndOtherCodesGoToCordova() {
        failLoading(WebViewClient.ERROR_HOST_LOOKUP, "http://app.vendor.example/html/ip.html");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNull(dialogTitle());

        failLoading(WebViewClient.ERROR_TIMEOUT, PAGE);
        assertEquals("Application Error", dialogTitle());
    }

    @Test
    public void reminderPageLoadsAfterTheStartPageAndDestroyClearsIt() {
        HubeiWuHanAccidentAPP.remindUrl = "file:///android_asset/www/remind.html";
        String other = "file:///android_asset/www/other.html";
        client.onPageStarted(web, other, null);
        client.onPageFinished(web, other);
        assertEquals(Config.getStartUrl(), shadowOf(web).getLastLoadedUrl());

        client.onPageStarted(web, Config.getStartUrl(), null);
        client.onPageFinished(web, Config.getStartUrl());
        assertEquals(Config.getStartUrl(), shadowOf(web).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(2005, TimeUnit.MILLISECONDS);
        assertEquals("file:///android_asset/www/remind.html", shadowOf(web).getLastLoadedUrl());

        controller.pause().stop().destroy();
        assertNull(HubeiWuHanAccidentAPP.remindUrl);
        assertTrue(shadowOf(web).wasClearCacheCalled());
    }

    @Test
    public void softKeyboardShowAndHideAreSentToThePage() throws InterruptedException {
        MyCordovaWebView view = (MyCordovaWebView) web;
        enableBridge(web);
        view.onSizeChanged(480, 500, 480, 800);
        ShadowLooper.idleMainLooper();
        assertTrue(view.getKeyboardStatus());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("yitopkeyboard.onShow('android',800)"));

        view.onSizeChanged(480, 800, 480, 500);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("yitopkeyboard.onHide('android')"));
        assertTrue(view.getKeyboardStatus());
        Thread.sleep(1000);
        assertFalse(view.getKeyboardStatus());
    }

    @Test
    public void keepScreenOnHoldsTheWakeLockOnce() {
        app.setKeepScreenOn(true);
        app.setKeepScreenOn(true);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        app.setKeepScreenOn(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
