/*
 * Checks that lesson playback in CourseActivity is locked behind a reward video when there is no
 * VIP and no unlock time. The test first launches MainActivity so the app config with ads on is
 * loaded. Then it opens a one-lesson CourseActivity and presses play. The unlock dialog shows
 * instead of playback. An ad with no reward leaves RewardVideoUtil.allLockState at zero. A granted
 * reward closes the dialog and sets the unlock to the next midnight. AudioPlayer's playingCourse
 * shows whether playback began.
 */
package com.galbevel.buxue.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.galbevel.buxue.App
import com.galbevel.buxue.MainActivity
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.SentenceBean
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.ui.activity.CourseActivity
import com.galbevel.buxue.util.RewardVideoUtil
import com.galbevel.buxue.presenter.StubServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RewardGateTest {

    @get:Rule
    val server = StubServerRule()

    // No VIP and no ad-free time; their stores outlive each test's Application.
    @Before
    fun locked() {
        AccountManager.setVipExpireTime(null)
        // Resetting it both before and after keeps an unlock granted here out of the next test.
        RewardVideoUtil.allLockState = 0L
    }

    @After
    fun tearDown() {
        // Stops the shared player so a course started here does not carry into the next test.
        AudioPlayer.getInstance().stop()
        RewardVideoUtil.allLockState = 0L
    }

    @Test
    fun playbackStaysLockedUntilARewardUnlocksItToTheNextDay() {
        // The launch: MainActivity loads the app config (the stand-in server's has the ads on).
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // await gives App.videoAd once the config is stored; the test expects show_ad to be 1
        // there.
        assertEquals(1, server.await { App.videoAd }.show_ad)
        val lesson = CourseBean().apply {
            id = 11; no = 1; en_title = "Excuse me!"; type = 0; book_id = 7
            audioUrl = "http://127.0.0.1:9/lesson1.mp3"
            sentences = arrayListOf(SentenceBean(1, 11, "Excuse me!", "对不起！", 0, 0, 1, 0))
        }
        // The extras describe a book with one lesson, which is opened at index 0.
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseActivity::class.java)
            .putExtra("courses", arrayListOf(lesson)).putExtra("index", 0).putExtra("courseCount", 1)
            .putExtra("bookCover", "").putExtra("bookName", "NCE 1").putExtra("bookId", 7).putExtra("bookType", 0)
        val activity = Robolectric.buildActivity(CourseActivity::class.java, intent).setup().get()
        // Runs pending main-looper work so the screen finishes its setup before play is pressed.
        shadowOf(Looper.getMainLooper()).idle()

        activity.requireViewById<View>(R.id.playImage).performClick()
        // The player has not been handed this lesson object, so playback was blocked.
        assertNotSame(lesson, AudioPlayer.getInstance().playingCourse)
        val unlock = ShadowDialog.getLatestDialog()
        assertTrue(unlock.isShowing)

        // The ad is shown and grants no reward: the user closes the dialog, playback stays locked.
        unlock.requireViewById<View>(R.id.pau_ll_unlock).performClick()
        // After the ad is started, the unlock row shows this label.
        assertEquals("观看视频广告赞助", unlock.requireViewById<TextView>(R.id.pau_tv_unlock).text.toString())
        // Starting the ad grants nothing by itself, so the lock time stays 0.
        assertEquals(0L, RewardVideoUtil.allLockState)
        unlock.requireViewById<View>(R.id.pau_iv_close).performClick()
        // Closing the dialog does not unlock anything, so pressing play is blocked again.
        activity.requireViewById<View>(R.id.playImage).performClick()
        assertNotSame(lesson, AudioPlayer.getInstance().playingCourse)
        val again = ShadowDialog.getLatestDialog()
        // A blocked play shows a new dialog each time, not the closed one again.
        assertNotSame(unlock, again)
        again.requireViewById<View>(R.id.pau_ll_unlock).performClick()

        // grantReward delivers the reward to the ad last shown, which was started from the second
        // dialog.
        TTRewardVideoAd.lastShown.grantReward()
        assertFalse(again.isShowing)
        // The next midnight is today plus one day with the hour, minute and second set to 0.
        // Milliseconds are kept, so both sides are divided by 1000. For example, at 15:42:07.350
        // this gives tomorrow 00:00:00.350, and an allLockState of tomorrow 00:00:00.000 matches
        // once both are in whole seconds.
        val nextDay = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        }
        assertEquals(nextDay.timeInMillis / 1000, RewardVideoUtil.allLockState / 1000)
        activity.requireViewById<View>(R.id.playImage).performClick()
        // Once unlocked, play hands the player this exact lesson object.
        assertSame(lesson, AudioPlayer.getInstance().playingCourse)
    }
}
