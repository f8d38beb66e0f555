package com.cybelix.game.android.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.cybelix.game.android.annotation.CalledByJNI;
import com.cybelix.game.android.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays short sound effects through a SoundPool and one looping background track (BGM) through a
 * MediaPlayer. Audio ids are looked up in the resource map given to the constructor.
 */
@CalledByJNI
public class AudioManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        SoundPool.OnLoadCompleteListener {

    public static final int DEFAULT_PRIORITY = 1;
    public static final float DEFAULT_VOLUME = 1;
    public static final float DEFAULT_RATE = 1;
    public static final int DEFAULT_MAX_STREAMS = 4;
    public static final int INFINITIVE_LOOP = -1;
    public static final int NO_LOOP = 0;

    private final static String TAG = AudioManager.class.getSimpleName();

    final static int MSG_PENDING_PLAY_SE = 1;
    final static int MSG_PENDING_PLAY_BGM = MSG_PENDING_PLAY_SE + 1;

    /**
     * Delay in milliseconds before a play request that could not start is tried again.
     */
    private final static long DELAY = 100L;

    /**
     * Maps audioId to SoundPool sound id. SparseIntArray returns 0 for a missing key, so 0 means
     * not loaded and is never stored.
     */
    protected final SparseIntArray mAudioSoundMap = new SparseIntArray();
    /**
     * Maps sound id to its most recent stream id. A newer play of the same sound replaces the
     * entry, so stop, pause, resume, volume and rate reach only the latest stream.
     */
    protected final SparseIntArray mSoundStreamMap = new SparseIntArray();
    /**
     * Maps sound id to the status SoundPool reported for its load. 0, also given for a missing
     * key, means loaded or still loading; any other value means the sample failed to load.
     */
    protected final SparseIntArray mSoundLoadStatusMap = new SparseIntArray();

    private final Context mContext;

    private final MediaPlayer mMediaPlayer;

    private final SoundPool mPool;

    private final SparseArray<String> mAudioResourceMap;

    /**
     * 0 means no BGM, a negative value means that id is still preparing, and a positive value
     * means it is prepared. For example, -7 while id 7 prepares, then 7 after onPrepared.
     */
    private int mBGMAudioId = 0;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be built on a thread that has one. Retries run on that thread.
     */
    private final Handler mHandler = new AudioHandler(this);

    public Context getContext() {
        return mContext;
    }

    public AudioManager(Context context, int maxStreams, SparseArray<String> audios) {
        mContext = context;
        mMediaPlayer = createMediaPlayer();
        // 3 is android.media.AudioManager.STREAM_MUSIC
        mPool = new SoundPool(maxStreams, android.media.AudioManager.STREAM_MUSIC, 0);
        mPool.setOnLoadCompleteListener(this);
        mAudioResourceMap = audios;
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        // 3 is android.media.AudioManager.STREAM_MUSIC
        mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
        return mediaPlayer;
    }

    /**
     * Returns the full path of the mapped file, or null when the id is unmapped or maps to an
     * empty name. It does not check that the file exists.
     */
    protected String getAudioPath(int audioId) {
        String resourceFile = mAudioResourceMap.get(audioId);

        if (!TextUtils.isEmpty(resourceFile)) {
            String resourcePath = AppConfig.getInstance().getResourcePath();
            return new File(resourcePath, resourceFile).toString();
        }
        return null;
    }

    /**
     * Returns the new sound id, or 0 when the id is unmapped, the file is missing or SoundPool
     * refuses it. The sample loads asynchronously, so a returned id may not be playable yet.
     */
    private int loadSound(int audioId) {
        String resourceFile = mAudioResourceMap.get(audioId);
        if (!TextUtils.isEmpty(resourceFile)) {
            String resourcePath = AppConfig.getInstance().getResourcePath();
            File audioFile = new File(resourcePath, resourceFile);
            if (audioFile.exists()) {
                int soundId = mPool.load(audioFile.toString(), DEFAULT_PRIORITY);
                Log.d(TAG, "Loading audio %d(%s) as %d.", audioId, resourceFile, soundId);
                if (soundId != 0)
                    mAudioSoundMap.put(audioId, soundId);
                return soundId;
            }
        }
        return 0;
    }

    public int getBGMAudioId() {
        // Drops the loading sign, so an id that is still preparing already counts as the current
        // BGM. For example, -7 gives 7.
        return mBGMAudioId < 0 ? -mBGMAudioId : mBGMAudioId;
    }

    public int loadSE(int audioId) {
        int soundId = mAudioSoundMap.get(audioId);
        if (soundId == 0) {
            return loadSound(audioId);
        }
        return soundId;
    }

    /**
     * Returns true at once when the id is current or still preparing, without restarting it.
     * Otherwise the player is reset and prepared asynchronously, and true only means preparation
     * started.
     */
    public boolean loadBGM(int audioId) {
        if (audioId == getBGMAudioId()) {
            return true;
        }
        if (mMediaPlayer.isPlaying()) {
            unloadBGM();
        }
        // setDataSource is only accepted in the idle state, which reset returns to. The old id
        // and its queued play retries go with it.
        mMediaPlayer.reset();
        mBGMAudioId = 0;
        mHandler.removeMessages(MSG_PENDING_PLAY_BGM);
        boolean ready = false;
        String resourceFile = mAudioResourceMap.get(audioId);
        if (!TextUtils.isEmpty(resourceFile)) {
            String resourcePath = AppConfig.getInstance().getResourcePath();
            File audioFile = new File(resourcePath, resourceFile);
            if (audioFile.exists()) {
                try {
                    mMediaPlayer.setDataSource(audioFile.toString());
                    mMediaPlayer.prepareAsync();
                    // A negative id marks the BGM as loading until onPrepared is called.
                    mBGMAudioId = -audioId;
                    Log.d(TAG, "Loading BGM %d.", audioId);
                    ready = true;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ready;
    }

    public void unloadSE(int audioId) {
        int soundId = mAudioSoundMap.get(audioId);

        if (soundId != 0) {
            Log.d(TAG, "Unload audio %d(soundId=%d).", audioId, soundId);
            mPool.unload(soundId);
            mSoundStreamMap.delete(soundId);
            mAudioSoundMap.delete(audioId);
        }
    }

    public void unloadBGM() {
        // Stops only when something was loaded. The reset runs either way and returns the player
        // to idle, and a queued play retry is dropped.
        if (mBGMAudioId != 0) {
            Log.d(TAG, "Unloading BGM %s.", mBGMAudioId);
            mMediaPlayer.stop();
        }
        mMediaPlayer.reset();
        mBGMAudioId = 0;
        mHandler.removeMessages(MSG_PENDING_PLAY_BGM);
    }

    /**
     * @param loop    0 means play once, -1 means forever, 1 means play twice, and so on.
     * @param rate    The rate must be in the range of 0.5 to 2.0.
     */
    public void playSE(int audioId, float volume, int loop, float rate) {
        int soundId = mAudioSoundMap.get(audioId);
        if (soundId == 0) {
            soundId = loadSound(audioId);
        }

        if (soundId != 0) {
            int streamId = mPool.play(soundId, volume, volume, DEFAULT_PRIORITY, loop, rate);
            // SoundPool returns 0 when it cannot play, often because the sample is still loading.
            // The request is then retried after DELAY, and each failed retry schedules another
            // until the sample has failed to load.
            if (streamId > 0) {
                Log.d(TAG, "Playing audio %d(soundId=%d, streamId=%d).", audioId, soundId, streamId);
                mSoundStreamMap.put(soundId, streamId);
            } else if (mSoundLoadStatusMap.get(soundId) == 0) {
                Log.w(TAG, "Failed to play audio %d(soundId=%d).", audioId, soundId);
                PendingPlayRequest request = new PendingPlayRequest(
                        this, audioId, volume, loop, rate);
                Message msg = mHandler.obtainMessage(MSG_PENDING_PLAY_SE, request);
                mHandler.sendMessageDelayed(msg, DELAY);
            }
        }
    }

    /**
     * Plays the BGM in a loop. If it is not prepared yet, it is loaded if needed and playing is retried later.
     */
    public void playBGM(int audioId, float volume) {
        // Matches only a prepared BGM, because a preparing one is stored negated.
        if (audioId == mBGMAudioId) {
            if (!mMediaPlayer.isPlaying()) {
                Log.d(TAG, "Play BGM %d.", audioId);
                mMediaPlayer.setVolume(volume, volume);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            }
        } else {
            // A retry is queued while the id prepares, and it repeats every DELAY until onPrepared
            // makes the id positive. An id that cannot be loaded is not retried.
            if (audioId == -mBGMAudioId) {
                Log.d(TAG, "BGM %d is not ready, delay playing.", audioId);
            } else {
                Log.d(TAG, "Load BGM %d before playing.", audioId);
                if (!loadBGM(audioId)) {
                    return;
                }
            }

            PendingPlayRequest request = new PendingPlayRequest(
                    this, audioId, volume, INFINITIVE_LOOP, DEFAULT_RATE);
            Message msg = mHandler.obtainMessage(MSG_PENDING_PLAY_BGM, request);
            mHandler.sendMessageDelayed(msg, DELAY);
        }
    }

    public void stopSE(int audioId) {
        int soundId = mAudioSoundMap.get(audioId);

        if (soundId != 0) {
            int streamId = mSoundStreamMap.get(soundId);
            // A stream id of 0 means this sound has not been played since it was loaded.
            if (streamId != 0) {
                Log.d(TAG, "Stop audio %d(soundId=%d, streamId=%d).", audioId, soundId, streamId);
                mPool.stop(streamId);
            }
        }
    }

    public void stopBGM() {
        Log.d(TAG, "Stop BGM %s.", mBGMAudioId);
        if (mBGMAudioId != 0) {
            mMediaPlayer.stop();
            // A stopped player must be prepared again, so the next play of this id loads it anew.
            mBGMAudioId = 0;
        }
        mHandler.removeMessages(MSG_PENDING_PLAY_BGM);
    }

    public void pauseSE(int audioId) {
        int soundId = mAudioSoundMap.get(audioId);

        if (soundId != 0) {
            int streamId = mSoundStreamMap.get(soundId);
            if (streamId != 0) {
                Log.d(TAG, "Pause audio %d(soundId=%d, streamId=%d).", audioId, soundId, streamId);
                mPool.pause(streamId);
            }
        }
    }

    /**
     * This method pauses the current playing BGM.
     */
    public void pauseBGM() {
        Log.d(TAG, "Pause BGM %d.", mBGMAudioId);
        // Only a prepared BGM is paused. One that is still preparing is left alone.
        if (mBGMAudioId > 0 && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Pauses the BGM and every active SoundPool stream.
     */
    public void autoPause() {
        pauseBGM();
        mPool.autoPause();
    }

    public void resumeSE(int audioId) {
        int soundId = mAudioSoundMap.get(audioId);

        if (soundId != 0) {
            int streamId = mSoundStreamMap.get(soundId);
            if (streamId != 0) {
                Log.d(TAG, "Resume audio %d(soundId=%d, streamId=%d).", audioId, soundId, streamId);
                mPool.resume(streamId);
            }
        }
    }

    /**
     * This method resumes the prepared BGM.
     */
    public void resumeBGM() {
        Log.d(TAG, "Resume BGM %d.", mBGMAudioId);
        // Skips a BGM that is absent or still preparing, because start is only valid after
        // preparation.
        if (mBGMAudioId > 0) {
            mMediaPlayer.start();
        }
    }

    public void autoResume() {
        resumeBGM();
        mPool.autoResume();
    }

    public void setBGMVolume(float volume) {
        mMediaPlayer.setVolume(volume, volume);
    }

    public void setSEVolume(int audioId, float volume) {
        int soundId = mAudioSoundMap.get(audioId);

        if (soundId != 0) {
            int streamId = mSoundStreamMap.get(soundId);
            if (streamId != 0) {
                mPool.setVolume(streamId, volume, volume);
            }
        }
    }

    public void setSERate(int audioId, float rate) {
        int soundId = mAudioSoundMap.get(audioId);

        if (soundId != 0) {
            int streamId = mSoundStreamMap.get(soundId);
            if (streamId != 0) {
                mPool.setRate(streamId, rate);
            }
        }
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        Log.d(TAG, "Sound %d loaded: %d.", sampleId, status);
        mSoundLoadStatusMap.put(sampleId, status);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Only a pending id is flipped. A prepared or cleared id stays as it is.
        if (mBGMAudioId < 0) {
            mBGMAudioId = -mBGMAudioId;
            Log.d(TAG, "BGM %d is prepared.", mBGMAudioId);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // A BGM that fails to prepare or play is dropped with its queued play retries, and the
        // next load resets the player.
        mBGMAudioId = 0;
        mHandler.removeMessages(MSG_PENDING_PLAY_BGM);
        return true;
    }
}
