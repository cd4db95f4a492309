/*
 * Downloads one file, named by the "download_url" extra, into the Download folder of external
 * storage on a background thread. Progress is shown in a foreground notification with id 777.
 * onStartCommand builds that notification and starts the worker, and downloadFile streams the
 * response to disk through updateProgress, which refreshes at most once per second. When the copy
 * ends, the static directInstall flag decides between two paths: open the package installer and
 * stop, or post a tap-to-install notification. The running flag blocks a second start from
 * beginning a parallel download.
 */
package com.garnetix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.garnetix.R;
import com.garnetix.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {


    /**
     * Set by the first accepted start. It is cleared on failure, on the notification path, and in
     * onDestroy, and is written from both the main and worker threads.
     */
    protected boolean running;




    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews notificationView;
    /**
     * Time in ms of the last notification refresh. Because it starts at 0, the first chunk always
     * triggers a refresh.
     */
    private long lastUpdateTime;

    /**
     * Never changed in the shown code, so downloadFile always takes the installer path.
     */
    private static boolean directInstall =true;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent carries no URL, so the service stops and asks not to be recreated.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (running) {
            Logger.logInfo("DownloadService is Running.");
            // While a download runs, a new start is ignored and its URL is dropped.
            return super.onStartCommand(intent, flags, startId);
        } else {
            running = true;

            //手机状态栏下载条
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            final String downloadUrl = intent.getStringExtra("download_url");
            final Resources resources = getResources();
            notification = new Notification(R.drawable.garnetix_icon_download,resources.getString(R.string.garnetix_checkverison_down_loding), System.currentTimeMillis());
            notificationView = new RemoteViews(getPackageName(), R.layout.garnetix_download_statusbar);
            notificationView.setTextViewText(R.id.garnetix_download_text, downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
            notification.contentView = notificationView;

            // Foreground state keeps the service alive during the download. Later notify calls
            // reuse id 777, so they update this same notification.
            startForeground(777,notification);
            new Thread() {
                public final void run() {
                    // On any failure the flag is cleared and the service stops, so a later start
                    // can try again.
                    try {
                        downloadFile(intent.getStringExtra("download_url"));
                    } catch (Exception e) {
                        Logger.logWarn("Download throws Exception : ");
                        Logger.logException(e);
                        running = false;
                        stopSelf();
                    }
                }
            }.start();

            return super.onStartCommand(intent, flags, startId);
        }
    }

    protected final void downloadFile(String downloadUrl) throws Exception {
        Logger.logInfo("DownloadService", "Download URL : " + downloadUrl);
        // mkdir creates only the last folder level.
        String saveFolder = Environment.getExternalStorageDirectory() + "/Download/";
        File folder = new File(saveFolder);
        if (!folder.exists()) {
            folder.mkdir();
        }
        String fileName = saveFolder+ downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        File file = new File(fileName);

        // An existing file with the same name is removed so the download starts from an empty
        // file.
        if (file.exists()) {
            file.delete();
        }

        URL dUrl = new URL(downloadUrl);
        URLConnection urlConnection = dUrl.openConnection();
        // This is -1 when the server sends no length, and that value is then used as the total in
        // the progress text and bar.
        int contentLength = urlConnection.getContentLength();
        InputStream inputStream = urlConnection.getInputStream();
        OutputStream outputStream = null;
        // Reads in chunks of up to 256 KB; each read may return fewer bytes.
        byte[] buffer = new byte[256 * 1024];

        int currentDownloadLength = 0;
        int currentReadLength = 0;
        try {
            outputStream = new FileOutputStream(file);
            while ((currentReadLength = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, currentReadLength);
                currentDownloadLength += currentReadLength;
                updateProgress(currentDownloadLength, contentLength);
            }
            // Reports downloaded equal to total. Like every call, it still passes through the
            // one-second throttle in updateProgress.
            updateProgress(contentLength, contentLength);
        } catch (Exception e) {
            Logger.logException(e);
            // Rethrown so the thread in onStartCommand clears running and stops the service. The
            // finally block still closes both streams.
            throw e;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch(Exception e) {

            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {

            }
        }

        // A service has no task of its own, so the installer is started in a new task before the
        // service ends itself.
        if (directInstall) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            stopSelf();
        } else {

            Logger.logInfo("Download Success.");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Tapping the finished notification opens the installer on the saved file.
            // FLAG_AUTO_CANCEL removes the notification after that tap.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            Resources resources = getResources();
            notification = new Notification(R.drawable.garnetix_icon_download,resources.getString(R.string.garnetix_checkverison_down_finish), System.currentTimeMillis());
            notification.contentView = notificationView;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = contentIntent;
            notificationView.setTextViewText(R.id.garnetix_download_progress_text, resources.getString(R.string.garnetix_checkverison_install));
            notificationView.setProgressBar(R.id.garnetix_download_progress, 1, 1, false);
            notificationManager.notify(777, notification);
            running = false;
            stopForeground(true);
        }
    }

    /**
     * Returns without touching the notification if under 1000 ms have passed since the last
     * refresh. The bar takes raw byte counts as its maximum and progress.
     */
    private void updateProgress(int currentDownloadLength,int contentLength) {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime < 1000) {
            return;
        }
        notificationView.setTextViewText(R.id.garnetix_download_progress_text, formatMegabytes(currentDownloadLength) + "MB / " + formatMegabytes(contentLength) + "MB");
        notificationView.setProgressBar(R.id.garnetix_download_progress, contentLength, currentDownloadLength, false);
        notificationManager.notify(777, notification);
        lastUpdateTime = now;
    }

    /**
     * Converts bytes to megabytes cut to two decimals. For 5,500,000 bytes: 5.2452 MB, times 100
     * is 524.52, cast to int gives 524, and divided by 100 gives "5.24".
     */
    private static String formatMegabytes(int downloadLength) {
        return "" + (int) (downloadLength / 1024.0F / 1024.0F * 100.0F ) / 100.0F;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Only the flag and the foreground state are reset; a worker thread already started keeps
        // running.
        running = false;
        stopForeground(true);
    }
}
