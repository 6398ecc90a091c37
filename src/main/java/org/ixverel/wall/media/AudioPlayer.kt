/*
 * Plays one audio URL at a time through a MediaPlayer that each play call replaces and release
 * frees; callbacks report readiness, errors and completion.
 */
package org.ixverel.wall.media

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log

class AudioPlayer {

    private var player: MediaPlayer? = null

    fun play(
        url: String,
        onReady: () -> Unit,
        onError: () -> Unit,
        onComplete: () -> Unit,
    ) {
        // Free the previous player first so two streams do not overlap and its native resources
        // are not leaked.
        player?.release()

        val mp = MediaPlayer()
        mp.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )

        // prepareAsync returns at once; playback starts and onReady fires only when preparation
        // finishes.
        mp.setOnPreparedListener { it.start(); onReady() }
        mp.setOnCompletionListener { onComplete() }
        mp.setOnErrorListener { _, what, extra ->
            Log.e("AudioPlayer", "MediaPlayer error: what=$what extra=$extra")
            onError()
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }

        try {
            mp.setDataSource(url)
            mp.prepareAsync()
        } catch (e: Exception) {
            Log.e("AudioPlayer", "setDataSource failed: ${e.message}")
            onError()
        }

        // Kept even after a failed setup, so a later release or play call still frees it.
        player = mp
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun release() {
        player?.release()
        player = null
    }
}
