/*
 * Plays real audio through AudioPlayer under Robolectric: a local HttpServer serves a generated
 * WAV, and addRawAudioDecoder registers a decoder so the sound can be decoded. A listener appends
 * each callback's name to events, and idleUntil pumps the main looper until an expected event
 * shows up or 20 seconds pass. Most tests call member() first so the reward-ad gate lets playback
 * through; tearDown clears the video-ad setting and the membership and stops the server, since
 * those settings are static and AudioPlayer is reached through getInstance in every test.
 */
package com.galbevel.buxue.manager

import android.app.NotificationManager
import android.media.MediaFormat
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.VideoAdBean
import com.galbevel.buxue.util.RewardVideoUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {

    private lateinit var server: HttpServer
    /**
     * Callback names in arrival order; tests clear it between phases.
     */
    private val events = ArrayList<String>()

    private val listener = object : AudioPlayer.PlayerListener {
        override fun onPreparing() { events.add("preparing") }
        override fun onStart() { events.add("start") }
        override fun onProgressUpdate(mills: Int) { events.add("progress") }
        override fun onProgressUpdate(progress: Int, total: Long) {}
        override fun onStop() { events.add("stop") }
        override fun onError() { events.add("error") }
        override fun onCompletion() { events.add("completion") }
        override fun onSucess() {}
    }

    /** Three seconds of a 440 Hz tone, 8 kHz 16-bit mono WAV, as the word server would send. */
    private fun wav(): ByteArray {
        val samples = 3 * 8000
        // Each sample is sin(2π·440·i/8000) scaled to ±8000, within the 16-bit range.
        val pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) pcm.putShort((Math.sin(2 * Math.PI * 440 * i / 8000) * 8000).toInt().toShort())
        val out = ByteArrayOutputStream()
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        // The 44-byte RIFF header: chunk size 36 plus data bytes, PCM format 1, one channel, 8000
        // Hz, byte rate 16000 (8000 × 2 bytes), block align 2, 16 bits, then the data size 48,000
        // (24,000 samples × 2).
        header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        out.write(header.array()); out.write(pcm.array())
        return out.toByteArray()
    }

    @Before
    fun setUp() {
        val sound = wav()
        // Port 0 lets the system choose a free port; url() reads it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            listOf("/audio/apple.wav", "/audio/book1.wav").forEach { path ->
                createContext(path) { it.sendResponseHeaders(200, sound.size.toLong()); it.responseBody.use { b -> b.write(sound) } }
            }
            start()
        }
        addRawAudioDecoder()
    }

    @After
    fun tearDown() {
        App.videoAd = null
        AccountManager.setVipExpireTime(null)
        server.stop(0)
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Steps the main looper 10 ms at a time with a 2 ms sleep so background loading threads
     * progress, until done is true or 20 s pass; on timeout it returns quietly and the next
     * assertion reports the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    @Test
    fun wordAudioReachesTheCallbacksInOrderAndStopAndPauseChangeTheState() {
        member()
        val player = AudioPlayer.getInstance()
        player.play(url("/audio/apple.wav"), listener, 0, 0, 1)
        idleUntil { "completion" in events }

        // Robolectric's audio track plays the sound out at once, so the player's real-time progress
        // timer may tick before the end or not at all; a tick comes only between start and stop.
        val order = events.distinct()
        assertEquals(listOf("preparing", "start", "stop", "completion"), order - "progress")
        if ("progress" in order) assertEquals("progress", order[2])
        assertEquals(1, player.playState())

        events.clear()
        player.play(url("/audio/apple.wav"), listener, 0, 0, 1)
        idleUntil { "start" in events }
        // Pausing mid-sound sets isPaused and clears isPlaying; start resumes the same sound,
        // which still runs to completion.
        player.pause()
        assertTrue(player.isPaused)
        assertFalse(player.isPlaying)
        player.start()
        assertFalse(player.isPaused)
        idleUntil { "completion" in events }
        assertTrue("completion" in events)
        player.stop()
        assertEquals("stop", events.last())
        assertFalse(player.isPlaying)
        // stop also forgets the current URL.
        assertEquals("", player.currentUrl)

        // A resume after a stop (as when audio focus is lost) has no sound left to play: it starts nothing.
        val app = RuntimeEnvironment.getApplication()
        // Cleared first so only broadcasts sent by the resume below are counted.
        shadowOf(app).clearBroadcastIntents()
        player.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shadowOf(app).broadcastIntents.any { it.action == App.getACTION_STARTED() })
    }

    @Test
    fun aStartOffsetIsAppliedOnceSoASkipBackIsNotPulledBackToIt() {
        member()
        var starts = 0
        val manager = GiantMediaManager.getInstance()
        // Delegating by listener keeps every other callback recording into events while onSucess
        // only counts.
        AudioPlayer.getInstance().play(url("/audio/apple.wav"), object : AudioPlayer.PlayerListener by listener {
            override fun onSucess() { starts++ }
        }, 0, 1500, 1)
        idleUntil { "completion" in events }

        // The skip back plays on once from where it landed; a seek back to the offset would start it a second time.
        events.clear()
        starts = 0
        manager.back(5000)
        idleUntil { "completion" in events }
        // Exactly one onSucess after the skip back.
        assertEquals(1, starts)
        manager.stop()
    }

    @Test
    fun aWordListAfterALessonShowsItsOwnTextInTheNotification() {
        member()
        val app = RuntimeEnvironment.getApplication()
        val lesson = CourseBean().apply {
            no = 12; book_name = "New Concept 2"; book_id = 1; current_index = 3; course_count = 96
            audioUrl = url("/audio/apple.wav")
        }
        AudioPlayer.getInstance().play(lesson, listener, 0, 0, Int.MAX_VALUE, 0)
        idleUntil { "start" in events }

        // Another screen's listener plays the book's word list, which the notification names instead of the lesson.
        var listStarted = false
        // A different listener and the description text that the notification is expected to show.
        AudioPlayer.getInstance().playAuto(url("/audio/book1.wav"), object : AudioPlayer.PlayerListener by listener {
            override fun onStart() { listStarted = true }
        }, 0, "Book 1 words", false, false, 1, null)
        idleUntil { listStarted }
        // Lets the notification update run before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100)!!
        val views = notification.contentView.apply(app, FrameLayout(app))
        // The title switches to the notify_all_word string instead of the lesson's, and the
        // description to the text given to playAuto.
        assertEquals(app.getString(R.string.notify_all_word), views.findViewById<TextView>(R.id.nap_tv_title)!!.text.toString())
        assertEquals("Book 1 words", views.findViewById<TextView>(R.id.nap_tv_description)!!.text.toString())
        AudioPlayer.getInstance().stop()
    }

    @Test
    fun aBadUrlReachesOnError() {
        member()
        AudioPlayer.getInstance().play(url("/audio/missing.wav"), listener, 0, 0, 1)
        idleUntil { "error" in events }
        // The server has no handler for this path and answers 404: preparing, error, stop, and
        // never start.
        assertEquals(listOf("preparing", "error", "stop"), events.distinct())
    }

    @Test
    fun theGateStopsAFreeUserUntilAnAdIsWatched() {
        // No membership and a video-ad setting with show_ad 1: the play calls below must produce
        // no callbacks at all.
        AccountManager.setVipExpireTime(null)
        App.videoAd = VideoAdBean(show_ad = 1, ad_channel = 0)
        val player = AudioPlayer.getInstance()

        player.play(url("/audio/apple.wav"), listener, 0, 0, 1)
        assertTrue(events.isEmpty())

        // The ads unlock the app until the next day, as the unlock dialog does on a reward.
        val activity = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // A registered activity alone does not open the gate.
        AppManager.appManager.addActivity(activity)
        player.play(url("/audio/apple.wav"), listener, 0, 0, 1)
        assertTrue(events.isEmpty())
        var rewarded = false
        RewardVideoUtil.loadRewardVideo(activity, object : RewardVideoUtil.OnRewardVideoListener {
            override fun onLoading() {}
            override fun onShow() {}
            override fun onError(msg: String) {}
            override fun onSuccess() {
                rewarded = true
                // Sets the unlock time 86,400,000 ms (24 h) ahead, which lets the final play
                // through.
                RewardVideoUtil.allLockState = System.currentTimeMillis() + 86_400_000
            }
        })
        // Loading the ad gives no reward; the gate stays shut until the shown ad grants it.
        assertFalse(rewarded)
        player.play(url("/audio/apple.wav"), listener, 0, 0, 1)
        assertTrue(events.isEmpty())

        // The grant runs onSuccess before this call returns, as the next assertion checks.
        com.bytedance.sdk.openadsdk.TTRewardVideoAd.lastShown.grantReward()
        assertTrue(rewarded)
        player.play(url("/audio/apple.wav"), listener, 0, 0, 1)
        idleUntil { "start" in events }
        // Only the first two distinct events are checked, since the sound is stopped before it
        // completes.
        assertEquals(listOf("preparing", "start"), events.distinct().take(2))
        player.stop()
    }
}

/** Makes the user a member for an hour: tests that play sounds pass the reward-ad gate so. */
fun member() = AccountManager.setVipExpireTime(System.currentTimeMillis() / 1000 + 3600)

/** The machine's raw-audio decoder, for ExoPlayer under Robolectric: PCM passes through as it is. */
fun addRawAudioDecoder() {
    // Declares a decoder, not an encoder, for the audio/raw MIME type.
    val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/raw") }
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.audio.raw")
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false).build()).build())
    // Input and output buffers of 16384 bytes each; the name must match the codec added above.
    ShadowMediaCodec.addDecoder("test.audio.raw", ShadowMediaCodec.CodecConfig(16384, 16384) { input, output -> output.put(input) })
}
