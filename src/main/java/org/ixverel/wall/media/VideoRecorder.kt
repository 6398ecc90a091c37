/*
 * Offers the video recording calls on Android: starting does nothing, the async form reports nulls
 * at once, and stop and thumbnail work on whatever recorder and file are held.
 */
package org.ixverel.wall.media

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class VideoRecorder {

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null

    fun startRecording() {}

    fun startRecordingAsync(onComplete: (videoBytes: ByteArray?, thumbnailBytes: ByteArray?) -> Unit) {
        // Calls back synchronously with no video and no thumbnail.
        onComplete(null, null)
    }

    fun stopRecording(): ByteArray? = try {
        recorder?.stop()
        outputFile?.readBytes()
    } catch (e: Exception) { null } finally {
        // Unlike AudioRecorder, the output file is not deleted here, so getThumbnailBytes can
        // still read it after stopping.
        recorder?.release()
        recorder = null
    }

    @Throws(IOException::class)
    fun getThumbnailBytes(): ByteArray? {
        val file = outputFile ?: return null
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(file.absolutePath)
        // Time 0, in microseconds, asks for the frame nearest the start; the result is null when
        // no frame can be decoded.
        val bitmap = retriever.getFrameAtTime(0)
        retriever.release()
        bitmap ?: return null
        val out = ByteArrayOutputStream()
        // Encodes as JPEG at quality 80 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        return out.toByteArray()
    }
}
