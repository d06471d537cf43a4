/*
 * Runs CourseActivity under Robolectric against a LessonServer that answers given paths with fixed
 * JSON and records each request path in asked. start() builds the activity from CourseBeans;
 * course() can pre-fill two sentences so that no sentence request is needed. row() and texts()
 * read what the sentence list and dialogs actually show, and the tests drive the sentence and word
 * fragments, the player listener and the notification broadcasts. tearDown stops the server and
 * clears the base URL property and the VIP expiry, which other tests would otherwise inherit.
 */
package com.galbevel.buxue.ui

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.SentenceListAdapter
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.SentenceBean
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.manager.addRawAudioDecoder
import com.galbevel.buxue.manager.member
import com.galbevel.buxue.net.ApiClient
import com.galbevel.buxue.ui.activity.CourseActivity
import com.galbevel.buxue.ui.fragment.SentenceFragment
import com.galbevel.buxue.ui.fragment.WordFragment
import com.galbevel.buxue.ui.LessonServer.Companion.ok
import com.galbevel.buxue.ui.LessonServer.Companion.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The lesson player: CourseActivity's sentence page, its player, modes, lessons and words. */
@RunWith(RobolectricTestRunner::class)
class CourseActivityTest {

    /**
     * Set by each test that needs answers; it stays null in tests that only use cached sentences.
     */
    private var server: LessonServer? = null

    /**
     * Runs after every test, so a test that sets the ApiClient base URL or membership does not
     * pass it on to the next one.
     */
    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty(ApiClient.BASE_URL_KEY)
        AccountManager.setVipExpireTime(null)
    }

    /**
     * Two sentences of lesson 11; the second starts at 3000 ms in the am recording and 3100 ms in
     * the en recording.
     */
    private val sentences = ok(
        """[{"id":1,"lesson_id":11,"en_content":"Handbag, please.","cn_content":"请给我手提包。","am_audio_start_time":0,"en_audio_start_time":0},
           {"id":2,"lesson_id":11,"en_content":"Is this your handbag?","cn_content":"这是您的手提包吗？","am_audio_start_time":3000,"en_audio_start_time":3100}]"""
    )

    /**
     * With cached false, sentences stays unset, and the page has to fetch the sentences from
     * /lesson/sentences.
     */
    private fun course(id: Int, no: Int, cached: Boolean) = CourseBean().apply {
        this.id = id; this.no = no; en_title = "Title $no"; type = 0; book_id = 7
        audioUrl = "http://127.0.0.1:9/lesson$no.mp3"
        if (cached) sentences = arrayListOf(
            SentenceBean(1, id, "Handbag, please.", "请给我手提包。", 0, 0, 1, 0),
            SentenceBean(2, id, "Is this your handbag?", "这是您的手提包吗？", 3000, 3100, 2, 3000)
        )
    }

    /**
     * courseCount can exceed the size of the list, which is how the tests create a next lesson
     * that has to be fetched.
     */
    private fun start(courses: ArrayList<CourseBean>, count: Int): CourseActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseActivity::class.java)
            .putExtra("courses", courses).putExtra("index", 0).putExtra("courseCount", count)
            .putExtra("bookCover", "").putExtra("bookName", "NCE 1").putExtra("bookId", 7).putExtra("bookType", 0)
        // Each test starts from the activity with until already called once, with a condition that
        // is true.
        return Robolectric.buildActivity(CourseActivity::class.java, intent).setup().get().also { until { true } }
    }

    private fun page(activity: CourseActivity) = activity.fragments[0] as SentenceFragment

    /**
     * Measures and lays out the list at its current size so that findViewHolderForAdapterPosition
     * returns bound rows; the cast fails on a row that is not a sentence row.
     */
    private fun row(activity: CourseActivity, index: Int): SentenceListAdapter.SentenceViewHolder {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(index) as SentenceListAdapter.SentenceViewHolder
    }

    /**
     * Walks the view tree depth first and collects the non-empty text of each visible TextView; a
     * view that is not VISIBLE hides its whole subtree.
     */
    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view.visibility == View.VISIBLE) {
            if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        }
        return out
    }

    @Test
    fun lessonListsTheServersSentencesAndPlayFollowsTheReading() {
        member()
        server = LessonServer(mapOf("/lesson/sentences" to sentences))
        val lesson = course(11, 1, cached = false)
        val activity = start(arrayListOf(lesson), 2)
        // Waits for three entries in datas for the two sentences the server sends.
        until { page(activity).datas.size == 3 }
        // The first request must ask for lesson 11's sentences, since the course had none cached.
        assertTrue(server!!.asked[0].startsWith("/lesson/sentences?lesson_id=11"))
        assertTrue(texts(activity.findViewById(R.id.recyclerView)!!).containsAll(listOf("Is this your handbag?", "这是您的手提包吗？")))
        activity.findViewById<View>(R.id.playImage)!!.performClick()
        assertSame(lesson, AudioPlayer.getInstance().playingCourse)
        // the player reports 3.2 s: the second sentence (from 3.1 s in the British recording) is read
        page(activity).adapter!!.playerListener.onProgressUpdate(3200)
        until { true }
        assertEquals(1, page(activity).adapter!!.getPlayIndex())
        // The sentence now being read is drawn in the theme green.
        assertEquals(activity.resources.getColor(R.color.theme_green), row(activity, 1).en.currentTextColor)
    }

    @Test
    fun playAndDisplayModesSwitchAndTheSpeedDialogSetsThePlayersSpeed() {
        // With cached sentences, this test needs no server.
        val activity = start(arrayListOf(course(11, 1, cached = true)), 1)
        val page = page(activity)
        activity.findViewById<View>(R.id.roundPlayLinear)!!.performClick()
        // One click on the round-play control moves roundPlayMode to 1.
        assertEquals(1, page.roundPlayMode)
        activity.findViewById<View>(R.id.showCnLayout)!!.performClick()
        until { true }
        // After the Chinese toggle, each row hides its Chinese line and keeps its English one.
        assertEquals(View.GONE, row(activity, 0).cn.visibility)
        assertEquals(View.VISIBLE, row(activity, 0).en.visibility)
        // single-sentence mode: at the end of sentence 0 the reading stops there instead of going on
        activity.findViewById<View>(R.id.sentenceImage)!!.performClick()
        page.adapter!!.playerListener.onProgressUpdate(3200)
        assertEquals(0, page.adapter!!.getPlayIndex())

        activity.findViewById<View>(R.id.speedLinear)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Setting the seek bar to 80 must set 1.5 both on the player's sentence speed and in
        // App.speed.
        dialog.findViewById<SeekBar>(R.id.psas_seekbar)!!.progress = 80
        assertEquals(1.5f, AudioPlayer.getInstance().sentenceSpeed)
        assertEquals(1.5f, App.speed)
        dialog.findViewById<View>(R.id.psas_iv_back)!!.performClick()
        assertTrue(!dialog.isShowing)
        // opened twice at once: the back icon leaves no dialog on the screen
        activity.findViewById<View>(R.id.speedLinear)!!.performClick()
        val first = ShadowDialog.getLatestDialog()
        activity.findViewById<View>(R.id.speedLinear)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.psas_iv_back)!!.performClick()
        // Two dialogs are opened, but only the latest one gets the back click; neither may stay
        // showing.
        assertFalse(first.isShowing || ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun nextLessonIsFetchedFromTheServerWhenNotInTheList() {
        // The list holds one course out of a count of 3, so going forward needs /lesson/info to
        // supply lesson 12.
        server = LessonServer(mapOf("/lesson/info" to ok("""{"next_lesson":{"id":12,"no":2,"en_title":"Sorry, sir.","type":0}}"""), "/lesson/sentences" to sentences))
        val activity = start(arrayListOf(course(11, 1, cached = true)), 3)
        activity.onChangeCourseListener!!.nextCourse(false, true)
        // The fetched lesson is appended to courses, giving size 2, and the activity moves to
        // index 1.
        until { activity.courses.size == 2 }
        assertTrue(server!!.asked.any { it.startsWith("/lesson/info?lesson_id=11") })
        assertEquals(1, activity.currentIndex)
        assertEquals("第2课 (英)", activity.titleTv!!.text.toString())
        // Going back to lesson 1 uses the course already in the list.
        activity.onChangeCourseListener!!.lastCourse(false, true)
        assertEquals("第1课 (英)", activity.titleTv!!.text.toString())
    }

    @Test
    fun nextBackAndNextWhileTheLessonIsOnItsWayAddItOnce() {
        server = LessonServer(mapOf("/lesson/info" to ok("""{"next_lesson":{"id":12,"no":2,"en_title":"Sorry, sir.","type":0}}"""), "/lesson/sentences" to sentences))
        val activity = start(arrayListOf(course(11, 1, cached = true)), 3)
        // Forward, back and forward again before the first answer lands: two /lesson/info requests
        // go out, but course 12 must be appended only once.
        activity.onChangeCourseListener!!.nextCourse(false, true)
        activity.onChangeCourseListener!!.lastCourse(false, true)
        activity.onChangeCourseListener!!.nextCourse(false, true)
        until { server!!.asked.count { it.startsWith("/lesson/info") } == 2 && activity.courses.size == 2 }
        // Lets the main looper run 30 more times, 10 ms apart, so that the later of the two
        // answers is handled before the list is checked.
        repeat(30) { until { true }; Thread.sleep(10) } // the second answer arrives too
        assertEquals(listOf(11, 12), activity.courses.map { it.id })
        assertEquals("第2课 (英)", activity.titleTv!!.text.toString())
    }

    @Test
    fun aLessonTheServerCannotGiveLeavesTheCurrentOne() {
        // The base URL points at port 9 on the loopback, so the /lesson/info request fails and the
        // activity has to stay on lesson 1.
        System.setProperty(ApiClient.BASE_URL_KEY, "http://127.0.0.1:9/")
        val activity = start(arrayListOf(course(11, 1, cached = true)), 3)
        activity.onChangeCourseListener!!.nextCourse(false, true)
        until { activity.currentIndex == 0 }
        assertEquals(0, activity.currentIndex)
        assertEquals(1, activity.courses.size)
    }

    @Test
    fun longPressOnAWordShowsTheServersEntry() {
        // The key includes the query, so only a lookup for "Handbag", the first word of sentence
        // 1, is answered.
        server = LessonServer(mapOf("/word/info?word=Handbag" to ok(
            """{"type":1,"en_ph":"hændbæg","am_ph":"hændˌbæg","en_audio_url":"http://127.0.0.1:9/en.mp3","am_audio_url":"http://127.0.0.1:9/am.mp3","parts":[{"part":"n.","means":["手提包","女用皮包"]}]}""")))
        val activity = start(arrayListOf(course(11, 1, cached = true)), 1)
        val dialog = longPressFirstWord(activity, 0)
        until { dialog.findViewById<TextView>(R.id.pwt_tv_trans)!!.text.isNotEmpty() }
        // The part of speech is followed by its meanings, joined with "；"; the en phonetic is
        // shown in square brackets.
        assertEquals("n.手提包；女用皮包", dialog.findViewById<TextView>(R.id.pwt_tv_trans)!!.text.toString())
        assertEquals("[hændbæg]", dialog.findViewById<TextView>(R.id.pwt_tv_en)!!.text.toString())
        // selectText marks the looked-up word on the sentence while the dialog is open; closing
        // the dialog clears it.
        assertEquals("Handbag", page(activity).datas[0].selectText)
        dialog.findViewById<View>(R.id.pwt_iv_close)!!.performClick()
        assertNull(page(activity).datas[0].selectText)
    }

    @Test
    fun aWordTheServerLacksShowsTheFailureState() {
        // A body of "null" gives no entry, and the dialog must show its failure text with the
        // retry prompt.
        server = LessonServer(mapOf("/word/info?word=Is" to ok("null")))
        val activity = start(arrayListOf(course(11, 1, cached = true)), 1)
        val dialog = longPressFirstWord(activity, 1)
        until { server!!.asked.isNotEmpty() && texts(dialog.window!!.decorView).contains("加载失败，点击重试") }
        assertTrue(texts(dialog.window!!.decorView).contains("加载失败，点击重试"))
    }

    /**
     * The ACTION_DOWN at (1, 1) sets the touch point near the start of the English line, so the
     * long press picks its first word; index chooses the row.
     */
    private fun longPressFirstWord(activity: CourseActivity, index: Int): android.app.Dialog {
        val en = row(activity, index).en
        en.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        en.performLongClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun notificationActionsReachTheLessonPlayed() {
        val activity = start(arrayListOf(course(11, 1, cached = true), course(12, 2, cached = true)), 2)
        // With no lesson playing yet, the player's playState() is 0.
        assertEquals(0, AudioPlayer.getInstance().playState())
        // The broadcasts go through the activity, as the notification's buttons would send them;
        // ACTION_NEXT moves to the second course and ACTION_PRV moves back.
        activity.sendBroadcast(Intent(App.getACTION_NEXT()))
        until { true }
        assertEquals(1, activity.currentIndex)
        activity.sendBroadcast(Intent(App.getACTION_PRV()))
        until { true }
        assertEquals(0, activity.currentIndex)
    }

    @Test
    fun theNotificationsPlayButtonResumesTheLessonPlayed() {
        member()
        addRawAudioDecoder()
        // A StubServer serves the lesson's WAV file; the raw decoder added above lets
        // Robolectric's player handle it.
        val media = StubServer.start(0)
        System.setProperty(ApiClient.BASE_URL_KEY, media.baseUrl())
        try {
            val lesson = course(101, 1, cached = true).apply { audioUrl = media.baseUrl() + "media/audio/lesson-101.wav" }
            val play = start(arrayListOf(lesson), 1).findViewById<ImageView>(R.id.playImage)!!
            play.performClick()
            // Robolectric's audio track plays the sound out at once: the lesson ends, the page shows play
            until { AudioPlayer.getInstance().currentPosition == 12_000L && !AudioPlayer.getInstance().isPlaying }
            assertEquals(R.drawable.ic_audio_play, shadowOf(play.drawable).createdFromResId)
            // The notification's play button must resume this same lesson and turn the page's
            // button to the pause icon.
            clickInNotification(R.id.nap_iv_play)
            assertFalse(AudioPlayer.getInstance().isPaused)
            assertSame(lesson, AudioPlayer.getInstance().playingCourse)
            assertEquals(R.drawable.ic_audio_pause, shadowOf(play.drawable).createdFromResId)
        } finally {
            AudioPlayer.getInstance().stop()
            media.stop()
        }
    }

    @Test
    fun rewindAndFastForwardStartALessonNotInThePlayerWhereTheyAim() {
        member()
        addRawAudioDecoder()
        // the 20 s recording (8 kHz, 16-bit mono) comes slowly: its first 4 s at once, then nothing,
        // so the player stays at a place it seeks to beyond them
        val held = CountDownLatch(1)
        // Serves a WAV stream that never completes, so the test controls where the player can
        // still be after a seek.
        val audio = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/lesson.wav") { ex ->
                if (ex.requestHeaders.getFirst("Range") == null) {
                    // 20 s at 16 000 bytes per second (8 kHz, 16-bit, mono) is 320 000 data bytes.
                    val size = 20 * 16000
                    ex.sendResponseHeaders(200, 44L + size)
                    // A standard 44-byte RIFF/WAVE header: chunk size 36 plus the data size, a
                    // 16-byte PCM fmt chunk with 1 channel, 8000 Hz, 16 000 bytes/s, block align 2
                    // and 16 bits, then the data chunk size.
                    ex.responseBody.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + size)
                        .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
                        .put("data".toByteArray()).putInt(size).array())
                    // Only the first 4 s of silence are sent; a request with a Range header gets
                    // no answer at all until the latch opens.
                    ex.responseBody.write(ByteArray(4 * 16000))
                    ex.responseBody.flush()
                }
                // Holds each exchange open for up to 20 s, or until the finally block counts down
                // the latch.
                held.await(20, TimeUnit.SECONDS)
                ex.close()
            }
            start()
        }
        try {
            // The course is given type 1 for this test.
            val lesson = course(21, 1, cached = true).apply { type = 1; audioUrl = "http://127.0.0.1:${audio.address.port}/lesson.wav" }
            val activity = start(arrayListOf(lesson), 1)
            val player = AudioPlayer.getInstance()
            // the player reported 18 s of 20 s: 15 s back is 3 s
            page(activity).onProgressUpdateListener.onProgressUpdate(900, 20_000L)
            activity.findViewById<View>(R.id.fsm_iv_pre)!!.performClick()
            until { player.isPrepared }
            // The check accepts any position from 3000 to 4000 ms, the span of audio that was
            // actually delivered.
            assertTrue("at ${player.currentPosition}", player.currentPosition!! in 3_000L..4_000L)
            // 1 s of 20 s: 15 s on is 16 s
            player.stop()
            // The progress 50 of 1000 is 1000 ms; the fast forward adds 15 000 ms.
            page(activity).onProgressUpdateListener.onProgressUpdate(50, 20_000L)
            activity.findViewById<View>(R.id.fsm_iv_next)!!.performClick()
            until { player.isPrepared }
            // No bytes past 4 s ever arrive, so the player stays exactly at the 16 000 ms it
            // sought to.
            assertEquals(16_000L, player.currentPosition)
        } finally {
            AudioPlayer.getInstance().stop()
            // Opens the latch so the held exchanges close before the server is stopped.
            held.countDown()
            audio.stop(0)
        }
    }

    /** Clicks a button of the player's notification as it stands, and delivers its broadcast. */
    private fun clickInNotification(id: Int) {
        val app = RuntimeEnvironment.getApplication()
        // Runs pending main-thread work so that the player's notification, read under id 100, is
        // posted.
        shadowOf(Looper.getMainLooper()).idle()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100)
        // Inflates the notification's RemoteViews into a throwaway FrameLayout and clicks the view
        // with the given id; the second idle delivers the broadcast this click sends.
        notification.contentView.apply(app, FrameLayout(app)).findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun wordsTabListsTheLessonsWords() {
        server = LessonServer(mapOf("/lesson/words" to ok("""[{"id":5,"lesson_id":11,"en_content":"handbag","cn_content":"手提包","en_phonetic":"hændbæg"}]""")))
        val activity = start(arrayListOf(course(11, 1, cached = true)), 1)
        // The second fragment is the words tab; it requests words by lesson_ids and shows each
        // phonetic in square brackets.
        val words = activity.fragments[1] as WordFragment
        until { texts(words.requireView()).contains("手提包") }
        assertTrue(server!!.asked.any { it.startsWith("/lesson/words?lesson_ids=11") })
        assertTrue(texts(words.requireView()).containsAll(listOf("handbag", "[hændbæg]")))
    }
}
