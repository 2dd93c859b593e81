/*
 * Downloads an ad item's APK into a c_download folder on external storage, resumes interrupted
 * transfers, and then hands the finished file to the package installer. A caller sets the ad data
 * with setAdMetaInfo, can add a listener and a notification, and then calls startDownloadApp. That
 * method loads resume state from a ".cfg" sidecar and starts a worker thread, which requests the
 * remaining bytes, writes them into a ".tmp" file and rewrites the sidecar after every chunk. The
 * worker reports back only by posting handler messages: 3 for failure, 4 for a progress percent,
 * and 5 for a finished file path. The handler then drives the listener, the notification and the
 * install, while the static downloadUrls list, shared by all instances, records which URLs are in
 * flight.
 */
package com.dalriria.dowanload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalbero.ads.R;
import com.jalbero.base.notify.LYNotificationUtils;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.utils.LYPackageUtils;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One instance tracks the download of one URL, and its fields are read and written both by the
 * calling thread and by the worker threads it starts.
 */
public class AppDownloadUtils {

    /**
     * 正在下载的链接队列
     */
    public static List<String> downloadUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * current notify id
     */
    public int notificationId = 2015;
    public Context context;
    //notify
    public NotificationCompat.Builder notificationBuilder;
    public Notification notification;
    public NotificationManager notificationManager;
    public AdDisplayModel adDisplayModel;
    public AdMetaInfo adMetaInfo;
    public String packageName;
    public String downloadUrl;
    public String title;
    /**
     * Full size of the APK in bytes: taken from Content-Length on a fresh start or from the .cfg
     * on resume, with 0 meaning there is no resume state.
     */
    public long totalLength =0;

    /**
     * Bytes already written to the .tmp file, which is also the range offset requested from the
     * server and the seek position for the next write.
     */
    public long downloadedBytes = 0;

    /**
     * Set only on the first startDownloadApp call, and the .tmp and .cfg paths are built from it
     * together with fileName.
     */
    public String saveDir;
    /**
     * The MD5 of the URL plus ".apk", the same name isDownloaded computes, so both agree on where
     * a finished file lives.
     */
    public String fileName;

    //下载是否已经开始
    public boolean downloadStarted;

    /**
     * If still null when createNotify runs, this is filled with the bitmap of the app's coin
     * drawable.
     */
    public Bitmap largeIcon;

    //下载监听器
    public DownloadListener downloadListener;

    /**
     * Number of further attempts retryDownload may start; it defaults to 0, so the first retryable
     * error becomes a failure unless the caller raises it.
     */
    public int retryCount;

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and listener callbacks and notification updates run on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure: removing the URL lets isDownloading report false and lets a later
                // startDownloadApp add it again; the notification is cancelled only if
                // createNotify built one.
                case 3: {
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        downloadUrls.remove(downloadUrl);
                    }
                    if (downloadListener != null) {
                        downloadListener.onDownloadFail(adMetaInfo, adDisplayModel);
                    }
                    if (notification != null && notificationBuilder != null) {
                        notificationManager.cancel(notificationId);
                        notificationBuilder = null;
                        notification = null;
                    }
                }
                break;
                case 4: {
                    // The worker boxes the percent as an Integer in the range 0 to 100.
                    final int progress = (int) msg.obj;
                    Log.i(getLogTag(), "download process : " + progress + "%");
                    if (downloadListener != null) {
                        downloadListener.onDownloadProgress(adMetaInfo, adDisplayModel, progress);
                    }
                    // The builder is non-null only after createNotify, so without it only the
                    // listener hears about progress.
                    if (notificationBuilder != null) {
                        //每2%通知一次
                        notificationBuilder.setContentText(progress + "%");
                        notificationBuilder.setProgress(100, progress, false);
                        notification = notificationBuilder.build();
                        notificationManager.notify(notificationId, notification);
                    }
                }
                break;
                case 5: {
                    // Completion: obj is the absolute path of the renamed, finished APK.
                    final String filePath = (String) msg.obj;
                    //下载完毕
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        downloadUrls.remove(downloadUrl);
                    }
                    if (downloadListener != null) {
                        downloadListener.onDownloaded(adMetaInfo, adDisplayModel, filePath);
                    }

                    //删除cfg
                    File cfgFile = new File(saveDir, fileName + ".cfg");
                    if (cfgFile.exists()) {
                        File renamed = new File(cfgFile.getAbsolutePath() + System.currentTimeMillis());
                        cfgFile.renameTo(renamed);
                        renamed.delete();
                    }
                    if (downloadListener != null) {
                        downloadListener.onInstallStart(adMetaInfo, adDisplayModel);
                    }

                    // The APK path is stored under the key packageName + "_filePath" in the
                    // default shared preferences before the installer is launched.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(packageName + "_filePath", filePath)
                            .apply();
                    //安装新版本
                    LYPackageUtils.installApp(context, filePath);
                    //消除掉下载消息
                    if (notificationBuilder != null && notification != null) {
                        notificationManager.cancel(notificationId);
                        notificationBuilder = null;
                        notification = null;
                    }
                }
                break;
            }
        }
    };

    public AppDownloadUtils(Context context) {
        this.context = context;
    }

    /**
     * Checks the same path startDownloadApp writes to; the .apk name appears only when the worker
     * renames a finished .tmp, so a partial download returns false.
     */
    public static boolean isDownloaded(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            //文件名由url的md5生成
            File file = new File(Environment.getExternalStorageDirectory()
                            + "/c_download",
                    LYMd5.md5sum(url) + ".apk");
            return file.exists();
        }
    }

    /**
     * 判断是否正在下载
     */
    public static boolean isDownloading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            // An entry is added at the start of startDownloadApp and removed when the handler
            // processes message 3 or 5.
            return downloadUrls.contains(url);
        }
    }

    /**
     * Must run before startDownloadApp for progress to show in the notification, and after
     * setAdMetaInfo so the title is set. The id is the second half of the millisecond clock's
     * decimal string: "1234567890123" has 13 digits, substring from index 6 gives "7890123", so
     * the id is 7890123.
     */
    public void createNotify() {
        String time = System.currentTimeMillis() + "";
        time = time.substring(time.length() / 2, time.length());
        this.notificationId = Integer.parseInt(time);

        notificationManager = LYNotificationUtils.getInstance(context).getNotificationManager();

        notificationBuilder = LYNotificationUtils.getInstance(context).getNotificationBuilder();
        notificationBuilder.setSmallIcon(R.drawable.ly_ic_task_coin);
        if (largeIcon == null) {
            BitmapDrawable iconDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ly_ic_task_coin);
            largeIcon = iconDrawable.getBitmap();

        }
        // The builder starts at 0 of 100 and ongoing, and handler message 4 moves it forward.
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText("0%");
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setOngoing(true);

        notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT;
        notification.icon = android.R.drawable.stat_sys_download;

        notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Must be called before startDownloadApp, because it supplies downloadUrl, packageName for the
     * preferences key and title for the notification; adMetaInfo must be non-null.
     */
    public void setAdMetaInfo(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel) {
        this.adDisplayModel = adDisplayModel;
        this.adMetaInfo = adMetaInfo;
        packageName = adMetaInfo.getPackageName();
        downloadUrl = adMetaInfo.getDownLoadUrl();
        title = adMetaInfo.title;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }


    public static String getLogTag() {
        return AppDownloadUtils.class.getSimpleName();
    }

    /**
     * Runs on a worker thread. It waits 500 ms, then either spends one retry and calls
     * startDownloadApp again or posts failure. For example, retryCount 2 allows two more attempts
     * before message 3. Because downloadStarted is already true, the retry skips rereading the
     * .cfg and resumes from the in-memory fields.
     */
    public static void retryDownload(final AppDownloadUtils downloader) {
        //停500毫秒再去下载
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //尝试重新下载
        if (downloader.retryCount > 0) {
            downloader.retryCount--;
            downloader.startDownloadApp();
        } else {
            downloader.handler.sendEmptyMessage(3);
        }
    }

    /**
     * Writes the value as eight bytes, least significant first, which is the order readLong
     * expects. For example, 258 is written as 02 01 00 00 00 00 00 00.
     */
    public static void writeLong(OutputStream output, long value) throws IOException {
        output.write((byte) (value >>> 0));
        output.write((byte) (value >>> 8));
        output.write((byte) (value >>> 16));
        output.write((byte) (value >>> 24));
        output.write((byte) (value >>> 32));
        output.write((byte) (value >>> 40));
        output.write((byte) (value >>> 48));
        output.write((byte) (value >>> 56));
    }

    /**
     * Each call, including every retry, starts a new worker thread; the setup block runs only on
     * the first call.
     */
    public void startDownloadApp() {
        Log.i(getLogTag(), "startDownloadApp: " + downloadUrl);
        // The contains check keeps a retry from adding the same URL twice.
        if (!TextUtils.isEmpty(downloadUrl) && !downloadUrls.contains(downloadUrl)) {
            downloadUrls.add(downloadUrl);
        }
        if (!downloadStarted) {
            saveDir = new File(Environment.getExternalStorageDirectory(), "c_download").getAbsolutePath();
            if (!new File(saveDir).exists()) {
                new File(saveDir).mkdirs();
            }
            fileName = LYMd5.md5sum(downloadUrl) + ".apk";

            File file = new File(saveDir, fileName + ".cfg");
            // The .cfg holds totalLength and then downloadedBytes. A file shorter than 16 bytes
            // throws EOFException, which is caught here, so the fields keep whatever had been read
            // by then.
            if (file.exists() && file.isFile()) {
                FileInputStream input = null;
                try {
                    input = new FileInputStream(file);
                    totalLength = readLong(input);
                    downloadedBytes = readLong(input);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            downloadStarted = true;
            // Because of the downloadStarted guard, onDownloadStart fires once per instance, on
            // the thread of the first call.
            if (downloadListener != null) {
                downloadListener.onDownloadStart(adMetaInfo, adDisplayModel);
            }
        }
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Connects lazily: the request is sent when getResponseCode runs below.
                HttpURLConnection connection = openDownloadConnection(AppDownloadUtils.this);
                if (connection != null) {
                    int resCode = 0;
                    try {
                        // If this throws, resCode stays 0 and the attempt goes to the retry
                        // branch.
                        resCode = connection.getResponseCode();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Any 2xx or 3xx status is accepted as a response to download.
                    if (resCode >= HttpURLConnection.HTTP_OK && resCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                        // On a ranged request this is the number of remaining bytes, not the whole
                        // file, and it is -1 when the server sends no length.
                        int length = connection.getContentLength();
                        File file = new File(saveDir, fileName);
                        File tmpFile = new File(saveDir, fileName + ".tmp");
                        // A finished file already exists: it is reused without downloading if its
                        // size matches the reported length; otherwise both files are removed, the
                        // state is reset to zero, and another attempt starts.
                        if (file.exists()) {
                            if (file.length() == length) {
                                connection.disconnect();
                                Message message = new Message();
                                message.what = 5;
                                message.obj = file.getAbsolutePath();
                                handler.sendMessage(message);
                                return;
                            } else {
                                File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
                                file.renameTo(renamed);
                                renamed.delete();
                                if (tmpFile.exists()) {
                                    renamed = new File(tmpFile.getAbsolutePath() + System.currentTimeMillis());
                                    tmpFile.renameTo(renamed);
                                    renamed.delete();
                                }
                                connection.disconnect();
                                downloadedBytes = 0;
                                totalLength = 0;
                                writeConfig(AppDownloadUtils.this);
                                retryDownload(AppDownloadUtils.this);
                                return;
                            }
                        }
                        // Checks that a resumed response continues the earlier one. For example,
                        // with totalLength 10,000,000 and downloadedBytes 4,000,000 the server
                        // must send 6,000,000; a full 10,000,000 response gives 14,000,000, so the
                        // state and the .tmp are discarded and a fresh attempt starts.
                        if (downloadedBytes != 0 && totalLength != 0) {
                            if (length + downloadedBytes != totalLength) {
                                downloadedBytes = 0;
                                totalLength = 0;
                                writeConfig(AppDownloadUtils.this);
                                if (tmpFile.exists()) {
                                    File renamed = new File(tmpFile.getAbsolutePath() + System.currentTimeMillis());
                                    tmpFile.renameTo(renamed);
                                    renamed.delete();
                                }
                                connection.disconnect();
                                retryDownload(AppDownloadUtils.this);
                                return;
                            }
                        } else {
                            // Fresh download: the reported length becomes the expected total.
                            totalLength = length;
                        }
                        InputStream input = null;
                        try {
                            input = connection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (input == null) {
                            connection.disconnect();
                            retryDownload(AppDownloadUtils.this);
                            return;
                        }
                        RandomAccessFile output = null;
                        try {
                            output = new RandomAccessFile(tmpFile, "rw");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // An unopenable .tmp file ends the download with failure directly instead
                        // of going through retryDownload.
                        if (output == null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            connection.disconnect();
                            handler.sendEmptyMessage(3);
                            return;
                        }

                        long tmpFileLength = 0;
                        try {
                            tmpFileLength = output.length();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The .tmp is shorter than the recorded progress, so the saved offset
                        // would leave a gap; everything is reset and a fresh attempt starts.
                        if (downloadedBytes > tmpFileLength) {
                            downloadedBytes = 0;
                            totalLength = 0;
                            writeConfig(AppDownloadUtils.this);
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            connection.disconnect();
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (tmpFile.exists()) {
                                File renamed = new File(tmpFile.getAbsolutePath() + System.currentTimeMillis());
                                tmpFile.renameTo(renamed);
                                renamed.delete();
                            }
                            retryDownload(AppDownloadUtils.this);
                            return;
                        }

                        // A fresh download posts 0% first so listeners see progress start before
                        // the first threshold is crossed.
                        if (downloadedBytes == 0) {
                            Message message = new Message();
                            message.obj = 0;
                            message.what = 4;
                            handler.sendMessage(message);
                        }

                        byte[] buffer = new byte[8192];
                        int numRead;
                        try {
                            // Writing resumes at the recorded offset, so any bytes already in the
                            // .tmp past that point are overwritten.
                            output.seek(downloadedBytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        long lastNotifiedProgress = 0;
                        try {
                            while ((numRead = input.read(buffer)) != -1) {
                                output.write(buffer, 0, numRead);
                                downloadedBytes += numRead;
                                // The .cfg is rewritten after every chunk of up to 8192 bytes, so
                                // an interrupted run can resume from the last chunk written.
                                writeConfig(AppDownloadUtils.this);
                                // Integer percent of the total, for example 3,000,000 of
                                // 10,000,000 gives 30.
                                final int progress = (int) (downloadedBytes * 100 / totalLength);
                                // Posts only when the percent exceeds the last posted value by
                                // more than 2. Starting from 0, progress 3 is posted, and then the
                                // next post needs 6.
                                if ((progress - 2) > lastNotifiedProgress) {
                                    lastNotifiedProgress = progress;
                                    //每2%通知一次
                                    Message message = new Message();
                                    message.obj = progress;
                                    message.what = 4;
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            //关闭
                            try {
                                input.close();
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // A byte count that differs from the expected total is reported as
                        // failure; otherwise the .tmp becomes the final APK.
                        if (downloadedBytes != totalLength && totalLength >= 0) {
                            handler.sendEmptyMessage(3);

                        } else {
                            // This rename is what makes isDownloaded return true for the URL.
                            if (tmpFile.renameTo(new File(saveDir, fileName))) {
                                //下载完毕
                                Message message = new Message();
                                message.what = 5;
                                message.obj = new File(saveDir, fileName).getAbsolutePath();
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        }
                        connection.disconnect();
                    } else {
                        // A status outside 2xx and 3xx goes through retryDownload.
                        connection.disconnect();
                        retryDownload(AppDownloadUtils.this);
                    }
                } else {
                    // No connection, for example from a malformed or null URL, also goes through
                    // retryDownload.
                    retryDownload(AppDownloadUtils.this);
                }
            }
        });

        downloadThread.start();
    }

    /**
     * Configures but does not send the request, and returns null if the URL cannot be parsed or
     * opened. A non-zero downloadedBytes adds an open-ended byte range so the server sends only
     * the rest. The connect timeout is 5 s and the read timeout is 30 s.
     */
    public static HttpURLConnection openDownloadConnection(AppDownloadUtils downloader) {
        HttpURLConnection connection = null;
        URL url;
        try {
            url = new URL(downloader.downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setInstanceFollowRedirects(true);
            if (downloader.downloadedBytes > 0) {
                connection.setRequestProperty("RANGE", "bytes=" + downloader.downloadedBytes + "-");
            }
            connection.setRequestProperty("User-Agent", "AnyDownloader");
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return connection;
    }

    /**
     * Overwrites the .cfg with 16 bytes, totalLength then downloadedBytes, in the order
     * startDownloadApp reads them back; errors are only printed.
     */
    public static void writeConfig(AppDownloadUtils downloader) {
        File file = new File(downloader.saveDir, downloader.fileName + ".cfg");
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (output != null) {
            try {
                writeLong(output, downloader.totalLength);
                writeLong(output, downloader.downloadedBytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (output != null)
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Rebuilds a value from eight bytes, least significant first, and throws EOFException if the
     * stream ends before all eight are read.
     */
    public static long readLong(InputStream input) throws IOException {
        long result = 0;
        int i = input.read();
        if (i == -1) {
            throw new EOFException();
        }
        result |= (i & 0xFFL) << 0;

        i = input.read();
        if (i == -1) {
            throw new EOFException();
        }
        result |= (i & 0xFFL) << 8;

        i = input.read();
        if (i == -1) {
            throw new EOFException();
        }
        result |= (i & 0xFFL) << 16;

        i = input.read();
        if (i == -1) {
            throw new EOFException();
        }
        result |= (i & 0xFFL) << 24;
        i = input.read();
        if (i == -1) {
            throw new EOFException();
        }
        result |= (i & 0xFFL) << 32;
        i = input.read();
        if (i == -1) {
            throw new EOFException();
        }
        result |= (i & 0xFFL) << 40;
        i = input.read();
        if (i == -1) {
            throw new EOFException();
        }
        result |= (i & 0xFFL) << 48;
        i = input.read();
        if (i == -1) {
            throw new EOFException();
        }
        result |= (i & 0xFFL) << 56;
        return result;
    }

    /**
     * All callbacks except onDownloadStart come from the handler, on the thread that constructed
     * the downloader; onDownloadStart fires on the thread of the first startDownloadApp call.
     */
    public interface DownloadListener {

        /**
         * 下载开始
         */
        void onDownloadStart(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel);

        /**
         * 下载进度
         */
        void onDownloadProgress(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel, int progress);

        /**
         * 安装开始
         */
        void onInstallStart(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel);

        /**
         * 下载好apk地址
         */
        void onDownloaded(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel, String filePath);

        /**
         * 下载失败
         */
        void onDownloadFail(AdMetaInfo adMetaInfo, AdDisplayModel adDisplayModel);
    }

}
