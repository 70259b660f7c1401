/*
 * Download lifecycle callbacks; SoundObject.preloadAudio forwards only success, failure and
 * cancellation, never start or retry.
 */
package com.tencent.tmgp.birdq.utils;

import com.talrodex.download.DownloadTask;

public interface PreloadSoundListener {

	public void onDownloadSuccessed(DownloadTask downloadTask);

	public void onDownloadStart(DownloadTask downloadTask);

	public void onDownloadRetry(DownloadTask downloadTask);

	public void onDownloadFailed(DownloadTask downloadTask) ;

	public void onDownloadCanceled(DownloadTask downloadTask) ;

}
