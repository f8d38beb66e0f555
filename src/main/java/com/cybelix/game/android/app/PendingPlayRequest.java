package com.cybelix.game.android.app;

/**
 * Holds a copy of one play call's arguments, carried in Message.obj until the retry runs.
 */
final class PendingPlayRequest {
    final AudioManager audioManager;
    final int audioId;
    final float volume;
    final int loop;
    final float rate;

    PendingPlayRequest(AudioManager owner, int id, float v, int l, float r) {
        audioManager = owner;
        audioId = id;
        volume = v;
        loop = l;
        rate = r;
    }
}
