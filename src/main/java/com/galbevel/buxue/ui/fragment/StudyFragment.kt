/*
 * Shows one phonetic symbol's study page, filled by the host activity through updateData and
 * updateBottom. Those calls may come before the view exists, so the fragment keeps what they bring
 * and onViewCreated draws it again. showData rebuilds the word rows, asks the presenter for the
 * words' sounds, and fills the symbol grid with the symbol and the symbols it is compared with.
 * The sounds arrive later in onWordUrlSucc and are read only when a word is tapped.
 */
package com.galbevel.buxue.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.MenuGridAdapter
import com.galbevel.buxue.adapter.PhoneticCompareAdapter
import com.galbevel.buxue.bean.PhoneticEntity
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.presenter.PhoneticStudyPresenter
import com.galbevel.buxue.ui.activity.PhoneticDetailActivity
import com.galbevel.buxue.view.PhoneticStudyView

/**
 * The "基础学习" tab of PhoneticDetailActivity: the symbol's example words (a tap plays the word,
 * its sound asked of the server), the grid of the symbol and those it is told apart from (a tap
 * plays the symbol), the pairs compared, and the bar that turns to the last or next symbol.
 */
class StudyFragment : BaseFragment<PhoneticStudyView, PhoneticStudyPresenter>(), PhoneticStudyView {

    /**
     * Kept from the host's calls, so a view made later can be drawn from them.
     */
    private var phoneticEntity: PhoneticEntity? = null
    private var wordUrls: List<String>? = null
    private var position = 0
    private var total = 0

    override fun createPresenter(): PhoneticStudyPresenter = PhoneticStudyPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phonetic_study, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be PhoneticDetailActivity; the cast throws for any other.
        view.findViewById<View>(R.id.fps_tv_last).setOnClickListener { (activity as PhoneticDetailActivity).last() }
        view.findViewById<View>(R.id.fps_tv_next).setOnClickListener { (activity as PhoneticDetailActivity).next() }
        view.findViewById<GridView>(R.id.fps_grid_symbols).setOnItemClickListener { parent, _, position, _ ->
            (parent.adapter as MenuGridAdapter).playOrPause(position)
        }
        showBottom()
        phoneticEntity?.let { showData(it) }
    }

    fun updateBottom(pos: Int, total: Int) {
        position = pos
        this.total = total
        showBottom()
    }

    fun updateData(entity: PhoneticEntity) {
        phoneticEntity = entity
        // Cleared so that taps on the new symbol's words play nothing until their own sounds
        // arrive, rather than the old symbol's sounds.
        wordUrls = null
        showData(entity)
    }

    private fun showBottom() {
        val root = view ?: return
        // position is zero-based. Position 2 of 5 shows "3/5" with both buttons enabled; position
        // 4 disables next, and position 0 disables last.
        root.findViewById<TextView>(R.id.fps_tv_progress).text = "${position + 1}/$total"
        root.findViewById<View>(R.id.fps_tv_last).isEnabled = position > 0
        root.findViewById<View>(R.id.fps_tv_next).isEnabled = position < total - 1
    }

    private fun showData(entity: PhoneticEntity) {
        val root = view ?: return
        val words = entity.words ?: arrayListOf()
        val wordsLayout = root.findViewById<LinearLayout>(R.id.fps_ll_words)
        wordsLayout.removeAllViews()
        for (i in words.indices) {
            val wordView = layoutInflater.inflate(R.layout.item_phonetic_word, wordsLayout, false) as TextView
            wordView.text = words[i]
            wordView.setOnClickListener {
                // Plays the sound at the word's own index; a tap before the sounds arrive, or past
                // the end of the list, does nothing.
                wordUrls?.getOrNull(i)?.let { AudioPlayer.getInstance().play(it, null, 0, 0, 1) }
            }
            wordsLayout.addView(wordView)
        }
        if (words.isNotEmpty()) {
            presenter?.wordAudioUrl(words)
        }
        val compare = entity.compare ?: arrayListOf()
        // Keyed by symbol id in insertion order, so the symbol itself comes first and each
        // compared symbol appears once: symbol 3 with pairs (3,7) and (3,9) gives 3, 7, 9.
        val symbols = LinkedHashMap<String, String>()
        symbols[entity.id.toString()] = entity.title ?: ""
        for (pair in compare) {
            for (phonetic in listOf(pair.phonetic1, pair.phonetic2)) {
                phonetic?.let { symbols.getOrPut(it.id.toString()) { it.title ?: "" } }
            }
        }
        // Titles and ids go in as parallel arrays in the same order.
        root.findViewById<GridView>(R.id.fps_grid_symbols).adapter =
            MenuGridAdapter(symbols.values.toTypedArray(), symbols.keys.toTypedArray())
        root.findViewById<GridView>(R.id.fps_grid_compare).adapter = PhoneticCompareAdapter(compare)
    }

    override fun onWordUrlSucc(response: BaseResponse<List<String>>) {
        wordUrls = response.data
    }

    override fun onWordUrlError(t: Throwable?) {
        // Posted to the UI thread; with no activity attached, nothing is shown.
        activity?.runOnUiThread { Toast.makeText(activity, "加载失败，请检查网络", Toast.LENGTH_SHORT).show() }
    }

    override fun onPhoneticVideoSucc(response: BaseResponse<String>) {
    }

    override fun onPhoneticVideoError(t: Throwable?) {
    }
}
