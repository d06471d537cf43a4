/*
 * Exercises the word search screen through Robolectric, with ApiClient pointed at the server run
 * by StubServerRule. Searches are typed into search_input and fired as the keyboard's search
 * action. Tests then poll the pager's fragment views until the server's answer is bound. The
 * search history lives in a SearchHistoryManager singleton backed by preferences, so its cached
 * instance is dropped before and after each test. Account state is also cleared afterwards,
 * because both outlive a single activity.
 */
package com.galbevel.buxue.ui.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.manager.SearchHistoryManager
import com.galbevel.buxue.manager.member
import com.galbevel.buxue.net.ApiClient
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.fragment.SearchWordFragment
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The word search screen against the stand-in server: both tabs, the empty state, the history. */
@RunWith(RobolectricTestRunner::class)
class SearchWordActivityTest {
    @get:Rule
    val stub = StubServerRule()

    /** Each test starts as a new process would: the history is read again from the preferences. */
    @Before
    fun freshHistory() {
        // Sets the private static field "instance" to null by reflection. Renaming that field
        // makes every test here fail with NoSuchFieldException.
        SearchHistoryManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Answers still on their way land in this test, and leave no history behind for the next. */
    @After
    fun settle() {
        // Thirty short passes of the main looper with real sleeps give background requests time to
        // deliver their results before the instance is dropped.
        repeat(30) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        freshHistory()
        // Clears the VIP expiry so account state set in one test, for example through member(),
        // does not reach the next.
        AccountManager.setVipExpireTime(null)
    }

    private fun open() = Robolectric.buildActivity(SearchWordActivity::class.java).setup()

    private fun SearchWordActivity.search(word: String) {
        requireViewById<EditText>(R.id.search_input).apply {
            setText(word)
            // onEditorAction hands IME_ACTION_SEARCH to the field's editor-action listener, as the
            // keyboard's search key would.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
    }

    /** Waits, letting frames pass (the pager lays its pages out in one), until [result] has a value. */
    private fun <T : Any> await(result: () -> T?): T = stub.await { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); result() }

    /**
     * A tab's view is null until its fragment has created it, and callers treat that null as "not
     * ready yet".
     */
    private fun SearchWordActivity.page(page: Int): View? = fragmentContainers[page].view

    private fun SearchWordActivity.text(page: Int, id: Int): String? =
        page(page)?.findViewById<TextView>(id)?.text?.toString()?.ifEmpty { null }

    private fun SearchWordActivity.list(id: Int) = page(0)!!.requireViewById<RecyclerView>(id)

    @Test
    fun aKnownWordShowsEachPartTheServerGivesAndItsSoundsPlay() {
        member() // the sounds play for a member
        val activity = open().get()
        activity.search("book")

        assertEquals("book", await { activity.text(0, R.id.asw_tv_word) })
        // The server's senses come back joined by CRLF.
        assertEquals("n. 书\r\nv. 预订", activity.text(0, R.id.asw_tv_trans))
        assertEquals("[bʊk]", activity.text(0, R.id.asw_tv_phonetic_en))
        // The counts follow the server's entry for "book": two sentences, one synonym, one related
        // word, two phrases and one etymology.
        assertEquals(listOf(2, 1, 1, 2, 1), listOf(R.id.asw_rv_sent, R.id.asw_rv_syno, R.id.asw_rv_rel, R.id.asw_rv_phrs, R.id.asw_rv_etym)
            .map { activity.list(it).adapter!!.itemCount })
        assertEquals("book", activity.text(0, R.id.asw_tv_rel_stem))

        activity.page(0)!!.requireViewById<View>(R.id.asw_iv_voice).performClick()
        // The voice icon plays the entry's am_audio_url through the app-wide player.
        assertEquals((activity.fragmentContainers[0] as SearchWordFragment).wordInfo!!.ec!!.am_audio_url, AudioPlayer.getInstance().currentUrl)
    }

    @Test
    fun aBlankBoxSearchesNothingAndAnUnknownWordShowsTheEmptyState() {
        val activity = open().get()
        activity.search("   ")
        // A box holding only spaces never shows the pager, so nothing is searched.
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.search_pager).visibility)

        activity.search("qwertyuiop")
        await { activity.page(0)?.findViewById<View>(R.id.asw_ll_empty)?.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, activity.page(0)!!.requireViewById<View>(R.id.asw_sv_content).visibility)
    }

    @Test
    fun aWordSearchedAgainAfterAFailedSearchShowsItsEntryAlone() {
        val activity = open().get()
        activity.search("book")
        await { activity.text(0, R.id.asw_tv_word) }
        // The next requests go to a local port where the search for "pen" fails, so the empty
        // panel or the no-network panel shows.
        System.setProperty(ApiClient.BASE_URL_KEY, "http://127.0.0.1:9/")
        activity.search("pen")
        val panels = listOf(R.id.asw_ll_empty, R.id.asw_ll_no_net).map { activity.page(0)!!.requireViewById<View>(it) }
        await { panels.firstOrNull { it.visibility == View.VISIBLE } }

        activity.search("book")
        // These checks run right after the search call with no polling. The entry for "book" must
        // already be visible and neither error panel left over from "pen".
        assertEquals(View.VISIBLE, activity.page(0)!!.requireViewById<View>(R.id.asw_sv_content).visibility)
        assertEquals(listOf(View.GONE, View.GONE), panels.map { it.visibility })
    }

    @Test
    fun anAnswerComingAfterTheScreenIsLeftIsDropped() {
        val screen = open()
        screen.get().search("book")
        await { screen.get().text(0, R.id.asw_tv_word) }
        screen.get().search("dog")
        // The "dog" request may still be running when the activity is torn down. The idling below
        // delivers its answer, and the test passes as long as nothing throws.
        screen.pause().stop().destroy()
        repeat(30) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
    }

    @Test
    fun aRecreatedScreenSearchesInTheTabsItShows() {
        val screen = open()
        screen.get().search("book")
        await { screen.get().text(0, R.id.asw_tv_word) }
        // recreate() builds a new activity instance and tabs. The search below must reach the tabs
        // of that new instance.
        val activity = screen.recreate().get()
        activity.search("dog")
        // takeIf skips "book", which may still be showing before the answer for "dog" is bound.
        assertEquals("dog", await { activity.text(0, R.id.asw_tv_word)?.takeIf { it != "book" } })
    }

    @Test
    fun theOnlineTabLooksTheSameWordUp() {
        val activity = open().get()
        activity.search("book")
        // Tab 1 is the online tab, and it looks up the word already searched.
        activity.requireViewById<ViewPager>(R.id.search_pager).currentItem = 1

        assertEquals("book", await { activity.text(1, R.id.aswo_tv_word) })
        assertEquals(true, activity.text(1, R.id.aswo_tv_trans)!!.contains("书"))
    }

    @Test
    fun theHistoryOutlivesARestartSearchesOnATapAndClears() {
        val first = open()
        first.get().search("book")
        await { first.get().text(0, R.id.asw_tv_word) }
        first.pause().stop().destroy()
        // Dropping the singleton makes the next screen read the history that the first one saved
        // to preferences.
        freshHistory()

        val activity = open().get()
        val history = activity.requireViewById<RecyclerView>(R.id.search_history_list)
        assertEquals(View.VISIBLE, history.visibility)
        // Tapping the saved entry puts "book" back in the box and searches it again.
        await { history.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        assertEquals("book", activity.requireViewById<EditText>(R.id.search_input).text.toString())
        assertEquals("book", await { activity.text(0, R.id.asw_tv_word) })

        // Emptying the box is what shows the history list again.
        activity.requireViewById<EditText>(R.id.search_input).setText("")
        // Position 1 is the row after the single saved entry. Its tap empties the list and hides
        // it.
        await { history.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        assertEquals(0, history.adapter!!.itemCount)
        assertEquals(View.GONE, history.visibility)
    }
}
