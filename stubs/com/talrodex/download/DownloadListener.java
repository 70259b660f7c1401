// Stand-in for the download component's listener (com.talrodex.download), which no registry serves.
package com.talrodex.download;

/**
 * Called on the main thread as a task goes on.
 */
public interface DownloadListener {

    void onDownloadUpdated(DownloadTask task, long finishedSize, long trafficSpeed);

    void onDownloadSuccessed(DownloadTask task);

    void onDownloadStart(DownloadTask task);

    void onDownloadRetry(DownloadTask task);

    void onDownloadResumed(DownloadTask task);

    void onDownloadPaused(DownloadTask task);

    void onDownloadFailed(DownloadTask task);

    void onDownloadCanceled(DownloadTask task);
}
