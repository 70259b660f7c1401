// Stand-in for the download component's manager (com.talrodex.download), which no registry serves:
// a small working replacement that downloads over HTTP into the app's files folder.
package com.talrodex.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each task on a worker thread into a file named by the task's name in the app's files
 * folder, and reports to the task's listener on the main thread.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addDownloadTask(final DownloadTask task, final DownloadListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        listener.onDownloadStart(task);
                    }
                });
                File target = new File(context.getFilesDir(), task.getName());
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    long finished = 0;
                    long started = System.currentTimeMillis();
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            finished += n;
                        }
                    }
                    final long size = finished;
                    final long speed = size * 1000 / Math.max(1, System.currentTimeMillis() - started);
                    task.setDownloadSavePath(target.getAbsolutePath());
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onDownloadUpdated(task, size, speed);
                            listener.onDownloadSuccessed(task);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "download failed: " + task.getUrl(), e);
                    target.delete();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onDownloadFailed(task);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
