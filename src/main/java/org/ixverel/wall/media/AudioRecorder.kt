/*
 * Records microphone audio into a timestamped AAC/MPEG-4 cache file; on stop it returns the file's
 * bytes and deletes the file, so start must come before stop.
 */
package org.ixverel.wall.media

import android.media.MediaRecorder
import android.os.Build
import java.io.File
import org.ixverel.wall.storage.TokenStorage

class AudioRecorder {
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null

    fun startRecording() {
        // Without an application context nothing starts, and a later stop returns null.
        val ctx = TokenStorage.appContext ?: return
        // Record into a cache file that is read back and deleted on stop
        val file = File(ctx.cacheDir, "audio_${System.currentTimeMillis()}.m4a")
        outputFile = file
        // API 31 and above use the Context-taking constructor; older versions fall back to the
        // deprecated no-argument one.
        val media = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            android.media.MediaRecorder(ctx)
        } else {
            @Suppress("DEPRECATION")
            android.media.MediaRecorder()
        }
        recorder = media
        media.apply {
            // Source, format, encoder and file must be set in this order before prepare and start.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
    }

    fun stopRecording(): ByteArray? = try {
        // Any failure, such as stopping too soon after starting, yields null instead of a partial
        // file.
        recorder?.stop()
        outputFile?.readBytes()
    } catch (e: Exception) { null } finally {
        // Runs after the bytes are read, so cleanup happens on success and on failure alike.
        recorder?.release()
        recorder = null
        outputFile?.delete()
        outputFile = null
    }
}
