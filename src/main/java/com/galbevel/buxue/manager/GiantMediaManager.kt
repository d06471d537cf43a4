/*
 * Plays course and practice audio through one ExoPlayer at a time, kept with the path, course and
 * pause flag in the companion object. State goes out to one progress listener, to app-wide
 * broadcasts and to the playback notification. Each start overload funnels into startPlay.
 * Replaying the same prepared sentence-type path only seeks and resumes; anything else releases
 * and rebuilds the player and hands off to reSet, which sets speed, start position and source and
 * then requests audio focus. Player callbacks drive the rest: playing marks the session prepared,
 * applies the pending start offset and runs a progress timer, while end, error and focus loss end
 * the session.
 */
package com.galbevel.buxue.manager

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.galbevel.buxue.App
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.util.Preference
import com.galbevel.buxue.util.RewardVideoUtil
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.util.Timer
import java.util.TimerTask

/**
 * Singleton reached through getInstance. The instance registers itself as event listener on every
 * player that initMediaPlayer builds, so the callbacks below always come from the current player.
 */
class GiantMediaManager private constructor() : Player.EventListener {

    companion object {
        /**
         * Only message code the handler acts on; the timer task posts it.
         */
        private val UPDATE_PROGRESS = 8888
        private var instance: GiantMediaManager? = null
        /**
         * stop() and destory() set this to "" rather than null; TextUtils.isEmpty treats both
         * alike, so startPlay's listener handover is skipped either way.
         */
        private var path: String? = null
        private var courseBean: CourseBean? = null
        private var isPrepare = false
        private var mMediaPlayer: SimpleExoPlayer? = null
        private var pause = false

        /**
         * Synchronized so concurrent first calls cannot build two instances, each with its own
         * player.
         */
        @Synchronized
        fun getInstance(): GiantMediaManager {
            if (instance == null) {
                instance = GiantMediaManager()
            }
            return instance!!
        }
    }

    enum class MEDIA {
        HELP, EXERCISE, CHAT
    }

    /**
     * True from reSet, or from buffering with playWhenReady, until the player reports playing, or
     * until pause, stop, end, error or destory.
     */
    private var preparing = false
    /**
     * True only once the player has reported playing since the last reSet, stop, error or destory.
     * It gates the resume in start(), the same-path shortcut in startPlay and the live speed
     * changes.
     */
    var isPrepared = false
        private set
    /**
     * Source kind last given to reSet: 1 goes through the caching proxy, 2 reads from assets,
     * anything else parses path as a URI. Kept so start() can rebuild the same source.
     */
    private var mode = 0
    private var notifyDesc: String? = null
    private var bookId: Int? = null
    private var coverUrl: String? = null


    private var isFirst: Boolean = false
    private var isLast:  Boolean = false

    val isPreparing: Boolean
        get() = preparing

    val currentPath: String?
        get() = path

    val currentPos: Int?
        get() = if (mMediaPlayer != null) {
            mMediaPlayer!!.currentPosition.toInt()
        } else {
            null
        }

    val isPaused: Boolean
        get() = pause

    val currentCourse: CourseBean?
        get() = courseBean


    /**
     * Set by reSet from the caller's type. 0 uses sentence speed, 1 and 2 use word speed and any
     * other value plays at 1x. Only 2 lets the notifyDesc form of the notification be shown.
     */
    var audioType = 0

    /**
     * Combines the player's state with the pause flag, so a paused session reads as not playing.
     */
    val isPlaying: Boolean
        get() = if (mMediaPlayer != null) {
            mMediaPlayer!!.isPlaying && !pause
        } else {
            false
        }

    /**
     * Pending start offset in ms. onIsPlayingChanged applies it once and then zeroes it; seek()
     * zeroes it so a user seek is not pulled back.
     */
    private var startTime: Int = 0
    /**
     * Both speeds are read and written through the Preference delegate under these keys,
     * defaulting to 1.0f, so a change outlives this instance.
     */
    private var sentenceSpeed by Preference("sentence_speed", 1.0f)
    private var wordSpeed by Preference("word_speed", 1.0f)


    val wordsSpeed :Float
     get() = wordSpeed

    val senteceSpeed :Float
        get() = sentenceSpeed

    private var mOnProgressUpdataListener: OnProgressUpdataListener? = null

    fun setListener(listener: OnProgressUpdataListener?) {
        mOnProgressUpdataListener = listener
    }

    /**
     * Timer ticks run on a background thread and only post a message; this handler turns them into
     * listener calls on the main thread. A tick is dropped when there is no listener or the player
     * is not playing.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                UPDATE_PROGRESS -> {
                    if (mOnProgressUpdataListener != null && mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        pulishMediaProgress()
                    }
                }
            }
        }
    }

    /**
     * The first player exists from construction, so getters and seek work before any start call.
     */
    init {
        initMediaPlayer()
    }

    private fun initMediaPlayer() {
        // Built with the application context so no screen is held. Runs at construction, after
        // startPlay releases the old player and after a failed pause.
        mMediaPlayer = SimpleExoPlayer.Builder(App.getInstance().applicationContext).build()
        mMediaPlayer?.addListener(this)
    }


    /**
     * Progress is in per mille of the duration: 30000 ms of 120000 ms gives 0.25 × 1000 = 250. The
     * listener then also gets the raw position in ms.
     */
    protected fun pulishMediaProgress() {
        val current = mMediaPlayer!!.currentPosition
        val total = mMediaPlayer!!.duration
        val progress = current.times(1.0) / total * 1000

        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener!!.onProgressUpdate(progress.toInt(), total)
            mOnProgressUpdataListener!!.onProgressUpdate(mMediaPlayer!!.currentPosition.toInt())
        }
    }

    /**
     * The speed is always saved. It is applied now only when sentence audio (type 0) is prepared;
     * otherwise reSet applies it on the next start.
     */
    fun changeSentenceSpeed(speed:Float){
        this.sentenceSpeed = speed
        try {
            if (audioType == 0 && mMediaPlayer != null && isPrepared) {
                mMediaPlayer!!.playbackParameters =
                        PlaybackParameters((sentenceSpeed))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
   }

    /**
     * Same as changeSentenceSpeed, but live only for word audio, types 1 and 2.
     */
    fun changeWordSpeed(speed:Float) {
        this.wordSpeed = speed
        try {
            if ((audioType ==1 || audioType == 2) && mMediaPlayer != null && isPrepared) {
                mMediaPlayer!!.playbackParameters =
                    PlaybackParameters((wordSpeed))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * times is in ms and truncated to Long.
     */
    fun seek(times: Float) {
        try {
            this.startTime = 0
            mMediaPlayer!!.seekTo(times.toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rewinds relative to the live position: at 10000 ms with times 5000 it seeks to 5000.
     */
    fun back(times: Long) {
        try {
           mMediaPlayer?.seekTo(mMediaPlayer!!.currentPosition - times)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Moves ahead relative to the live position: at 10000 ms with times 5000 it seeks to 15000.
     */
    fun toward(times: Long) {
        try {
            mMediaPlayer?.seekTo(mMediaPlayer!!.currentPosition + times)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun stop() {
        // Stopping abandons audio focus, cancels the progress timer and clears the prepared flag,
        // path, course, listener and notification data, so a later start() without arguments has
        // nothing to resume.
        isPrepare = false
        isPrepared = false
        preparing = false
        val mAudioManager: AudioManager =
            App.getInstance().applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.abandonAudioFocus(mAudioFocusListener)
        try {
            // A player that is already paused is not stopped here; only the flags, listener and
            // session data are dropped.
            if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (mOnProgressUpdataListener != null) {
                mOnProgressUpdataListener!!.onStop()
            }
            sendBroadcast(App.getACTION_STOPPED())
            if (mTimer != null) {
                mTimer!!.cancel()
                mTimer = null
            }

            path = ""
            courseBean = null
            mOnProgressUpdataListener = null
            notifyDesc = null
            bookId = null
        }
        if (courseBean != null) {
            AudioNotifyManager.getInstance().updateRemoteViews(courseBean)
        } else if (audioType==2 && notifyDesc != null) {
            AudioNotifyManager.getInstance().updateRemoteViews(notifyDesc, isFirst, isLast,
                bookId ?: 0, coverUrl)
        } else {
            AudioNotifyManager.getInstance().cancel()
        }
    }

    /**
     * While playing, the source and position are kept and the pause flag is set, so start() can
     * resume. Otherwise, as while still buffering, the player is stopped and pause cleared.
     * isPrepared is left as it is in both cases.
     */
    fun pause() {
        try {
            preparing = false

            if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                pause = true
                mMediaPlayer!!.playWhenReady = false
                sendBroadcast(App.getACTION_STOPPED())
            } else {
                pause = false
                isPrepare = false
                mMediaPlayer!!.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()


            // On any failure the player is replaced by a freshly built one, so later calls still
            // find a non-null player.
            mMediaPlayer = null
            initMediaPlayer()
        }
        if (courseBean != null) {
            AudioNotifyManager.getInstance().updateRemoteViews(courseBean)
        } else if (audioType==2 && notifyDesc != null) {
            AudioNotifyManager.getInstance().updateRemoteViews(notifyDesc,isFirst, isLast,
                bookId ?: 0, coverUrl)
        } else {
            AudioNotifyManager.getInstance().cancel()
        }
    }


    fun start() {
        // Resumes only after playback has started and not been stopped since (isPrepared). The
        // current position is captured as startTime and the source is prepared again from path,
        // so onIsPlayingChanged seeks back to where playback was.
        if (isPrepared) {
            pause = false
            preparing = false


            // The resume position goes through startTime, because the re-prepare below restarts
            // the source and onIsPlayingChanged then seeks back to it.
            startTime = mMediaPlayer!!.currentPosition.toInt()
            mMediaPlayer?.seekTo(mMediaPlayer!!.currentPosition)

            // Mode 1 goes through the app's caching proxy and mode 2 maps path into the assets, as
            // in reSet; any other mode parses path directly.
            if (mode == 1) {
                val proxy = App.getProxy()!!
                val proxyUrl = proxy.getProxyUrl(path)
                val uri = Uri.parse(proxyUrl)
                mMediaPlayer!!.prepare(createMediaSource(uri))

            } else if (mode == 2) {
                val uri = Uri.parse("file:///android_asset/$path")
                mMediaPlayer!!.prepare(createMediaSource(uri))
            } else {
                val uri = Uri.parse(path)
                mMediaPlayer!!.prepare(createMediaSource(uri))
            }
            // Broadcast and onStart go out now, before the player confirms playing;
            // onIsPlayingChanged sends them again once it does.
            mMediaPlayer?.playWhenReady = true
            sendBroadcast(App.getACTION_STARTED())
            if (mOnProgressUpdataListener != null) {
                mOnProgressUpdataListener!!.onStart()
            }
            if (courseBean != null) {
                AudioNotifyManager.getInstance().updateRemoteViews(courseBean)
            } else if (audioType==2 && notifyDesc != null) {
                AudioNotifyManager.getInstance().updateRemoteViews(notifyDesc,isFirst, isLast,
                    bookId ?: 0, coverUrl)
            }

        }
    }

    /**
     * Nothing plays when RewardVideoUtil.checkRewardAndShow returns true. A course without
     * audioUrl is ignored and the previous courseBean stays. Otherwise the course drives the
     * notification and endTime limits the same-path shortcut.
     */
    fun start(
        course: CourseBean,
        listener: OnProgressUpdataListener?,
        mode: Int,
        startTime: Int,
        endTime: Int,
        type: Int
    ) {
        if (RewardVideoUtil.checkRewardAndShow()) {
            return
        }
        if (course.audioUrl != null) {
            courseBean = course

                startPlay(
                    course.audioUrl!!,
                    listener,
                    mode,
                    startTime,
                    endTime,
                    type,
                    null,
                    false,
                    false,
                    course.book_id
                )
        }
    }

    /**
     * Plain file playback: the course is cleared and endTime is -1, so the notification is only
     * updated when type is 2 and notifyDesc is set, which is never the case here.
     */
    fun start(filePath: String, listener: OnProgressUpdataListener?, mode: Int, startTime: Int, type: Int) {
        if (RewardVideoUtil.checkRewardAndShow()) {
            return
        }
        courseBean = null
        startPlay(filePath, listener, mode, startTime, -1, type, null, false, false, null)

    }

    /**
     * Always uses the proxy (mode 1) and type 2, so word speed applies and notifyDesc feeds the
     * notification. coverUrl is stored here because startPlay does not take it.
     */
    fun start(filePath: String, listener: OnProgressUpdataListener?, startTime: Int,notifyDesc: String?,isFirst:Boolean,isLast:Boolean,bookId:Int?,coverUrl:String?) {
        if (RewardVideoUtil.checkRewardAndShow()) {
            return
        }
        courseBean = null
        this.coverUrl = coverUrl
        startPlay(filePath, listener, 1, startTime, -1, 2, notifyDesc,isFirst,isLast,bookId)

    }

    /**
     * Every start overload ends here. Notification data are stored first, so every later
     * notification update shows the new item.
     */
    private fun startPlay(
        filePath: String, listener: OnProgressUpdataListener?,
        mode: Int, startTime: Int, endTime: Int, type: Int,notifyDesc: String?,isFirst: Boolean, isLast: Boolean,bookId: Int?
    ) {
        try {
            pause = false
            this.startTime = startTime
            this.notifyDesc = notifyDesc
            this.isFirst = isFirst
            this.isLast = isLast
            this.bookId = bookId

            // audioType still holds the previous type here, so the shortcut only applies when the
            // same prepared sentence audio is started again. Example: startTime 5000 and endTime
            // 8000 at position 12000 is outside the range, so it seeks to 5000; at 6000 it keeps
            // playing. With endTime -1, -1 is below any position, so it always seeks.
            if (filePath == path && isPrepared && audioType == 0) {
                var seek = false
                if (startTime >= 0         //限定开始时间
                    && (startTime > mMediaPlayer!!.currentPosition     //当前时间不在限定区域内
                            || endTime < mMediaPlayer!!.currentPosition) && type == 0
                ) {
                    try {
                        seek = true
                        mMediaPlayer!!.seekTo(startTime.toLong())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // seek can only be true for type 0, so any other type restarts from the beginning.
                if (!seek && type != 0) {
                    mMediaPlayer!!.seekTo(0)
                }

                if (!mMediaPlayer!!.isPlaying) {
                    mMediaPlayer!!.playWhenReady = true
                }
                if (courseBean != null) {
                    AudioNotifyManager.getInstance().updateRemoteViews(courseBean)
                } else if (audioType==2 && notifyDesc != null) {
                    AudioNotifyManager.getInstance().updateRemoteViews(notifyDesc,isFirst, isLast,
                        bookId ?: 0, coverUrl)
                }
                sendBroadcast(App.getACTION_STARTED())
                return
            }

            // Updated before the rebuild so the notification shows the new item while it prepares.
            if (courseBean != null) {
                AudioNotifyManager.getInstance().updateRemoteViews(courseBean)
            } else if (audioType == 2 && notifyDesc != null) {
                AudioNotifyManager.getInstance().updateRemoteViews(notifyDesc,isFirst, isLast,
                    bookId ?: 0, coverUrl)
            }
            // A different listener taking over non-empty playback gets the old one stopped first.
            // stop() clears courseBean, notifyDesc and bookId, so they are restored to keep what
            // the caller just assigned.
            if (mOnProgressUpdataListener != null &&
                mOnProgressUpdataListener != listener &&
                !TextUtils.isEmpty(path)
            ) {
                val bean = courseBean
                stop()
                courseBean = bean
                this.notifyDesc = notifyDesc
                this.bookId = bookId
            }
            // The old player is always released and replaced, so no source, position or speed
            // carries over. Release errors are ignored so the rebuild still runs.
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer!!.release()
                }
            } catch (e: Exception) {
            }

            mMediaPlayer = null
            initMediaPlayer()

            // Assigned after the handover stop(), so onStop reaches the outgoing listener and not
            // the new one.
            mOnProgressUpdataListener = listener
            reSet(filePath, mode, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Flags and the preparing broadcast come first so the UI can show loading. Speed and the start
     * seek are set before prepare, so the source opens at startTime at the right speed;
     * onIsPlayingChanged corrects the position later if it is off.
     */
    private fun reSet(filePath: String, mode: Int, type: Int) {
        isPrepared = false
        sendBroadcast(App.getACTION_PREPARING())
        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener!!.onPreparing()
        }

        preparing = true
        path = filePath
        audioType = type
        this.mode = mode
        try {
            if (type == 0) {
                mMediaPlayer?.playbackParameters =
                    PlaybackParameters((sentenceSpeed))
            }else if(type == 1 || type == 2){
                mMediaPlayer?.playbackParameters =
                    PlaybackParameters((wordSpeed))
            }else{
                mMediaPlayer?.playbackParameters =
                    PlaybackParameters((1F))
            }
            mMediaPlayer!!.seekTo(startTime.toLong())

            if (mode == 1) {
                val proxy = App.getProxy()!!
                val proxyUrl = proxy.getProxyUrl(path)
                val uri = Uri.parse(proxyUrl)
                mMediaPlayer!!.prepare(createMediaSource(uri))

            } else if (mode == 2) {
                val uri = Uri.parse("file:///android_asset/$path")
                mMediaPlayer!!.prepare(createMediaSource(uri))
            } else {
                val uri = Uri.parse(path)
                mMediaPlayer!!.prepare(createMediaSource(uri))
            }
            mMediaPlayer!!.playWhenReady = true
            val mAudioManager: AudioManager = App.getInstance().applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The result of the focus request is not checked; loss of focus is handled by
            // mAudioFocusListener.
            mAudioManager.requestAudioFocus(
                mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Picks the source from the content type Util.inferContentType finds in the URI. DASH and
     * SmoothStreaming get their own factories; everything else is read progressively.
     * DefaultDataSourceFactory serves file, asset and other local schemes itself and sends http(s)
     * to the HTTP factory with this user agent.
     */
    fun createMediaSource(uri: Uri): MediaSource {
        val application = App.getInstance().applicationContext
        val userAgent =
            Util.getUserAgent(App.getInstance().applicationContext, "HighEnglish-android")
        return when (Util.inferContentType(uri)) {
            C.TYPE_DASH -> DashMediaSource.Factory(
                DefaultDataSourceFactory(
                    application,
                    DefaultHttpDataSourceFactory(userAgent)
                )
            )
                .createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(
                DefaultDataSourceFactory(
                    application,
                    DefaultHttpDataSourceFactory(userAgent)
                )
            )
                .createMediaSource(uri)
            else -> ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    application,
                    DefaultHttpDataSourceFactory(userAgent)
                )
            )
                .createMediaSource(uri)
        }
    }


    /**
     * Ends the session and releases the player. Unlike stop(), it sends no broadcast, listener
     * call, focus change or notification update.
     */
    fun destory() {
        pause = false
        path = ""
        mOnProgressUpdataListener = null
        isPrepare = false
        isPrepared = false
        preparing = false

        if (mTimer != null) {
            mTimer!!.cancel()
        }
        try {
            if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (mMediaPlayer != null) {
                mMediaPlayer!!.release()
            }
        }
    }


    /**
     * Callbacks arrive on the main thread. onProgressUpdate(mills) gets the position in ms; the
     * two-argument form gets per mille and the duration in ms. onSucess follows onStart each time
     * playing begins.
     */
    interface OnProgressUpdataListener {
        fun onPreparing()

        fun onStart()

        fun onProgressUpdate(mills: Int)

        fun onProgressUpdate(progress: Int, total: Long)

        fun onStop()

        fun onError()

        fun onCompletion()

        fun onSucess()
    }

    /**
     * Reports onError, then onStop and the stopped broadcast. Clearing isPrepared makes start() do
     * nothing until a start overload prepares a new source.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        pause = false
        preparing = false
        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener!!.onError()
        }
        if(mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying) {
                try {
                    mMediaPlayer!!.stop()
                } catch (e: Exception) {
                }

            }
        }

        try {
            if (mMediaPlayer!!.isPlaying || isPrepare) {
                try {
                    if (mMediaPlayer!!.isPlaying) mMediaPlayer!!.stop()
                } catch (e: Exception) {
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        isPrepared = false
        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener!!.onStop()
        }
        sendBroadcast(App.getACTION_STOPPED())
        if (courseBean != null) {
            AudioNotifyManager.getInstance().updateRemoteViews(courseBean)
        } else if (audioType == 2 && notifyDesc != null) {
            AudioNotifyManager.getInstance().updateRemoteViews(notifyDesc, isFirst, isLast,
                bookId ?: 0, coverUrl)
        } else {
            AudioNotifyManager.getInstance().cancel()
        }
    }

    /**
     * mTimer is non-null while the progress timer runs. onIsPlayingChanged starts it, and stop()
     * and a change to not playing cancel and null it.
     */
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    /**
     * Buffering counts as preparing only when playback is wanted, so loading while paused does not
     * show a spinner. On end, onStop comes before onCompletion.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                if (mMediaPlayer!!.playWhenReady) {
                    preparing = true
                    if (mOnProgressUpdataListener != null) {
                        mOnProgressUpdataListener!!.onPreparing()
                    }
                }
            }
            Player.STATE_ENDED -> {
                preparing = false

                sendBroadcast(App.getACTION_STOPPED())

                if (courseBean != null) {
                    AudioNotifyManager.getInstance().updateRemoteViews(courseBean)
                } else if (audioType==2 && notifyDesc != null) {
                    AudioNotifyManager.getInstance().updateRemoteViews(notifyDesc,isFirst, isLast,
                        bookId ?: 0, coverUrl)
                } else{
                    AudioNotifyManager.getInstance().cancel()
                }

                if (mOnProgressUpdataListener != null) {
                    mOnProgressUpdataListener!!.onStop()
                }
                if (mOnProgressUpdataListener != null) {
                    mOnProgressUpdataListener!!.onCompletion()
                }
            }
        }
    }

    /**
     * Fires each time playback actually starts or halts, including after buffering. Example:
     * startTime 30000 at position 200 differs by 29800 > 200 ms, so it seeks; positions within 200
     * ms are left alone.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            isPrepared = true
            isPrepare = false
            preparing = false
            if (mOnProgressUpdataListener != null) {
                mOnProgressUpdataListener!!.onStart()
            }
            sendBroadcast(App.getACTION_STARTED())

            // The start offset is applied once, so a later rebuffer or skip keeps its position.
            if (startTime > 0) {
                if (Math.abs(mMediaPlayer!!.currentPosition - startTime) > 200) {
                    mMediaPlayer!!.seekTo(startTime.toLong())
                }
                startTime = 0
            }

            if (mOnProgressUpdataListener != null) {
                mOnProgressUpdataListener!!.onSucess()
            }
            if (courseBean != null) {
                AudioNotifyManager.getInstance().updateRemoteViews(courseBean)
            } else if (audioType==2 && notifyDesc != null) {
                AudioNotifyManager.getInstance().updateRemoteViews(notifyDesc, isFirst, isLast,
                    bookId ?: 0, coverUrl)
            } else{
                AudioNotifyManager.getInstance().cancel()
            }
            // One timer at a time. Scheduled with no delay and a 20 ms period, it posts about 50
            // progress ticks a second.
            if (mTimer == null) {
                mTimer = Timer()
                mTimerTask = object : TimerTask() {
                    override fun run() {
                        handler.sendEmptyMessage(UPDATE_PROGRESS)
                    }
                }
                mTimer!!.schedule(mTimerTask, 0, 20)

            }
        } else{
            // Any halt (pause, buffering, end, error) cancels the timer; the next start builds a
            // new one, since a cancelled Timer cannot be rescheduled.
            if (mTimer != null) {
                mTimer!!.cancel()
                mTimer = null
            }
        }
    }

    /**
     * Transient and permanent loss both call stop(), which ends the session, so regaining focus
     * does nothing. Other focus changes, such as loss with ducking, leave playback alone.
     */
    private val mAudioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> stop()
            AudioManager.AUDIOFOCUS_GAIN -> {
            }
            AudioManager.AUDIOFOCUS_LOSS -> stop()
        }
    }

    /**
     * Sends an intent that carries only the action, through the application context, to any
     * receiver registered for App's action strings.
     */
    fun sendBroadcast(action: String) {
        val intent = Intent()
        intent.action = action
        App.getInstance().sendBroadcast(intent)
    }
}
