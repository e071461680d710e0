package com.milerio.bluepiano.barcodekbd.feedback;

import android.media.MediaPlayer;

/**
 * Stops and releases the player given at construction when playback completes.
 */
class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {

    final MediaPlayer player;

    /**
     * The notifier argument is not stored; only the player is kept.
     */
    PlayerReleaseListener(BluePianoNotifier notifier, MediaPlayer player) {
        this.player = player;
    }


    @Override
    public void onCompletion(MediaPlayer player) {
        // Acts on the stored player, not the callback argument; they differ only if this listener
        // is registered on another player.
        this.player.stop();
        this.player.release();
    }
}
