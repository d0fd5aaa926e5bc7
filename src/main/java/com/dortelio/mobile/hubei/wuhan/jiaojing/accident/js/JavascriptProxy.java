/*
 * Exposes native Android services to pages running in a WebView through methods marked
 * @JavascriptInterface, covering cache clearing, the soft keyboard, GPS state, file deletion,
 * opening links or starting an APK download, and turning images into base64. The constructor takes
 * the hosting CordovaActivity, and setAppView must be called before requestFocus, which uses the
 * WebView. Work that touches views is moved onto the UI thread, since bridge calls arrive on a
 * WebView background thread. The unannotated helpers for saving, scaling and recursive deletion
 * are only callable from Java.
 */
package com.dortelio.mobile.hubei.wuhan.jiaojing.accident.js;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dortelio.mobile.hubei.wuhan.jiaojing.accident.UpdateService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

public class JavascriptProxy {

	private CordovaActivity droidGap;
	private WebView appView;
	private LocationManager locationManager;
	/**
	 * Starts true and is only stored here; the page sets it through setHistoryBack and reads it
	 * through isAllowBack.
	 */
	private boolean allowBack = true;
	private String sharePicName = "sharePic.jpg";
	private String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
    /**
     * Share pictures go straight into the external storage root, so the full target is that root
     * plus "sharePic.jpg".
     */
    private String saveSharePicPath = SDCARD_ROOT + File.separator;
    
	public JavascriptProxy(CordovaActivity droidGap) {
		this.droidGap = droidGap;
	}

	public void setAppView(WebView appView) {
		this.appView = appView;
	}

	@JavascriptInterface
	public boolean isDortelioPhone() {
		return true;
	}

	@JavascriptInterface
	public boolean isDecrypted() {
		return true;
	}

	@JavascriptInterface
	public boolean isEncrypted() {
		return true;
	}

	@JavascriptInterface
	public boolean isProductPhone() {
		return true;
	}

	@JavascriptInterface
	public void clearCache() {
		// doInBackground does nothing, so the task only serves to run droidGap.clearCache in
		// onPostExecute on the UI thread instead of the bridge thread.
		AsyncTask<Void, Void, Void> clearCacheTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				droidGap.clearCache();
			}
		};
		clearCacheTask.execute();
	}

	@JavascriptInterface
	public void setHistoryBack(boolean allowBack) {
		this.allowBack = allowBack;
		Log.i("setHistoryBack", allowBack + "");
	}

	@JavascriptInterface
	public boolean isAllowBack() {
		return allowBack;
	}

	@JavascriptInterface
	public void requestFocus() {
		droidGap.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Asks the page to focus its selected field first, so the keyboard shown next has
				// an input to attach to.
				appView.loadUrl("javascript:focusSelected();");
				InputMethodManager imm = (InputMethodManager) droidGap
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(appView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
	
    public void saveSharePic(Bitmap bm){
		try {
			File destDir = new File(saveSharePicPath);
			if(!destDir.exists()){
				destDir.mkdirs();
			}
	        // Each call overwrites the same file with a JPEG at quality 100; any failure,
	        // including a missing directory that mkdirs could not create, is only logged.
	        FileOutputStream fos = new FileOutputStream(saveSharePicPath + sharePicName);       
	        if (null != fos) { 
	        	try {
	        		bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        		fos.flush();
	        	} finally {
	        		fos.close();
	        	}
	       }
		} catch (Exception e) {
			Log.e("saveSharePic", e.getMessage(), e);
		}        
    }
	
	@JavascriptInterface
	public boolean gpsEnabled() {
		// The LocationManager is looked up once and cached for later calls.
		if (locationManager == null) {
			locationManager = (LocationManager) droidGap.getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
    
	@JavascriptInterface
	public void openGPS() {
		droidGap.getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	@JavascriptInterface
	public void closeKeyboard() {
		InputMethodManager imm=(InputMethodManager) droidGap.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips hiding when no view has focus, because the window token comes from the focused
		// view.
		if(imm.isActive() && droidGap.getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(droidGap.getCurrentFocus().getWindowToken(), 0);
			imm.hideSoftInputFromWindow(droidGap.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			imm.hideSoftInputFromWindow(droidGap.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@JavascriptInterface
	public void delFile(String localUrl){
		if(localUrl != null){
		  try{
			   Uri imageUri = Uri.parse(localUrl);
			   String path = imageUri.getPath();
			   File file = new File(path);
			   if(file != null && file.exists()){
				   file.delete();
			   }
		    }
		    catch (Exception e) {
			}		   
		}
	}

	
	public void delAllFile(String localUrl){
		if(localUrl != null){
		  try{
			   File file = new File(localUrl);
			   // Children are deleted depth first because File.delete does not remove a directory
			   // that still has entries; plain files skip the loop and are deleted directly.
			   if(file != null && file.exists() && file.isDirectory()){
				   String[] tempList = file.list();
				   for (int i = 0; i < tempList.length; i++) {
					   delAllFile(new File(file, tempList[i]).getPath());
				   }
			   }
			   
			   file.delete();
		    }
		    catch (Exception e) {}		   
		}
	}

	
	
	public Bitmap createBitmapThumbnail(Bitmap bitMap) {
		Bitmap rBitmap = null;
		if(bitMap != null ){
			int width = bitMap.getWidth(); 
	        int height = bitMap.getHeight(); 
	        // 设置想要的大小
	        int newWidth = 1024; 
	        int newHeight = 768; 
	        // Both sides are forced to the target box, so the aspect ratio is not kept and small
	        // images are enlarged. For example, 2048x1536 scales by 0.5 to 1024x768, while a
	        // portrait 1000x2000 scales by 0.768 and 0.512 to 768x1024. A square image counts as
	        // landscape.
	        if(height > width){
	        	newWidth =  768;
	        	newHeight = 1024;
	        }
	        // 计算缩放比例
	        float scaleWidth = ((float) newWidth) / width; 
	        float scaleHeight = ((float) newHeight) / height; 
	        // 取得想要缩放的matrix参数
	        Matrix matrix = new Matrix(); 
	        matrix.postScale(scaleWidth, scaleHeight); 
	        // 得到新的图片 
	        rBitmap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix,true); 			
		}
				
		return rBitmap;
	}

	
@JavascriptInterface
	public void openDefaultBrowser(String url) {
		if (url != null && url.trim().length() > 0) {
			// A value of the form "apkUrl@AppName" starts UpdateService instead of a browser: the
			// part before the first "@" is the download URL and the part after it is the name. Any
			// further "@" parts are ignored.
			if(url.indexOf("@")!=-1){
				String str[]=url.split("@");
				Intent it = new Intent(droidGap,UpdateService.class);
				it.putExtra("AppName", str[1]);
				it.putExtra("ApkUrl", str[0]);
				droidGap.startService(it);
				Log.i("AppName", str[1]);
				Log.i("ApkUrl", str[0]);
			}else{
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					droidGap.getActivity().startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					LOG.e("JavascriptProxy", "Error dialing " + url + ": " + e.toString());
				}
			}
		}
	}

	@JavascriptInterface
	public String gpsCoorType() {
		return "bd09ll";
	}
	
	/**
	 * 图片的base64编码字符串
	 * @param url 图片路经
	 * @return 图片的base64编码字符串
	 */
	@JavascriptInterface
	public String getImgBase64Str(String url) {
		String b64 = null;
		if(url != null && url.length() > 0){
			//truncate "file://" from the path
			Bitmap bitmap = readBitmap(url);
			if(bitmap != null){
				ByteArrayOutputStream baos = null;
				try {
					baos = new ByteArrayOutputStream();
					// The image is always re-encoded as JPEG at quality 100, whatever its source
					// format, and NO_WRAP keeps the base64 on one line. The result stays null for
					// an empty URL or an image that cannot be decoded.
					bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
					b64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(baos != null){
						try {
							baos.flush();
							baos.close();
						} catch (IOException e) {							
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return b64;
	}
	
    private Bitmap readBitmap(String url){
    	try{
    		if (url.startsWith("file://")) {
    			url = url.substring(7);
			} else if (url.startsWith("file:/")) {
				url = url.substring(5);
			}
    		
    		return BitmapFactory.decodeFile(url);
    	}catch(Exception e){
    		e.printStackTrace();
    		return null;
    	}
    	
	}	
	
}
