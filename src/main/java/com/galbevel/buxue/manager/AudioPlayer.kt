package com.galbevel.buxue.manager

import com.galbevel.buxue.bean.CourseBean

/**
 * The player under the name the screens use. Every call goes to GiantMediaManager's one
 * instance, so the app has one ExoPlayer, one listener and one notification.
 */
class AudioPlayer private constructor() {

    /**
     * GiantMediaManager's 8 callbacks: onPreparing, onStart, onProgressUpdate (ms; and 0..1000 of
     * the total), onStop, onError, onCompletion, onSucess.
     */
    interface PlayerListener : GiantMediaManager.OnProgressUpdataListener

    private val player: GiantMediaManager
        get() = GiantMediaManager.getInstance()

    val currentUrl: String?
        get() = player.currentPath

    val playingCourse: CourseBean?
        get() = player.currentCourse

    val currentPosition: Long?
        get() = player.currentPos?.toLong()

    val isPlaying: Boolean
        get() = player.isPlaying

    val isPreparing: Boolean
        get() = player.isPreparing

    val isPrepared: Boolean
        get() = player.isPrepared

    val isPaused: Boolean
        get() = player.isPaused

    /** Speed of the lesson (sentence) audio, kept in preferences. */
    var sentenceSpeed: Float
        get() = player.senteceSpeed
        set(value) = player.changeSentenceSpeed(value)

    /** Speed of the word audio, kept in preferences. */
    var wordSpeed: Float
        get() = player.wordsSpeed
        set(value) = player.changeWordSpeed(value)

    /** What is playing: 0 lesson audio, 1 a single word, 2 a word list. */
    fun playState(): Int = player.audioType

    /** A lesson's audio; type 0 keeps to the range startTime..endTime. */
    fun play(course: CourseBean, listener: GiantMediaManager.OnProgressUpdataListener?, mode: Int, startTime: Int, endTime: Int, type: Int) =
        player.start(course, listener, mode, startTime, endTime, type)

    /** A URL or file: mode 0 as given, 1 through the caching proxy, 2 from the assets. */
    fun play(url: String, listener: GiantMediaManager.OnProgressUpdataListener?, mode: Int, startTime: Int, type: Int) =
        player.start(url, listener, mode, startTime, type)

    /** A word of a list played one after another, shown in the notification. */
    fun playAuto(url: String, listener: GiantMediaManager.OnProgressUpdataListener?, startTime: Int, notifyDesc: String?, isFirst: Boolean, isLast: Boolean, bookId: Int?, coverUrl: String?) =
        player.start(url, listener, startTime, notifyDesc, isFirst, isLast, bookId, coverUrl)

    /** Resumes after pause(). */
    fun start() = player.start()

    fun pause() = player.pause()

    fun stop() = player.stop()

    fun seekTo(position: Float) = player.seek(position)

    fun release() = player.destory()

    companion object {
        private val instance = AudioPlayer()

        @JvmStatic
        fun getInstance(): AudioPlayer = instance
    }
}
