/*
 * Describes one sound requested from JavaScript. bid identifies it, url is where it downloads
 * from, file is the local path set after download and soundID is its current SoundPool sample.
 * preloadAudio queues a download with the app's download manager and forwards success, failure and
 * cancellation to the given listener, while progress is only logged. loop is passed on as the play
 * loop count.
 */
package com.tencent.tmgp.birdq.utils;

import android.util.Log;

import com.tencent.tmgp.birdq.MyApplication;
import com.tencent.tmgp.birdq.WebViewJavascriptBridge;
import com.talrodex.download.DownloadListener;
import com.talrodex.download.DownloadTask;

public class SoundObject {
	public String file;
	public Integer bid;
	public String url;
	public int soundID;
	/**
	 * Loop count that SoundManager passes to SoundPool.play.
	 */
	private int loop;
	private int refresh;
	public WebViewJavascriptBridge.WVJBResponseCallback jsCallback;

	public Integer getBid() {
		return bid;
	}

	public void setBid(Integer bid) {
		this.bid = bid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void preloadAudio(final PreloadSoundListener lisener) {
		// With no url nothing is queued and the listener is never called, so JavaScript gets no
		// reply.
		if (url != null) {
			DownloadTask task = new DownloadTask();
			// Task id and file name both come from bid, e.g. bid 12 gives id "12" and name
			// bid_12.mp3.
			task.setId(String.valueOf(bid));
			String targetFileName = "bid_" + bid + ".mp3";
			task.setName(targetFileName);
			task.setUrl(url);
			MyApplication.downloadMgr.addDownloadTask(task,
					new DownloadListener() {

						@Override
						public void onDownloadUpdated(DownloadTask task,
								long finishedSize, long trafficSpeed) {
							Log.d("SoundObject",String.valueOf(finishedSize));
							
						}

						@Override
						public void onDownloadSuccessed(DownloadTask task) {
							lisener.onDownloadSuccessed(task);
							
						}

						@Override
						public void onDownloadStart(DownloadTask task) {
						}

						@Override
						public void onDownloadRetry(DownloadTask task) {
						}

						@Override
						public void onDownloadResumed(DownloadTask task) {
						}

						@Override
						public void onDownloadPaused(DownloadTask task) {
						}

						@Override
						public void onDownloadFailed(DownloadTask task) {
							lisener.onDownloadFailed(task);
							
						}

						@Override
						public void onDownloadCanceled(DownloadTask task) {
							lisener.onDownloadCanceled(task);
							
						}
					});
		}
	}

	public int getSoundID() {
		return soundID;
	}

	public void setSoundID(int soundID) {
		this.soundID = soundID;
	}

	public int getLoop() {
		return loop;
	}

	public void setLoop(int loop) {
		this.loop = loop;
	}

	public int getRefresh() {
		return refresh;
	}

	public void setRefresh(int refresh) {
		this.refresh = refresh;
	}

}
