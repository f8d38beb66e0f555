/*
 * Replays sound requests that AudioManager deferred because the sample or BGM was not ready. Each
 * message's what picks playSE or playBGM, and its obj carries the PendingPlayRequest. The
 * no-argument super binds this handler to the constructing thread's looper.
 */
package com.cybelix.game.android.app;

import android.os.Handler;
import android.os.Message;

class AudioHandler extends Handler {

    final AudioManager audioManager;

    AudioHandler(AudioManager owner) {
        super();
        audioManager = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other code is ignored.
        switch (msg.what) {
            case AudioManager.MSG_PENDING_PLAY_SE: { // pending sound effect
                PendingPlayRequest request = (PendingPlayRequest) msg.obj;
                audioManager.playSE(request.audioId, request.volume, request.loop, request.rate);
                break;
            }
            case AudioManager.MSG_PENDING_PLAY_BGM: { // pending BGM
                PendingPlayRequest request = (PendingPlayRequest) msg.obj;
                // Only the id and volume are passed on; playBGM itself always loops.
                audioManager.playBGM(request.audioId, request.volume);
                break;
            }
        }
    }
}
