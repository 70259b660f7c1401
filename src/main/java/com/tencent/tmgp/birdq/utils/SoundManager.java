/*
 * Audio front end for the process: short effects play through a SoundPool and background music
 * through a bound MusicService. getInstance creates the singleton, starts the service and binds to
 * it. setup must then run before preload, playLocalSound or stopSound, because it creates the
 * pool, the bid-keyed cache and the volume ratio. preload downloads a sound once, caches it by bid
 * and reports the result to the object's JavaScript callback; the play methods act only on cached
 * bids and return false otherwise.
 */
package com.tencent.tmgp.birdq.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;

import com.tencent.tmgp.birdq.MyApplication;
import com.talrodex.download.DownloadTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundManager implements ServiceConnection{
	private static SoundManager instance;
	private SoundPool sp;
	/**
	 * Keyed by bid and filled only after a successful download; the play path reuses the stored
	 * object's file and soundID.
	 */
	private HashMap<Integer, SoundObject> spMap;
	private Context ctx;
	/**
	 * Music-stream volume divided by its maximum, e.g. 9 of 15 gives 0.6; captured once in setup
	 * and used for both channels of every effect.
	 */
	private float volumnRatio;
	/**
	 * Stream ID of the last effect started, which stopSound stops.
	 */
	private int currentSoundID;
	/**
	 * Null until the binding connects and again after a disconnect; during those times the
	 * background-music methods do nothing.
	 */
	private MusicService mServ;
	private boolean mIsBound = false;

	private SoundManager() {
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
			// A new instance always has mIsBound false, so this runs once, on first creation.
			if(!instance.mIsBound){
				Intent music = new Intent(MyApplication.mContext, MusicService.class);
				// The service is started as well as bound, so it can keep running apart from the
				// binding.
				MyApplication.mContext.startService(music);
				instance.doBindService();
			}
		}
		return instance;
	}

	public void setup(Context ctx) {
		this.ctx = ctx;
		// At most 5 effects play at once on the music stream.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		spMap = new HashMap<Integer, SoundObject>();
		AudioManager am = (AudioManager) this.ctx
				.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float audioCurrentVolumn = am
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumnRatio = audioCurrentVolumn / audioMaxVolumn;
	}

	public boolean preload(final SoundObject so) {
		boolean result = false;
		// For a cached bid it reloads the file and returns true without calling JavaScript;
		// otherwise it starts a download and returns false, and the result arrives later through
		// the callback.
		if (spMap.containsKey(so.bid)) {
			so.setSoundID(sp.load(spMap.get(so.bid).file, 1));
			result = true;
		} else {
			so.preloadAudio(new PreloadSoundListener() {

				@Override
				public void onDownloadSuccessed(DownloadTask task) {
					// Records the saved path, caches the object, loads it into the pool and
					// replies code 0 to JavaScript.
					so.file = task.getDownloadSavePath();
					spMap.put(so.bid, so);
					so.setSoundID(sp.load(so.file, 1));
					JSONObject ob = new JSONObject();
					try {
						ob.put("code", 0);
						ob.put("msg", "");
						so.jsCallback.callback(ob.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onDownloadStart(DownloadTask task) {
				}

				@Override
				public void onDownloadRetry(DownloadTask task) {
				}

				@Override
				public void onDownloadFailed(DownloadTask task) {
					// Failure replies code 1 with a message; start, retry and cancel send nothing,
					// so a cancelled download never reaches JavaScript.
					JSONObject ob = new JSONObject();
					try {
						ob.put("code", 1);
						ob.put("msg", "下载失败");
						so.jsCallback.callback(ob.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onDownloadCanceled(DownloadTask task) {
				}
			});
		}

		return result;
	}

	public boolean playLocalSound(final SoundObject so) {
		boolean result = false;
		if (spMap.containsKey(so.bid)) {
			final SoundObject saved = spMap.get(so.bid);
			// This replaces any earlier load listener on the pool. Each call loads the file again,
			// giving a new sample ID; the bid's previous sample is unloaded.
			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					// Only this call's own load plays; a preload's load is not this call's.
					if (sampleId != saved.getSoundID()) {
						return;
					}
					so.setSoundID(sampleId);
					// Plays at priority 1 and normal rate with the object's loop count; the
					// returned stream ID is the one stopSound later stops.
					setCurrentSoundID(sp.play(so.getSoundID(), volumnRatio, volumnRatio, 1,
							so.getLoop(), 1.0f));
					JSONObject ob = new JSONObject();
					try {
						ob.put("code", 0);
						ob.put("msg", "");
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Inside finally, so JavaScript gets a reply even if building the JSON
						// fails.
						so.jsCallback.callback(ob.toString());
					}
				}
			});
			// The new sample ID is stored in saved right away, before the asynchronous completion
			// compares against it.
			sp.unload(saved.getSoundID());
			saved.setSoundID(sp.load(saved.file, 1));

			result = true;
		}
		return result;
	}

	/**
	 * Uses the cached file path but the caller's loop flag; returns true for a cached bid even
	 * when no service is connected and nothing plays.
	 */
	public boolean playLocalBackSound(final SoundObject so) {
		boolean result = false;
		if (spMap.containsKey(so.bid)) {
			if(mServ!=null){
				mServ.setMusicFilePath(spMap.get(so.bid).file);
				mServ.setLoop(so.getLoop());
				mServ.start();
			}

			result = true;
		}
		return result;
	}

	/**
	 * The argument is not used; this stops the last stream started by playLocalSound.
	 */
	public void stopSound(SoundObject so) {
		sp.stop(currentSoundID);
	}
	
	public void stopBackSound(){
		if(mServ!=null){
			mServ.stop();
		}
	}
	
	public void pauseBackMusic(){
		if(mServ!=null){
			mServ.pause();
		}
	}
	
	public void playBackMusic(){
		if(mServ!=null){
			mServ.start();
		}
	}
	
	public void resumeBackMusic(){
		if(mServ!=null){
			mServ.resume();
		}
	}
	
	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public int getCurrentSoundID() {
		return currentSoundID;
	}

	public void setCurrentSoundID(int currentSoundID) {
		this.currentSoundID = currentSoundID;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only for an in-process binder of type MusicService.ServiceBinder.
		mServ = ((MusicService.ServiceBinder)service).getService();		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mServ = null;
	}

	public void doBindService(){
		Intent intent = new Intent(MyApplication.mContext,MusicService.class);
		MyApplication.mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		// Marked bound as soon as the request is made, before onServiceConnected arrives.
		mIsBound = true;
	}
	
	public void doUnbindService(){
		if(mIsBound){
			MyApplication.mContext.unbindService(this);
			mIsBound = false;
		}
	}
	
}
