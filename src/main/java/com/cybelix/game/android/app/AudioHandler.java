package com.cybelix.game.android.app;

import android.os.Handler;
import android.os.Message;

/**
 * Runs retries queued by AudioManager through the same public play methods, which may queue
 * another retry.
 */
class AudioHandler extends Handler {

    final AudioManager audioManager;

    AudioHandler(AudioManager owner) {
        super();
        audioManager = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // 1 and 2 must equal MSG_PENDING_PLAY_SE and MSG_PENDING_PLAY_BGM in AudioManager. Any
        // other code is ignored.
        switch (msg.what) {
            case 1: { // pending sound effect
                PendingPlayRequest ppr = (PendingPlayRequest) msg.obj;
                audioManager.playSE(ppr.audioId, ppr.volume, ppr.loop, ppr.rate);
                break;
            }
            case 2: { // pending BGM
                PendingPlayRequest ppr = (PendingPlayRequest) msg.obj;
                audioManager.playBGM(ppr.audioId, ppr.volume);
                break;
            }
        }
    }
}
