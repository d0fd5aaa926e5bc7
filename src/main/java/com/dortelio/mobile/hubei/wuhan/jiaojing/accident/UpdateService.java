/*
 * Downloads an APK from the URL passed in the start intent, shows progress in an ongoing
 * notification, and on success posts a completion notification and opens the package installer.
 * onStartCommand records the app name and URL, picks a save directory and starts a worker thread.
 * The thread writes the file and reports DOWN_OK or DOWN_ERROR to a handler, which updates the
 * notification, clears the static doing flag and stops the service. While doing is set, further
 * start commands are ignored.
 */
package com.dortelio.mobile.hubei.wuhan.jiaojing.accident;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {


    private static final int DOWN_ERROR = 0;
    private static final int DOWN_OK = 1;
    /**
     * Static and read by the worker thread; it is only overwritten when no download is in
     * progress.
     */
    private static String downUrl;
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Percentage step between notification updates, so the progress bar moves in increments of 3.
     */
    private static final int down_step_custom = 3;

    private String appName;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    private Notification notification;
    private RemoteViews contentView;

    private String savePath;
    private String saveFileName;

    /**
     * True from an accepted start command until the handler processes the result; it keeps a
     * second download from starting.
     */
    private static boolean doing = false;

    /**
     * Bound to the thread that constructs the service, its main thread, so results from the worker
     * thread are handled there.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                // Auto-cancel replaces the ongoing flag, so the user can dismiss the failure
                // notice.
                case DOWN_ERROR:
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.setLatestEventInfo(UpdateService.this,
                            getString(R.string.app_name), "下载失败", null);
                    notificationManager.notify(R.layout.notification_item,
                            notification);
                    UpdateService.doing = false;
                    UpdateService.this.stopSelf();
                    break;
                case DOWN_OK:
                    // updateFile was set by the worker thread before downloading, so it names the
                    // finished APK here.
                    Uri uri = Uri.fromFile(updateFile);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    pendingIntent = PendingIntent.getActivity(
                            UpdateService.this, 0, intent, 0);
                    notification.icon = android.R.drawable.stat_sys_download_done;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.setLatestEventInfo(UpdateService.this,
                            getString(R.string.app_name), "下载成功", pendingIntent);
                    notificationManager.notify(R.layout.notification_item,
                            notification);

                    // The installer is started directly, and the notification's pending intent
                    // lets it be opened again later.
                    installApk();
                    UpdateService.doing = false;
                    UpdateService.this.stopSelf();
                    break;
                default:
                    UpdateService.doing = false;
                    UpdateService.this.stopSelf();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!UpdateService.doing && intent != null) {
            appName = intent.getStringExtra("AppName");
            downUrl = intent.getStringExtra("ApkUrl");
            // Falls back to the app's internal files directory when external storage is not
            // mounted.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                savePath = getFilesDir().getPath() + "/";
            } else {
                savePath = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/";
            }
            // appName becomes the file name inside savePath; DownLoadThread rejects it if it
            // resolves outside that directory.
            saveFileName = savePath + appName;
            UpdateService.doing = true;
            createNotification();
            createThread();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void installApk() {
        File apkfile = new File(saveFileName);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(apkfile),
                "application/vnd.android.package-archive");
        UpdateService.this.startActivity(i);
    }


    public void createThread() {
        new DownLoadThread().start();
    }

    public File updateDir = null;
    public File updateFile = null;

    public void createNotification() {
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = getString(R.string.app_name) + "正在下载";
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(this.getPackageName(),
                R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, getString(R.string.app_name)
                + "正在下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.notification_item, notification);

    }

    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            // A new Message has what 0, which equals DOWN_ERROR, so a download that returns zero
            // bytes is reported as a failure without setting it.
            Message message = new Message();
            try {
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }

                File apkFile = new File(saveFileName);
                // A name such as ../x whose canonical path lands outside savePath throws here and
                // ends in DOWN_ERROR.
                if (!isInsideDir(file, apkFile)) {
                    throw new Exception("fail!");
                }
                // Removes a file left from an earlier run before the new download is written.
                if (apkFile.exists() && apkFile.isFile()) {
                    apkFile.delete();
                }

                updateDir = new File(savePath);
                updateFile = new File(saveFileName);

                long downedSize = downloadUpdateFile(downUrl, saveFileName);
                if (downedSize > 0) {
                    message.what = DOWN_OK;
                }
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                message.what = DOWN_ERROR;
                handler.sendMessage(message);
            }
        }

    }

    /**
     * Canonical paths resolve . and .. segments and links; adding a trailing separator keeps a
     * sibling such as /data/apps/x from matching the base /data/app.
     */
    private static boolean isInsideDir(File dir, File f) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return f.getCanonicalPath().startsWith(base);
    }

    /**
     * Streams the response into the file in 1024-byte chunks and returns the number of bytes
     * written; a 404 response throws, and the connection and both streams are closed in finally.
     */
    public long downloadUpdateFile(String down_url, String file)
            throws Exception {

        int totalSize;
        int downloadCount = 0;
        int updateCount = 0;

        InputStream inputStream;
        OutputStream outputStream;

        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url
                .openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        totalSize = httpURLConnection.getContentLength();
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        inputStream = httpURLConnection.getInputStream();
        outputStream = new FileOutputStream(file, false);
        try {
            byte buffer[] = new byte[1024];
            int readsize = 0;

            while ((readsize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readsize);
                downloadCount += readsize;
                // The first chunk always shows 3%; after that the display moves up one step only
                // when the real percentage is at least a step ahead, e.g. with a 100000-byte body,
                // 6000 bytes give 6 - 3 = 3 >= 3, so it shows 6%.
                if (updateCount == 0
                        || (downloadCount * 100L / totalSize - down_step_custom) >= updateCount) {
                    updateCount += down_step_custom;
                    contentView.setTextViewText(R.id.notificationPercent, updateCount
                            + "%");
                    contentView.setProgressBar(R.id.notificationProgress, 100,
                            updateCount, false);
                    notification.contentView = contentView;
                    notificationManager.notify(R.layout.notification_item,
                            notification);
                }
            }
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            inputStream.close();
            outputStream.close();
        }

        return downloadCount;
    }

}
