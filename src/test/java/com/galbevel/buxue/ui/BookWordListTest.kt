package com.galbevel.buxue.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.VideoAdBean
import com.galbevel.buxue.bean.WordBookBean
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.manager.addRawAudioDecoder
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.activity.ProtocolActivity
import com.galbevel.buxue.ui.fragment.BookWordListFragment
import com.galbevel.buxue.util.RewardVideoUtil
import com.galbevel.buxue.widget.EmptyView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The word-book list (no screen of the program shows it yet) in an Activity of the program:
 * its words from the stand-in server, and sequential play through the player behind the gate.
 */
@RunWith(RobolectricTestRunner::class)
class BookWordListTest {
    @get:Rule
    val stub = StubServerRule()

    @After
    fun tearDown() {
        // The player, the ad setting and the lock state are global. They are reset so later tests
        // start from none of this.
        AudioPlayer.getInstance().stop()
        App.videoAd = null
        RewardVideoUtil.allLockState = 0
    }

    private fun open(id: Int): BookWordListFragment {
        // The activity only hosts the fragment.
        val activity = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        val book = WordBookBean().apply { this.id = id; name = "My words"; thumb = "x" }
        val fragment = BookWordListFragment.getInstance(book)
        // commitNow attaches the fragment before returning, so its view and load exist for the
        // caller.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Lets the clock run on, so a tap is not taken for a double tap. */
    private fun later(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun tapPlay(fragment: BookWordListFragment) {
        // Without a gap since the last tap, the click would be taken as a double tap.
        later()
        fragment.requireView().findViewById<View>(R.id.faw_iv_play).performClick()
    }

    @Test
    fun theWordsAreListedAndPlayInTurnOnceTheGateIsPassed() {
        // 8-bit WAV words from the server: a pass-through decoder for raw PCM
        addRawAudioDecoder()
        AccountManager.setVipExpireTime(null)
        App.videoAd = VideoAdBean(show_ad = 1)
        RewardVideoUtil.allLockState = 0

        val fragment = open(1)
        // The server's book 1 holds four words.
        stub.await { if (fragment.datas.size == 4) true else null }
        assertEquals(listOf("book", "friend", "happy", "music"), fragment.datas.map { it.word })
        later()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.faw_lv_list)
        // Without a measure and layout at a fixed size, the list creates no view holders and the
        // lookup below finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as android.view.ViewGroup
        // Relies on the row layout's nesting: the second child holds, two levels down, the word's
        // text.
        assertEquals("book", (((row.getChildAt(1) as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView).text.toString())

        // the first play asks for the accent
        tapPlay(fragment)
        // Item 1 of the accent dialog is stored as 1 under "language".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("language", 0).getInt("language", 0))

        // a free user with ads on: the player is not reached, the unlock dialog shows
        tapPlay(fragment)
        // The first word never reached the player.
        assertNotEquals(fragment.datas[0].audioUrl, AudioPlayer.getInstance().currentUrl)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pau_ll_unlock).performClick()
        // Granting the reward of the ad just shown unlocks playback.
        TTRewardVideoAd.lastShown.grantReward()

        // the blocked start left auto play on: one tap stops it, the next plays word after word
        tapPlay(fragment)
        // The first of these taps turns the leftover auto play off and the second starts the list
        // from word 0.
        tapPlay(fragment)
        stub.await { if (AudioPlayer.getInstance().currentUrl == fragment.datas[0].audioUrl) true else null }
        val end = System.currentTimeMillis() + 20_000
        // The move to word 1 happens only after word 0 ends, so the clock and real time both run,
        // for up to 20 s.
        while (AudioPlayer.getInstance().currentUrl != fragment.datas[1].audioUrl && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        assertEquals(fragment.datas[1].audioUrl, AudioPlayer.getInstance().currentUrl)
        // The adapter's position follows the player to the second word.
        assertEquals(1, fragment.adapter!!.currentPosition)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndItsRetryLoads() {
        stub.server.stop()
        val fragment = open(1)
        val empty = fragment.requireView().findViewWithTag<EmptyView>("EmptyView")
        stub.await { if (empty.state == 4) true else null }
        // Port 0 takes any free port, so the new address must be published for the retry to reach
        // it.
        stub.server = server.StubServer.start(0)
        System.setProperty(com.galbevel.buxue.net.ApiClient.BASE_URL_KEY, stub.server.baseUrl())
        // The retry icon runs the load again against the restarted server.
        empty.findViewById<View>(R.id.empty_iv).performClick()
        stub.await { if (fragment.datas.size == 4) true else null }
    }

    /** The accent is taken as chosen, so a tap goes straight to the list. */
    private fun accentChosen() =
        RuntimeEnvironment.getApplication().getSharedPreferences("language", 0).edit().putInt("language", 0).commit()

    @Test
    fun playWithTheWordsNotLoadedEndsAtOnce() {
        // Without an accent stored, the tap would open the accent dialog instead of reaching the
        // play logic.
        accentChosen()
        stub.server.stop()
        val fragment = open(1)
        val empty = fragment.requireView().findViewWithTag<EmptyView>("EmptyView")
        stub.await { if (empty.state == 4) true else null }
        tapPlay(fragment)
        // With no words loaded, a play tap leaves auto play off.
        assertFalse(fragment.adapter!!.autoPlaying)
    }

    @Test
    fun aRowLeavingThePreparingStateStopsSpinningAndAStopEndsAPendingRepeat() {
        addRawAudioDecoder()
        accentChosen()
        // One extra round: a tapped word is queued to play again after a pause.
        RuntimeEnvironment.getApplication().getSharedPreferences("word_round", 0).edit().putInt("word_round", 1).commit()
        val fragment = open(1)
        stub.await { if (fragment.datas.size == 4) true else null }
        val adapter = fragment.adapter!!

        // The word is being prepared (played from elsewhere): its row spins; bound to another word, it stops.
        AudioPlayer.getInstance().play(fragment.datas[0].audioUrl!!, null, 1, 0, 1)
        // View type 1 is a word row.
        val row = adapter.createViewHolder(fragment.requireView().findViewById(R.id.faw_lv_list), 1)
        adapter.bindViewHolder(row, 0)
        assertNotNull(row.audioIcon!!.animation)
        adapter.bindViewHolder(row, 1)
        assertNull(row.audioIcon!!.animation)
        AudioPlayer.getInstance().stop()

        // A tapped word plays again after a pause; a stop in that pause ends it for good.
        adapter.bindViewHolder(row, 0)
        row.itemView.performClick()
        val end = System.currentTimeMillis() + 20_000
        // The repeat is queued only after the first play ends, so wait for the pending runnable,
        // up to 20 s.
        while (adapter.pendingRunnable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        assertNotNull(adapter.pendingRunnable)
        val starts = { shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.count { it.action == App.getACTION_PREPARING() } }
        val before = starts()
        fragment.stopPlaying()
        // Runs well past the repeat's pause. No new ACTION_PREPARING broadcast may follow the
        // stop.
        later(3000)
        assertEquals(before, starts())
    }
}
