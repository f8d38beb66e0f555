package com.cybelix.game.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Sound as the native game builds it: effects through SoundPool, looping music through MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {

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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 50));
        SparseArray<String> audios = new SparseArray<>();
        audios.put(1, "click.ogg");
        audios.put(2, "table.mp3");

        AudioManager audio = new AudioManager(RuntimeEnvironment.getApplication(), 4, audios);
        audio.playSE(1, 1f, 0, 1f);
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
}
