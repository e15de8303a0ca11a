/*
 * Plays one audio URL at a time through a Java Sound Clip and reports the outcome through a
 * Boolean callback. play stops any earlier clip, opens the stream, converts non-signed-PCM audio
 * to 16-bit signed little-endian PCM, loads it into a Clip and starts it. Any failure calls the
 * callback with false. The shared listener calls it with true only for a STOP that stop() did not
 * cause and that lands near the clip's end. stop and release clear the clip and the pending
 * callback, so that callback is dropped rather than called.
 */
package com.belnenia.braroria.audio

import co.touchlab.kermit.Logger
import java.io.BufferedInputStream
import java.io.InputStream
import java.net.URI
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.LineEvent
import javax.sound.sampled.LineListener
import javax.sound.sampled.UnsupportedAudioFileException

class AudioPlayerService {
    private var currentClip: Clip? = null
    /**
     * Kept until a natural end, a failed play or stop(); it is cleared after each report so it
     * runs at most once.
     */
    private var currentOnComplete: ((Boolean) -> Unit)? = null
    /**
     * Set by stop() before it stops a running clip and reset by play(), so the listener ignores
     * the STOP event that stop() causes.
     */
    private var intentionalStop = false

    /**
     * Stored only; it is not applied to playback.
     */
    var playbackSpeed: Float = 1.0f

    /**
     * A single instance is added to every clip, which lets stop() detach it with
     * removeLineListener.
     */
    private val lineListener = LineListener { event ->
        when (event.type) {
            LineEvent.Type.OPEN -> Logger.d("AudioPlayerService") { "=== DESKTOP: Line event OPEN received ===" }
            LineEvent.Type.CLOSE -> Logger.d("AudioPlayerService") { "=== DESKTOP: Line event CLOSE received ===" }
            LineEvent.Type.START -> Logger.d("AudioPlayerService") { "=== DESKTOP: Line event START received ===" }
            LineEvent.Type.STOP -> {
                Logger.d("AudioPlayerService") { "=== DESKTOP: Line event STOP received ===" }
                if (!intentionalStop) {
                    // Check if we reached the end naturally
                    val clip = event.line as? Clip
                    if (clip != null) {
                        // Example: for a length of 5,000,000 µs, a position of 4,999,500 passes
                        // because it is at least 4,999,000; a STOP at 2,000,000 fails, so the
                        // callback is kept.
                        val reachedEnd = clip.microsecondPosition >= clip.microsecondLength - 1000 // 1ms tolerance
                        Logger.d("AudioPlayerService") { "=== DESKTOP: Position: ${clip.microsecondPosition}, Length: ${clip.microsecondLength}, ReachedEnd: $reachedEnd ===" }
                        if (reachedEnd) {
                            Logger.d("AudioPlayerService") { "=== DESKTOP: Playback completed naturally ===" }
                            currentOnComplete?.invoke(true)
                            currentOnComplete = null
                        }
                    }
                }
            }
            else -> { /* ignore */ }
        }
    }

    fun play(url: String, onComplete: (Boolean) -> Unit) {
        Logger.d("AudioPlayerService") { "=== DESKTOP: play() called ===" }
        Logger.d("AudioPlayerService") { "  - URL: $url" }

        // These track what finally must close; openingClip is nulled once the clip becomes
        // currentClip.
        var stream: InputStream? = null
        var openingClip: Clip? = null
        try {
            // Runs before the new callback is stored, because stop() clears currentOnComplete.
            stop()
            // stop() may leave the flag true from the previous clip.
            intentionalStop = false
            currentOnComplete = onComplete

            val audioUrl = URI(url).toURL()

            Logger.d("AudioPlayerService") { "=== DESKTOP: Opening audio stream ===" }
            // The buffer supplies the mark/reset support that AudioSystem needs to detect the
            // format.
            val bufferedStream = BufferedInputStream(audioUrl.openStream())
            stream = bufferedStream
            val rawStream = AudioSystem.getAudioInputStream(bufferedStream)
            // stream always holds the outermost wrapper opened so far, so finally closes the whole
            // chain even if a later step throws.
            stream = rawStream
            Logger.d("AudioPlayerService") { "=== DESKTOP: Source audio format: ${rawStream.format} ===" }

            // Normalize to signed 16-bit PCM so a single Clip can play any codec
            // an installed decoder can convert.
            val playableStream: AudioInputStream =
                if (rawStream.format.encoding == AudioFormat.Encoding.PCM_SIGNED) {
                    rawStream
                } else {
                    val src = rawStream.format
                    // Example: 44,100 Hz stereo gives a frame size of 2 × 2 = 4 bytes and a frame
                    // rate of 44,100; false means little-endian.
                    val pcmFormat = AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        src.sampleRate,
                        16,
                        src.channels,
                        src.channels * 2,
                        src.sampleRate,
                        false
                    )
                    // This throws if no installed codec can convert the source; the handlers below
                    // report false.
                    AudioSystem.getAudioInputStream(pcmFormat, rawStream)
                }

            stream = playableStream
            // The Clip loads the whole decoded PCM before playback starts.
            val clip = AudioSystem.getClip()
            openingClip = clip
            clip.addLineListener(lineListener)
            // Because open loads all the data, finally can close the stream while the clip plays.
            clip.open(playableStream)

            Logger.d("AudioPlayerService") { "=== DESKTOP: Clip opened, duration: ${clip.microsecondLength / 1000}ms ===" }

            currentClip = clip
            // The clip now belongs to currentClip, so finally must not close it.
            openingClip = null
            clip.start()
            Logger.d("AudioPlayerService") { "=== DESKTOP: Playback started ===" }
        } catch (e: UnsupportedAudioFileException) {
            Logger.e("AudioPlayerService", e) { "=== DESKTOP: Unsupported audio format — supported codecs are WAV/AU/AIFF (native) + MP3 (mp3spi). OGG/M4A/AAC need extra SPI deps. ===" }
            onComplete(false)
            currentOnComplete = null
        } catch (e: Exception) {
            Logger.e("AudioPlayerService", e) { "=== DESKTOP: Failed to start playback ===" }
            onComplete(false)
            currentOnComplete = null
        } finally {
            // runCatching keeps a failed close from replacing the result already reported.
            runCatching { openingClip?.close() }
            runCatching { stream?.close() }
        }
    }

    fun stop() {
        Logger.d("AudioPlayerService") { "=== DESKTOP: stop() called ===" }
        try {
            currentClip?.let { clip ->
                if (clip.isRunning) {
                    intentionalStop = true
                    clip.stop()
                    Logger.d("AudioPlayerService") { "=== DESKTOP: Playback stopped ===" }
                }
                // Detached before close, so events from the closing clip do not reach the shared
                // listener.
                clip.removeLineListener(lineListener)
                clip.close()
            }
            currentClip = null
            currentOnComplete = null
        } catch (e: Exception) {
            Logger.e("AudioPlayerService", e) { "=== DESKTOP: Error stopping playback ===" }
        }
    }

    fun release() {
        Logger.d("AudioPlayerService") { "=== DESKTOP: release() called ===" }
        try {
            // Nothing beyond stop() is torn down, so the instance can still play afterwards.
            stop()
            Logger.d("AudioPlayerService") { "=== DESKTOP: Player released ===" }
        } catch (e: Exception) {
            Logger.e("AudioPlayerService", e) { "=== DESKTOP: Error releasing player ===" }
        }
    }

    fun isPlaying(): Boolean {
        // This returns false once a clip ends on its own, even though currentClip stays set until
        // the next stop or play.
        return currentClip?.isRunning ?: false
    }
}
