package com.dortelio.mobile.hubei.wuhan.jiaojing.accident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.apache.cordova.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchBuildsTheWebViewAndLoadsTheStartPage() {
        HubeiWuHanAccidentAPP app = Robolectric.buildActivity(HubeiWuHanAccidentAPP.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(app.getCordovaWebView() instanceof MyCordovaWebView);
        ShadowWebView web = shadowOf(app.getCordovaWebView());
        assertTrue(web.getWebViewClient() instanceof MyCordovaWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof MyCordovaChromeClient);
        assertSame(app.getJavascriptProxy(), web.getJavascriptInterface("JsProxy"));
        // config.xml was read: its start page and background colour
        assertEquals("file:///android_asset/www/index.html", Config.getStartUrl());
        View root = (View) app.getCordovaWebView().getParent();
        assertEquals(0xffe5e5e5, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(Config.getStartUrl(), web.getLastLoadedUrl());
    }
}
