/*
 * Drives Main's sound handlers from the page. preloadSound downloads a sound into the files folder
 * as bid_<bid>.mp3, and playLocalSound plays a preloaded file through SoundManager's SoundPool.
 * playLocalBackSound and stopBackSound run a looping MediaPlayer that follows pause and resume.
 * Answers that come after a download or a load are awaited by watching the WebView's last
 * evaluated script change.
 */
package com.tencent.tmgp.birdq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.tencent.tmgp.birdq.utils.SoundManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Preload, play, background music and stop. */
public class SoundTest extends AppTestBase {
    /**
     * Arbitrary bytes, compared byte for byte after the download.
     */
    private static final byte[] SOUND = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Counts requests for /sound.mp3, to show that a second preload downloads nothing.
     */
    private final AtomicInteger downloads = new AtomicInteger();

    /** Sends a call whose answer comes later, and waits for it. */
    private static JSONObject awaitReply(Main main, String handlerName, String data) throws Exception {
        callFromPage(main, handlerName, data);
        // This is the script last sent before the answer; a different one afterwards is the
        // delayed answer. String.valueOf covers a null script.
        String sent = shadowOf(webView(main)).getLastEvaluatedJavascript();
        waitUntil(() -> !String.valueOf(shadowOf(webView(main)).getLastEvaluatedJavascript()).equals(sent));
        return new JSONObject(lastMessageToPage(main).getString("responseData"));
    }

    private Main startWithPreloadedSound() throws Exception {
        server.createContext("/sound.mp3", exchange -> {
            downloads.incrementAndGet();
            // The exact length is sent, so the reply ends after these eight bytes.
            exchange.sendResponseHeaders(200, SOUND.length);
            exchange.getResponseBody().write(SOUND);
            exchange.close();
        });
        signIn(UserLoginType.QQ);
        Main main = startMain(true);
        JSONObject preloaded = awaitReply(main, "preloadSound",
                "{\"bid\":7,\"url\":\"" + url("/sound.mp3") + "\"}");
        assertEquals(0, preloaded.getInt("code"));
        return main;
    }

    @Test
    public void preloadThenPlayThroughSoundPool() throws Exception {
        Main main = startWithPreloadedSound();
        File file = new File(main.getFilesDir(), "bid_7.mp3");
        assertArrayEquals(SOUND, Files.readAllBytes(file.toPath()));

        // A preload of a bid already on disk answers at once, with code 0, without downloading
        // again.
        JSONObject again = new JSONObject(callFromPage(main, "preloadSound",
                "{\"bid\":7,\"url\":\"" + url("/sound.mp3") + "\"}"));
        assertEquals(0, again.getInt("code"));
        assertEquals(1, downloads.get());

        serve("/missing.mp3", 404, new byte[0]);
        // A 404 download answers code 1 with a download-failed message.
        JSONObject failed = awaitReply(main, "preloadSound", "{\"bid\":8,\"url\":\"" + url("/missing.mp3") + "\"}");
        assertEquals(1, failed.getInt("code"));
        assertEquals("下载失败", failed.getString("msg"));

        // SoundManager keeps its SoundPool in the private field sp, which is read by reflection to
        // reach the pool's shadow.
        Field pool = SoundManager.class.getDeclaredField("sp");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(SoundManager.getInstance()));
        // playLocalSound answers nothing at once: it answers when the pool reports its load done,
        // which notifyPathLoaded imitates.
        assertEquals(null, callFromPage(main, "playLocalSound", "{\"bid\":7,\"loop\":2}"));
        sounds.notifyPathLoaded(file.getPath(), true);
        idle();
        assertEquals(0, new JSONObject(lastMessageToPage(main).getString("responseData")).getInt("code"));
        // Only the play's own load plays: the two preloads' loads of the file don't.
        assertEquals(1, sounds.getPathPlaybacks(file.getPath()).size());
        assertEquals(2, sounds.getPathPlaybacks(file.getPath()).get(0).loop);
        // ShadowSoundPool's play returns stream id 1; the sample it played is the file's third load, id 3.
        assertEquals(1, SoundManager.getInstance().getCurrentSoundID());

        JSONObject unknown = new JSONObject(callFromPage(main, "playLocalSound", "{\"bid\":9}"));
        assertEquals(1, unknown.getInt("code"));
        // A bid that was never preloaded is refused.
        assertEquals("not preloaded yet .", unknown.getString("msg"));
    }

    @Test
    public void backgroundMusicPlaysPausesResumesAndStops() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer created, so the test can inspect the one the background
        // handler makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Main main = startWithPreloadedSound();
        String path = new File(main.getFilesDir(), "bid_7.mp3").getPath();
        // ShadowMediaPlayer needs media info for a data source before a player can use it; here
        // the media is 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));

        assertEquals(1, new JSONObject(callFromPage(main, "playLocalBackSound", "{\"bid\":9}")).getInt("code"));
        // A loop value of 1 makes the player loop.
        assertEquals(0, new JSONObject(callFromPage(main, "playLocalBackSound", "{\"bid\":7,\"loop\":1}"))
                .getInt("code"));
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // A second Main pauses and resumes the player, so the background music follows that
        // activity too, not only the one that started it.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        controller.resume();
        assertTrue(player.isPlaying());

        callFromPage(main, "stopBackSound", null);
        // Stopping releases the player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
