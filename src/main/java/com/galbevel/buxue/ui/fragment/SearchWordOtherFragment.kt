/*
 * Shows an online lookup: the platforms load as tabs, and the word is looked up in the platform of
 * the selected tab. The word and the tab selection can arrive in either order. requestWord runs on
 * each and asks only once both are there. Each answer carries its word, so an answer that no
 * longer matches the stored word is dropped, and the entry on screen is kept for the phonetic tap
 * to play.
 */
package com.galbevel.buxue.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.PlatformWordInfo
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.presenter.PlatformWordPresenter
import com.galbevel.buxue.view.WordPlatformView
import com.google.android.material.tabs.TabLayout

/**
 * The online lookup tab: the online dictionaries (platforms) the server offers, one tab each, and
 * the searched word as the selected one gives it. The pronunciation plays on a tap.
 */
class SearchWordOtherFragment : BaseSearchWordFragment<WordPlatformView, PlatformWordPresenter>(), WordPlatformView {

    private var word: String? = null
    /**
     * Platform names in tab order, so a tab's position indexes this list; onLoadPlatformSuccess
     * refills the list and the tabs together.
     */
    private val platforms = ArrayList<String>()
    /**
     * The entry on screen; the phonetic tap reads its audio from here.
     */
    private var wordInfo: PlatformWordInfo? = null

    override fun createPresenter(): PlatformWordPresenter = PlatformWordPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_word_other, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TabLayout>(R.id.aswo_tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                requestWord()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        view.findViewById<TextView>(R.id.aswo_tv_phonetic).setOnClickListener {
            // A null entry or null audio counts as empty, so a tap before any result plays
            // nothing.
            if (!wordInfo?.audio.isNullOrEmpty()) {
                AudioPlayer.getInstance().play(wordInfo!!.audio!!, null, 1, 0, 1)
            }
        }
        // The tabs come from this request; until they arrive no tab is selected and requestWord
        // asks nothing.
        presenter?.requestPlatform()
    }

    /** The word is looked up in the selected platform, or once the platforms have loaded. */
    private fun requestWord() {
        val tabs = view?.findViewById<TabLayout>(R.id.aswo_tabs) ?: return
        // selectedTabPosition is -1 while there are no tabs, and word is null before the first
        // search; in either case nothing is asked.
        if (word != null && tabs.selectedTabPosition >= 0) {
            presenter?.requestWord(platforms[tabs.selectedTabPosition], word!!)
        }
    }

    override fun searchWord(word: String) {
        this.word = word
        requestWord()
    }

    override fun onLoadPlatformSuccess(platforms: List<*>) {
        val tabs = view?.findViewById<TabLayout>(R.id.aswo_tabs) ?: return
        this.platforms.clear()
        tabs.removeAllTabs()
        platforms.forEach {
            // The name goes into the list before its tab is added. Adding the first tab to an
            // empty TabLayout selects it, which runs requestWord and reads platforms[0] at once.
            this.platforms.add(it.toString())
            tabs.addTab(tabs.newTab().setText(it.toString()))
        }
    }

    override fun onLoadPlatformFailed() {
        showEmpty()
    }

    override fun onLoadWordSuccess(info: PlatformWordInfo?, word: String) {
        // An answer to an earlier query than the one on screen is dropped.
        if (word != this.word || view == null) return
        // No entry for the word counts as a failed lookup: the content hides and the empty text
        // shows.
        if (info == null) {
            onLoadWordFailed()
            return
        }
        wordInfo = info
        hideEmpty()
        requireView().findViewById<TextView>(R.id.aswo_tv_word).text = info.word
        // A phonetic of "wɜːd" shows as "[wɜːd]"; a null or empty one leaves the line blank.
        requireView().findViewById<TextView>(R.id.aswo_tv_phonetic).text = if (info.phonetic.isNullOrEmpty()) "" else "[${info.phonetic}]"
        // One translation per line; a null list clears the text.
        requireView().findViewById<TextView>(R.id.aswo_tv_trans).text = info.trans?.joinToString("\n")
        requireView().findViewById<LinearLayout>(R.id.aswo_ll_content).visibility = View.VISIBLE
    }

    override fun onLoadWordFailed() {
        hideContent()
        showEmpty()
    }

    override fun showAlloc() {
    }

    override fun hideAlloc() {
    }

    override fun showEmpty() {
        view?.findViewById<TextView>(R.id.aswo_tv_empty)?.visibility = View.VISIBLE
    }

    override fun hideEmpty() {
        view?.findViewById<TextView>(R.id.aswo_tv_empty)?.visibility = View.GONE
    }

    override fun hideContent() {
        view?.findViewById<LinearLayout>(R.id.aswo_ll_content)?.visibility = View.GONE
    }
}
