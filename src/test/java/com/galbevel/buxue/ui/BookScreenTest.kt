/*
 * Drives BookActivity through Robolectric, with StubServerRule supplying the lessons and words the
 * tabs load. The open() helper builds the activity from a BookBean in the "book" extra. Each test
 * reaches into the tab fragments and their adapters. The @After method resets AudioPlayer,
 * App.videoAd and the VIP expiry, since these singletons outlive a single test.
 */
package com.galbevel.buxue.ui

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.AllWordListAdapter
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.activity.BookActivity
import com.galbevel.buxue.ui.fragment.AllWordFragment
import com.galbevel.buxue.ui.fragment.CourseListFragment
import android.os.Looper
import android.widget.SeekBar
import java.time.Duration
import com.galbevel.buxue.App
import com.galbevel.buxue.bean.VideoAdBean
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.manager.addRawAudioDecoder
import com.galbevel.buxue.manager.member
import com.galbevel.buxue.widget.EmptyView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The book page on the stand-in server: header, lesson tab, all-words tab, font size, share. */
@RunWith(RobolectricTestRunner::class)
class BookScreenTest {
    /**
     * The rule's server answers the book's requests; await polls a lambda that yields null while
     * it should keep waiting.
     */
    @get:Rule
    val stub = StubServerRule()

    /**
     * courseCount is 3, matching the three lessons the lesson tab is expected to list.
     */
    private fun open(): BookActivity {
        val book = BookBean(id = 1, bookType = 0, name = "Starter English", subtitle = "First steps", thumb = "x", courseCount = 3)
        val intent = Intent(RuntimeEnvironment.getApplication(), BookActivity::class.java).putExtra("book", book)
        return Robolectric.buildActivity(BookActivity::class.java, intent).setup().get()
    }

    @Test
    fun theBookPageListsItsLessonsAndItsWordsByLesson() {
        val activity = open()
        assertEquals("Starter English", activity.findViewById<TextView>(R.id.ab_tv_title).text.toString())
        assertEquals("First steps", activity.findViewById<TextView>(R.id.ab_tv_desc).text.toString())
        val lessons = activity.fragmentContainers[0] as CourseListFragment
        // The lesson list fills asynchronously from the server, so the test waits for all three
        // entries before reading the third one.
        stub.await { if (lessons.datas.size == 3) true else null }
        assertEquals("At the park", lessons.datas[2].course!!.en_title)

        activity.findViewById<ViewPager>(R.id.ab_vp_book).currentItem = 1
        val words = activity.fragmentContainers[1] as AllWordFragment
        stub.await { if (words.datas.isNotEmpty()) true else null }
        // View type 0 is a lesson header (it binds as a TitleViewHolder) and 1 is a word: one
        // header, three words, then the next header.
        assertEquals(listOf(0, 1, 1, 1, 0), words.datas.take(5).map { it.type })
        assertEquals("bag", words.datas[2].word!!.en_content)
        // a lesson book's groups come without a title: headers and jump labels show the number
        assertEquals(listOf("Lesson 1", "Lesson 2", "Lesson 3"), words.lessons)
        // Position 4 is the second header, so binding it must show the numbered title "Lesson 2".
        val header = words.adapter!!.createViewHolder(activity.findViewById(R.id.faw_rv), 0).also { words.adapter!!.bindViewHolder(it, 4) }
        assertEquals("Lesson 2", (header as AllWordListAdapter.TitleViewHolder).titleTv.text.toString())

        // Jumps to lesson 2, then sets the position by hand so that next(false) is checked from a
        // known value: 1 becomes 2.
        words.onJump(2)
        words.adapter!!.currentPos = 1
        words.next(false)
        assertEquals(2, words.adapter!!.currentPos)
        words.adapter!!.setListMode(2)
        assertEquals(2, words.adapter!!.getListMode())
    }

    @Test
    fun theFontSizeCyclesAndIsKeptAndShareOpensAChooser() {
        val activity = open()
        // One click moves the mode from 0 to 1; a second activity opened afterwards starts in mode
        // 1, so the choice is kept between instances.
        activity.findViewById<ImageView>(R.id.ab_iv_font).performClick()
        assertEquals(1, activity.fontSizeMode)
        assertEquals(1, open().fontSizeMode)

        activity.findViewById<ImageView>(R.id.ab_iv_share).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }

    /**
     * Clears the player and the membership and ad state that these tests set, so they do not carry
     * over to the next test.
     */
    @After
    fun stopThePlayer() {
        AudioPlayer.getInstance().stop()
        App.videoAd = null
        AccountManager.setVipExpireTime(null)
    }

    @Test
    fun theWordsPlayBehindTheGateAndTheConfigDialogSetsTheListMode() {
        // No VIP expiry and an ad config with show_ad 1 make this user a free user, which puts
        // playback behind the unlock dialog.
        AccountManager.setVipExpireTime(null)
        App.videoAd = VideoAdBean(show_ad = 1, ad_channel = 0)
        val activity = open()
        activity.findViewById<ViewPager>(R.id.ab_vp_book).currentItem = 1
        val words = activity.fragmentContainers[1] as AllWordFragment
        stub.await { if (words.datas.isNotEmpty()) true else null }
        val list = activity.findViewById<RecyclerView>(R.id.faw_rv)

        // A free user: play in sequence shows the unlock dialog and nothing sounds.
        activity.findViewById<ImageView>(R.id.faw_ib_play_seq).performClick()
        assertNotNull(ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.pau_tv_vip))
        assertFalse(AudioPlayer.getInstance().isPlaying || AudioPlayer.getInstance().isPreparing)
        // Resets the fragment's play state after the blocked start, before membership is granted.
        words.pause()

        // A member: a tapped row plays once, play in sequence moves on by itself.
        member()
        // View type 1 is a word row; binding it to position 3 gives a row for the third word.
        val row = words.adapter!!.createViewHolder(list, 1).also { words.adapter!!.bindViewHolder(it, 3) }
        row.itemView.performClick()
        // The audio URL ends in "-" plus the word and ".wav", so the played word is identified by
        // its name.
        assertTrue(AudioPlayer.getInstance().currentUrl!!.endsWith("-" + words.datas[3].word!!.en_content + ".wav"))
        assertEquals(3, words.adapter!!.currentPos)
        // Waits until the single play is over: takeIf yields false, which is not null, once
        // isPlayingSingle() turns false.
        stub.await { words.adapter!!.isPlayingSingle().takeIf { !it } }
        words.play()
        assertTrue(words.adapter!!.isAutoPlay)
        // The next word follows half a second after the end; the lesson header between is skipped.
        stub.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); words.adapter!!.currentPos.takeIf { it == 5 } }

        activity.findViewById<ImageView>(R.id.faw_iv_config).performClick()
        // Setting the show-mode bar's progress to 60 is expected to switch the adapter to list
        // mode 2.
        ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.psas_show_mode_bar).progress = 60
        assertEquals(2, words.adapter!!.getListMode())
    }

    @Test
    fun playWithTheWordsNotLoadedEndsAtOnce() {
        // With the server stopped, the words never load, and the tab's EmptyView settles on state
        // 4.
        stub.server.stop()
        val activity = open()
        activity.findViewById<ViewPager>(R.id.ab_vp_book).currentItem = 1
        val words = activity.fragmentContainers[1] as AllWordFragment
        val empty = activity.findViewById<android.view.View>(R.id.faw_rv_layout).findViewWithTag<EmptyView>("EmptyView")
        stub.await { if (empty.state == 4) true else null }
        // Play in sequence with an empty list must not leave auto play on.
        activity.findViewById<ImageView>(R.id.faw_ib_play_seq).performClick()
        assertFalse(words.adapter!!.isAutoPlay)
    }

    @Test
    fun aRowLeavingThePreparingStateStopsSpinningAndLeavingTheTabEndsARepeat() {
        member()
        addRawAudioDecoder()
        // A word_round of 1 makes a tapped word play once more after a pause, which the second
        // half of this test relies on.
        RuntimeEnvironment.getApplication().getSharedPreferences("word_round", 0).edit().putInt("word_round", 1).commit()
        val activity = open()
        val pager = activity.findViewById<ViewPager>(R.id.ab_vp_book)
        pager.currentItem = 1
        val words = activity.fragmentContainers[1] as AllWordFragment
        stub.await { if (words.datas.isNotEmpty()) true else null }
        val adapter = words.adapter!!

        // The word is being prepared (played from elsewhere): its row spins; bound to another word, it stops.
        AudioPlayer.getInstance().play(words.datas[3].word!!.getAudioUrl(0)!!, null, 1, 0, 1)
        val row = adapter.createViewHolder(activity.findViewById(R.id.faw_rv), 1) as AllWordListAdapter.WordViewHolder
        adapter.bindViewHolder(row, 3)
        // A row bound to the word being prepared has its icon animated; rebinding the same holder
        // to another word must clear that animation.
        assertNotNull(row.audioIcon!!.animation)
        adapter.bindViewHolder(row, 2)
        assertNull(row.audioIcon!!.animation)
        AudioPlayer.getInstance().stop()

        // A tapped word plays again after a pause; leaving the tab in that pause stops it for good.
        adapter.bindViewHolder(row, 3)
        row.itemView.performClick()
        val end = System.currentTimeMillis() + 20_000
        // Advances the main looper in 10 ms steps, up to 20 s of real time, until the adapter has
        // scheduled the repeat play.
        while (adapter.getPlayRunnable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        assertNotNull(adapter.getPlayRunnable())
        // Counts the ACTION_PREPARING broadcasts so far; each new play start adds one.
        val starts = { shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.count { it.action == App.getACTION_PREPARING() } }
        val before = starts()
        // Switching to the lesson tab and letting 3 s pass must produce no new start: the pending
        // repeat was dropped when the tab was left.
        pager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(before, starts())
    }
}
