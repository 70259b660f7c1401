/*
 * Bound service that owns one MediaPlayer at a time for the background music. Callers set the path
 * and loop flag, then call start. start always releases the previous player and prepares a new one
 * synchronously. A paused flag makes resume restart only a player that this service paused. stop
 * and onDestroy release the player.
 */
package com.tencent.tmgp.birdq.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the background music with a MediaPlayer. SoundManager binds it.
 */
public class MusicService extends Service {
    private static final String TAG = "MusicService";

    private final IBinder mBinder = new ServiceBinder();
    private MediaPlayer mPlayer;
    private String musicFilePath;
    private int loop;
    private boolean paused = false;

    public class ServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setMusicFilePath(String musicFilePath) {
        this.musicFilePath = musicFilePath;
    }

    /** The SoundPool loop count: 0 plays once, any other value loops. */
    public void setLoop(int loop) {
        this.loop = loop;
    }

    /** Plays the set file from its start. */
    public void start() {
        // Releasing first means repeated start calls never leave two players running.
        stop();
        if (musicFilePath == null) {
            // Without a path, start ends with nothing playing.
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(musicFilePath);
            // MediaPlayer only loops forever or not at all, so every non-zero value, including -1,
            // means endless looping.
            mPlayer.setLooping(loop != 0);
            // prepare blocks the caller until the file is ready; on IOException the half-built
            // player is released through stop.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + musicFilePath, e);
            stop();
        }
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            // Set only when the player was actually playing, so pausing a stopped or already
            // paused player leaves resume with nothing to do.
            paused = true;
        }
    }

    public void resume() {
        if (mPlayer != null && paused) {
            mPlayer.start();
            paused = false;
        }
    }

    public void stop() {
        // Cleared even when there is no player, so a resume after stop does nothing.
        paused = false;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
