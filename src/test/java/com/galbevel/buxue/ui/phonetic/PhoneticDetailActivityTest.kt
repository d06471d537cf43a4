/*
 * Tests PhoneticDetailActivity as a member, with its phonetic data and audio served through
 * StubServerRule. start() opens the screen on one of three symbols and waits for the symbol title,
 * which is read off the main thread. Taps then drive the app-wide AudioPlayer and MediaRecordUtil
 * singletons, and the test reads their state directly. Because those singletons outlive the
 * activity, @After stops both and clears the VIP expiry. A one-second idle between record taps
 * gets past the screen's double-tap guard.
 */
package com.galbevel.buxue.ui.phonetic

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.manager.addRawAudioDecoder
import com.galbevel.buxue.manager.member
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.activity.PhoneticDetailActivity
import com.galbevel.buxue.util.MediaRecordPathUtil
import com.galbevel.buxue.util.MediaRecordUtil
import com.galbevel.buxue.util.SPUtil
import com.galbevel.buxue.widget.CommonTitle
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneticDetailActivityTest {

    @get:Rule
    val server = StubServerRule()

    /** The sounds play for a member: the config's ad gate stops a free user. */
    @Before
    fun asMember() = member()

    /** The player is one for the whole app: nothing of these tests' sounds is left playing. */
    @After
    fun stopPlayer() {
        // Stopping the shared player and recorder keeps a sound or recording from one test out of
        // the next.
        AudioPlayer.getInstance().stop()
        MediaRecordUtil.getInstance().stopRecord()
        AccountManager.setVipExpireTime(null)
    }

    private lateinit var controller: ActivityController<PhoneticDetailActivity>

    private fun start(position: Int): PhoneticDetailActivity {
        // The screen is given three symbols. At position 1 the title shows the first group, and
        // position 2, equal to doublePosition, shows the second.
        val intent = Intent(RuntimeEnvironment.getApplication(), PhoneticDetailActivity::class.java)
            .putExtra("data", arrayOf("ii", "i", "ae"))
            .putExtra("position", position)
            .putExtra("singlePosition1", 1)
            .putExtra("doublePosition", 2)
        controller = Robolectric.buildActivity(PhoneticDetailActivity::class.java, intent).setup()
        val activity = controller.get()
        // The title stays empty until the symbol's data has been read.
        waitFor { activity.text(R.id.tv_detail_title).isNotEmpty() }
        return activity
    }

    /** The symbol is read off the main thread; its result comes back through the main looper. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Unlike the exam tests, this waits on real time and then runs only the tasks already due,
        // without moving the looper's clock.
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    private fun PhoneticDetailActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun PhoneticDetailActivity.title() =
        (findViewById<CommonTitle>(R.id.commonTitle)!!.getChildAt(1) as TextView).text.toString()

    /** Lets the double-tap guard pass the next tap. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun showsTheSymbolPlaysItsSoundAndTurnsToTheNext() {
        val activity = start(1)
        // Position 1 is the second symbol in the list.
        assertEquals("[ɪ]", activity.text(R.id.tv_detail_title))
        assertEquals("元音｜单元音", activity.title())

        activity.findViewById<View>(R.id.iv_frame_play_sound)!!.performClick()
        assertEquals(server.server.baseUrl() + "phonetic/audio/2.mp3", AudioPlayer.getInstance().currentUrl)
        // Either state passes, since preparing the URL may or may not be finished when this check
        // runs.
        assertTrue(AudioPlayer.getInstance().isPreparing || AudioPlayer.getInstance().isPlaying)

        activity.findViewById<View>(R.id.fps_tv_next)!!.performClick()
        assertEquals("元音｜双元音", activity.title())
        waitFor { activity.text(R.id.tv_detail_title) == "[æ]" }
        // Progress is position + 1 over 3.
        assertEquals("3/3", activity.text(R.id.fps_tv_progress))
        activity.findViewById<View>(R.id.fps_tv_next)!!.performClick()
        // On the last symbol, next leaves the screen where it is.
        assertEquals("[æ]", activity.text(R.id.tv_detail_title))
    }

    @Test
    fun recordsWithThePermissionAndPlaysTheRecordingBack() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = start(0)
        val path = MediaRecordPathUtil.getPhoneticRecordPath(activity, 1)
        // With no file at the recording path, the play-recording button starts disabled.
        File(path).delete()
        val playRecord = activity.findViewById<View>(R.id.iv_frame_play_record)!!
        assertFalse(playRecord.isEnabled)

        activity.findViewById<View>(R.id.iv_frame_record)!!.performClick()
        assertTrue(MediaRecordUtil.getInstance().isRecording)
        assertEquals(path, MediaRecordUtil.getInstance().filePath)
        // Robolectric's MediaRecorder records nothing: the test writes the file the recorder was given.
        File(path).writeBytes(ByteArray(32))
        // One second of looper time lets the guard accept the second tap on the record button.
        later()
        activity.findViewById<View>(R.id.iv_frame_record)!!.performClick()
        assertFalse(MediaRecordUtil.getInstance().isRecording)
        // The recording has stopped and a file exists at its path, and play-recording is now
        // enabled.
        assertTrue(playRecord.isEnabled)

        playRecord.performClick()
        assertEquals(path, AudioPlayer.getInstance().currentUrl)
    }

    @Test
    fun leavingTheScreenEndsItsRecordingAndSound() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = start(1)
        // As the record button does (its double-tap guard would take a later test's first tap).
        MediaRecordUtil.getInstance().startRecord(activity, MediaRecordPathUtil.getPhoneticRecordPath(activity, 2), activity)
        activity.findViewById<View>(R.id.iv_frame_play_sound)!!.performClick()
        assertTrue(MediaRecordUtil.getInstance().isRecording)
        assertTrue(AudioPlayer.getInstance().isPreparing || AudioPlayer.getInstance().isPlaying)

        // Tearing the activity down alone must end both the recording and the sound.
        controller.pause().stop().destroy()
        assertFalse(MediaRecordUtil.getInstance().isRecording)
        assertFalse(AudioPlayer.getInstance().isPreparing || AudioPlayer.getInstance().isPlaying)
    }

    @Test
    fun aRecordingEndedAtItsLongestCanStillBeCancelled() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = start(0)
        MediaRecordUtil.getInstance().startRecord(activity, MediaRecordPathUtil.getPhoneticRecordPath(activity, 1), activity)
        Thread.sleep(5100) // the recorder's 5 s limit runs on the real clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(MediaRecordUtil.getInstance().isRecording)
        // The cancel after the limit has already stopped the recording must not throw.
        MediaRecordUtil.getInstance().cancelRecord()
    }

    @Test
    fun withoutThePermissionAsksOnceADay() {
        // Clearing the "permission" group forgets any earlier refusal, so the first tap asks
        // again.
        SPUtil.Instance().removeGroup("permission")
        val activity = start(0)
        activity.findViewById<View>(R.id.iv_frame_record)!!.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        // The request carries code 1024 and both permissions, and recording does not start while
        // it is pending.
        assertEquals(1024, request.requestCode)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertFalse(MediaRecordUtil.getInstance().isRecording)

        // Refused: within 24 h the next tap only tells where to turn the permissions on.
        ShadowAlertDialog.reset()
        // later() advances the clock past the double-tap guard, but only 1 s of the 24 h, so the
        // refusal still counts.
        later()
        activity.findViewById<View>(R.id.iv_frame_record)!!.performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("您已拒绝应用使用麦克风,存储权限,请到应用设置中打开相关权限再进行操作", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun practiseTabShowsTheCompareRowsThatPlayTheirSounds() {
        // Registered before the screen starts, ahead of the sounds played below.
        addRawAudioDecoder()
        val activity = start(1)
        val compare = activity.findViewById<View>(R.id.fpp_compare)!!
        assertEquals("[ɪ]", compare.findViewById<TextView>(R.id.lpc_tv_content)!!.text.toString())
        val play = compare.findViewById<View>(R.id.lpc_iv_play)!!
        play.performClick()
        assertEquals(server.server.baseUrl() + "phonetic/audio/2.mp3", AudioPlayer.getInstance().currentUrl)
        // the icon spins while the sound plays, and stops spinning when it has played out
        waitFor { AudioPlayer.getInstance().isPrepared && !AudioPlayer.getInstance().isPlaying }
        assertNull(play.animation)

        val words = activity.findViewById<android.widget.LinearLayout>(R.id.fpp_ll_words)!!
        // The example words are added to the layout once their data arrives, two for this symbol.
        waitFor { words.childCount == 2 }
        val row = words.getChildAt(0)
        assertEquals("sit", row.findViewById<TextView>(R.id.ipp_tv_word)!!.text.toString())
        assertEquals("[ɪ]", row.findViewById<TextView>(R.id.ipp_tv_phonetic)!!.text.toString())
        row.performClick()
        // A word row plays the word's own audio, not the symbol's.
        assertEquals(server.server.baseUrl() + "media/audio/word-en-sit.wav", AudioPlayer.getInstance().currentUrl)
    }
}
