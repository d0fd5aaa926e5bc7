package com.dortelio.mobile.hubei.wuhan.jiaojing.accident.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import com.dortelio.mobile.hubei.wuhan.jiaojing.accident.HubeiWuHanAccidentAPP;
import com.dortelio.mobile.hubei.wuhan.jiaojing.accident.UpdateService;

import org.apache.cordova.CordovaWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsProxyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final HubeiWuHanAccidentAPP app = Robolectric.buildActivity(HubeiWuHanAccidentAPP.class).setup().get();
    private final CordovaWebView web = app.getCordovaWebView();
    /** The proxy as the page sees it. */
    private final JavascriptProxy jsProxy = (JavascriptProxy) shadowOf(web).getJavascriptInterface("JsProxy");

    private File picture(int width, int height) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void fixedAnswersAndBackFlag() {
        assertTrue(jsProxy.isDortelioPhone() && jsProxy.isDecrypted() && jsProxy.isEncrypted() && jsProxy.isProductPhone());
        assertEquals("bd09ll", jsProxy.gpsCoorType());
        assertTrue(jsProxy.isAllowBack());
        jsProxy.setHistoryBack(false);
        assertFalse(jsProxy.isAllowBack());
    }

    @Test
    public void clearCacheClearsTheWebViewCacheAfterItsTask() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        jsProxy.clearCache();
        assertFalse(shadowOf(web).wasClearCacheCalled());
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).wasClearCacheCalled());
    }

    @Test
    public void requestFocusFocusesThePageAndShowsTheKeyboard() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        jsProxy.requestFocus();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:focusSelected();", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Robolectric's input method reports itself inactive, so closeKeyboard leaves it alone
        jsProxy.closeKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void gpsStateAndSettings() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(jsProxy.gpsEnabled());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(jsProxy.gpsEnabled());

        jsProxy.openGPS();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void delFileAndDelAllFile() throws IOException {
        File file = folder.newFile("photo.jpg");
        jsProxy.delFile(null);
        jsProxy.delFile("file://" + folder.getRoot() + "/missing.jpg");
        assertTrue(file.exists());
        jsProxy.delFile("file://" + file.getPath());
        assertFalse(file.exists());

        File dir = folder.newFolder("a", "b");
        new File(dir, "c.txt").createNewFile();
        jsProxy.delAllFile(new File(folder.getRoot(), "a").getPath());
        assertFalse(new File(folder.getRoot(), "a").exists());
    }

    @Test
    public void imageAsBase64Jpeg() throws IOException {
        File file = picture(40, 30);
        byte[] jpeg = Base64.decode(jsProxy.getImgBase64Str("file://" + file.getPath()), Base64.NO_WRAP);
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals(jsProxy.getImgBase64Str("file://" + file.getPath()), jsProxy.getImgBase64Str(file.getPath()));
        assertEquals(jsProxy.getImgBase64Str(file.getPath()), jsProxy.getImgBase64Str("file:" + file.getPath()));

        assertNull(jsProxy.getImgBase64Str(folder.getRoot() + "/missing.png"));
    }

    @Test
    public void thumbnailsAndSharePicture() {
        Bitmap wide = jsProxy.createBitmapThumbnail(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(1024, wide.getWidth());
        assertEquals(768, wide.getHeight());
        Bitmap tall = jsProxy.createBitmapThumbnail(Bitmap.createBitmap(300, 900, Bitmap.Config.ARGB_8888));
        assertEquals(768, tall.getWidth());
        assertEquals(1024, tall.getHeight());

        jsProxy.saveSharePic(wide);
        File saved = new File(Environment.getExternalStorageDirectory(), "sharePic.jpg");
        assertEquals(1024, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void openDefaultBrowserViewsUrlsAndStartsApkDownloads() {
        jsProxy.openDefaultBrowser("http://example.com/news.html");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/news.html", view.getDataString());

        jsProxy.openDefaultBrowser("http://example.com/app.apk@app.apk");
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://example.com/app.apk", download.getStringExtra("ApkUrl"));
        assertEquals("app.apk", download.getStringExtra("AppName"));
    }
}
