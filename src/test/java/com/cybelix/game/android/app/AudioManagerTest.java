/*
 * Robolectric tests for AudioManager. They create empty audio files under the resource path and
 * register media info for the music files so the shadow MediaPlayer can prepare them. They then
 * call playSE, playBGM, stopBGM, pauseBGM and resumeBGM in the order a game would. The main looper
 * is advanced by hand so that delayed preparation and retries actually run, and results are read
 * from shadows and from private AudioManager fields.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Sound as the native game builds it: effects through SoundPool, looping music through MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {

    /**
     * The field is looked up on AudioManager itself whatever owner is passed, so renaming mPool,
     * mMediaPlayer or mHandler breaks these tests with NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = AudioManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void playsEffectsAndLoopsMusicOncePrepared() throws Exception {
        File data = new File(AppConfig.getInstance().getResourcePath());
        File click = new File(data, "click.ogg");
        File music = new File(data, "table.mp3");
        click.createNewFile();
        music.createNewFile();
        // The media info gives a 60000 ms duration and a 50 ms preparation delay, so the 300 ms
        // idles below leave the player prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 50));
        SparseArray<String> audios = new SparseArray<>();
        audios.put(1, "click.ogg");
        audios.put(2, "table.mp3");

        AudioManager audio = new AudioManager(RuntimeEnvironment.getApplication(), 4, audios);
        audio.playSE(1, 1f, 0, 1f);
        // Posted work runs before the test checks that the sample was played by its path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf((SoundPool) field(audio, "mPool")).wasPathPlayed(click.getPath()));

        audio.playBGM(2, 0.5f);
        assertEquals(2, audio.getBGMAudioId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MediaPlayer player = (MediaPlayer) field(audio, "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // as a device does: start on a stopped player is an error
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        audio.stopBGM();
        audio.playBGM(2, 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("the same music plays again after a stop", player.isPlaying());
    }

    @Test
    public void stoppedOrReplacedMusicDoesNotComeBack() throws Exception {
        File data = new File(AppConfig.getInstance().getResourcePath());
        SparseArray<String> audios = new SparseArray<>();
        for (String name : new String[] { "table.mp3", "lobby.mp3" }) {
            File music = new File(data, name);
            music.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 50));
            // Ids follow the order of insertion: table.mp3 gets 2 and lobby.mp3 gets 3.
            audios.put(audios.size() + 2, name);
        }
        AudioManager audio = new AudioManager(RuntimeEnvironment.getApplication(), 4, audios);
        // The player is fetched once, before any playback, so the later checks hold only while
        // AudioManager keeps this same MediaPlayer.
        MediaPlayer player = (MediaPlayer) field(audio, "mMediaPlayer");

        // the game stops the music while it still prepares
        audio.playBGM(2, 0.5f);
        audio.stopBGM();
        // 500 ms covers the 50 ms preparation, so a late prepared callback has had time to restart
        // the stopped music.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player.isPlaying());

        // the game switches to the lobby music before the table music is ready
        audio.playBGM(2, 0.5f);
        audio.playBGM(3, 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, audio.getBGMAudioId());
        assertTrue(player.isPlaying());

        // paused music is replaced by an id with no file: nothing is left to resume
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        audio.pauseBGM();
        assertFalse(audio.loadBGM(9));
        audio.resumeBGM();
        assertFalse(player.isPlaying());
    }

    /** A device's SoundPool: a sample that does not decode never plays. */
    @Implements(SoundPool.class)
    public static class UndecodableSoundPool extends ShadowSoundPool {
        /**
         * Returning 0, the failure stream id, from SoundPool's native play call makes every play
         * fail.
         */
        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            return 0;
        }
    }

    @Test
    @Config(shadows = UndecodableSoundPool.class)
    public void audioThatCannotLoadIsNotRetriedForever() throws Exception {
        File data = new File(AppConfig.getInstance().getResourcePath());
        File click = new File(data, "broken.ogg");
        File damaged = new File(data, "damaged.mp3");
        File cut = new File(data, "cut.mp3");
        for (File file : new File[] { click, damaged, cut }) {
            file.createNewFile();
        }
        // the player never gets ready for the cut file; the damaged one it refuses at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cut.getPath()), new ShadowMediaPlayer.MediaInfo(60000, -1));
        SparseArray<String> audios = new SparseArray<>();
        audios.put(1, "broken.ogg");
        audios.put(2, "damaged.mp3");
        audios.put(3, "cut.mp3");
        AudioManager audio = new AudioManager(RuntimeEnvironment.getApplication(), 4, audios);
        // Pending retries show up as messages on this handler: what 1 is checked after an effect
        // and what 2 after music.
        Handler retries = (Handler) field(audio, "mHandler");

        audio.playSE(1, 1f, 0, 1f);
        // The sample's load is reported as failed, after which no retry may stay queued.
        shadowOf((SoundPool) field(audio, "mPool")).notifyPathLoaded(click.getPath(), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse("a sample that failed to load", retries.hasMessages(1));

        audio.playBGM(9, 1f);
        assertFalse("an id with no file", retries.hasMessages(2));

        audio.playBGM(2, 1f);
        assertFalse("a file the player refuses", retries.hasMessages(2));
        assertFalse(audio.loadBGM(2));

        audio.playBGM(3, 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // An error is raised on the player while it is still preparing cut.mp3.
        shadowOf((MediaPlayer) field(audio, "mMediaPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse("a file that fails to prepare", retries.hasMessages(2));
        // After the failure no music is current, so the id reads 0.
        assertEquals(0, audio.getBGMAudioId());
    }
}
