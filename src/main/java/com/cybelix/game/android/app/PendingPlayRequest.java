/*
 * An immutable snapshot of one deferred play call's arguments. It is stored as a Message's obj so
 * AudioHandler can replay it later.
 */
package com.cybelix.game.android.app;

final class PendingPlayRequest {
    final AudioManager audioManager;
    final int audioId;
    final float volume;
    final int loop;
    final float rate;

    PendingPlayRequest(AudioManager owner, int audioId, float volume, int loop, float rate) {
        audioManager = owner;
        this.audioId = audioId;
        this.volume = volume;
        this.loop = loop;
        this.rate = rate;
    }
}
