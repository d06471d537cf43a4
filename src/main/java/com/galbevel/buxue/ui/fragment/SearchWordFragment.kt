/*
 * Shows the result of one dictionary lookup and plays its pronunciations. A search enters through
 * searchWord, which skips a repeat of the word already shown, holds the word while the presenter
 * is null, or passes it to SearchWordPresenter. The presenter answers through onSearchSuccess or
 * onSearchError, which switch between the content ScrollView, the empty panel, the no-network
 * panel and the asw_fl_alloc frame. On success the fragment fills the phonetic row, translations
 * and word forms, and five list sections gated by dictList, and stores a history entry. The
 * phonetic views play audio through the AudioPlayer singleton, and onPlayStateChange restyles both
 * rows by matching the player's current URL against wordInfo.
 */
package com.galbevel.buxue.ui.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.SearchEtymListAdapter
import com.galbevel.buxue.adapter.SearchPhrsListAdapter
import com.galbevel.buxue.adapter.SearchRelWordListAdapter
import com.galbevel.buxue.adapter.SearchSentListAdapter
import com.galbevel.buxue.adapter.SearchSynoListAdapter
import com.galbevel.buxue.bean.WordInfo
import com.galbevel.buxue.ui.activity.SearchWordActivity
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.manager.SearchHistoryManager
import com.galbevel.buxue.presenter.SearchWordPresenter
import com.galbevel.buxue.util.NetUtils
import com.galbevel.buxue.util.Util
import com.galbevel.buxue.view.SearchWordView
import com.bumptech.glide.Glide
import com.umeng.analytics.MobclickAgent
import java.util.ArrayList
import java.util.HashMap

/**
 * Serves as the SearchWordView that SearchWordPresenter reports to. The presenter property is
 * inherited and can be null, so every use goes through ?. or a null check.
 */
class SearchWordFragment : BaseSearchWordFragment<SearchWordView, SearchWordPresenter>(), SearchWordView {
    /**
     * Inflates fragment_search_word without attaching it. Every requireView lookup below targets
     * this layout, while search_input and search_history_list are looked up on the host activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_search_word, container, false)
    }


    /**
     * Pending search word, set by searchWord only while presenter is null. onViewCreated submits
     * it and resets it, so each pending word is searched at most once, and a newer pending word
     * overwrites an older one.
     */
    private var word: String? = null
    /**
     * Last result handed to onSearchSuccess, including null. searchWord compares its base.word to
     * skip repeat requests, and the audio listeners and onPlayStateChange read its ec audio URLs.
     */
    var wordInfo: WordInfo? = null

    override fun showAlloc() {

    }

    /**
     * Uses requireView directly, so unlike the guarded show and hide methods below it throws when
     * no view exists.
     */
    override fun hideAlloc() {
        requireView().findViewById<FrameLayout>(R.id.asw_fl_alloc).visibility = View.GONE
    }

    /**
     * Checks view first, so a call after the view is gone does nothing instead of letting
     * requireView throw. hideEmpty and hideContent use the same guard.
     */
    override fun showEmpty() {
        if (view?.findViewById<LinearLayout>(R.id.asw_ll_empty) != null)
            requireView().findViewById<LinearLayout>(R.id.asw_ll_empty).visibility = View.VISIBLE
    }

    override fun hideEmpty() {
        if (view?.findViewById<LinearLayout>(R.id.asw_ll_empty) != null)
            requireView().findViewById<LinearLayout>(R.id.asw_ll_empty).visibility = View.GONE
    }

    override fun hideContent() {
        if (view?.findViewById<ScrollView>(R.id.asw_sv_content) != null)
            requireView().findViewById<ScrollView>(R.id.asw_sv_content).visibility = View.GONE
    }

    /**
     * The presenter gets this fragment as its view, so its answers come back to onSearchSuccess
     * and onSearchError.
     */
    override fun createPresenter(): SearchWordPresenter {
        return SearchWordPresenter(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Retry reads the query from the activity's search_input, casting the host to
        // SearchWordActivity, which throws if it is any other activity. Blank input does nothing
        // and leaves the no-network panel up. Otherwise the keyboard is hidden and the search goes
        // straight to the presenter, bypassing the same-word check in searchWord.
        requireView().findViewById<Button>(R.id.asw_btn_retry).setOnClickListener {
            val content = (activity as SearchWordActivity).findViewById<EditText>(R.id.search_input).text.toString().trim()
            if (content.isNotEmpty()) {
                (activity as SearchWordActivity).hideSoft()
                (activity as SearchWordActivity).findViewById<EditText>(R.id.search_input).clearFocus()
                presenter?.searchWord(content)

                // Hidden at once, before any answer arrives. onSearchError shows it again if the
                // device is still offline.
                requireView().findViewById<LinearLayout>(R.id.asw_ll_no_net).visibility = View.GONE
            }
        }

        // These lists sit inside the asw_sv_content ScrollView. Turning off vertical scrolling in
        // each LinearLayoutManager leaves drags to the outer ScrollView. The same manager is used
        // for all five lists.
        requireView().findViewById<RecyclerView>(R.id.asw_rv_sent).layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        requireView().findViewById<RecyclerView>(R.id.asw_rv_etym).layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        requireView().findViewById<RecyclerView>(R.id.asw_rv_phrs).layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        requireView().findViewById<RecyclerView>(R.id.asw_rv_rel).layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        requireView().findViewById<RecyclerView>(R.id.asw_rv_syno).layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }


        // One listener is shared by both pronunciation rows. Start, stop, completion, error and
        // success all call onPlayStateChange, while progress and preparing are ignored, so the
        // icons change only at state transitions.
        val onProgressUpdateListener = object : AudioPlayer.PlayerListener {
            override fun onError() {
                onPlayStateChange()
            }

            override fun onProgressUpdate(progress: Int) {

            }

            override fun onProgressUpdate(progress: Int, position: Long) {

            }

            override fun onStart() {
                onPlayStateChange()
            }

            override fun onPreparing() {

            }

            override fun onStop() {
                onPlayStateChange()
            }

            override fun onCompletion() {
                onPlayStateChange()
            }

            override fun onSucess() {
                onPlayStateChange()
            }
        }

        // Plays ec.am_audio_url only when it is non-null and non-empty; otherwise the click does
        // nothing. onPlayStateChange runs right after play, so the icons reflect the player's
        // state before any callback arrives.
        val amListener = View.OnClickListener {
            if (wordInfo?.ec?.am_audio_url != null) {
                if (wordInfo?.ec?.am_audio_url!!.isNotEmpty()) {
                    AudioPlayer.getInstance().play(wordInfo!!.ec!!.am_audio_url!!, onProgressUpdateListener, 1, 0, 1)
                    onPlayStateChange()
                }
            }
        }

        // Same as amListener, but for ec.en_audio_url.
        val enListener = View.OnClickListener {
            if (wordInfo?.ec?.en_audio_url != null) {
                if (wordInfo?.ec?.en_audio_url!!.isNotEmpty()) {
                    AudioPlayer.getInstance().play(wordInfo!!.ec!!.en_audio_url!!, onProgressUpdateListener, 1, 0, 1)
                    onPlayStateChange()
                }
            }
        }


        // Icon, country label and phonetic text all share one listener, so tapping any of them
        // plays the same audio. The en row below is wired the same way.
        requireView().findViewById<ImageView>(R.id.asw_iv_voice).setOnClickListener(amListener)
        requireView().findViewById<TextView>(R.id.asw_tv_country).setOnClickListener(amListener)
        requireView().findViewById<TextView>(R.id.asw_tv_phonetic).setOnClickListener(amListener)

        requireView().findViewById<ImageView>(R.id.asw_iv_voice_en).setOnClickListener(enListener)
        requireView().findViewById<TextView>(R.id.asw_tv_country_en).setOnClickListener(enListener)
        requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).setOnClickListener(enListener)



        // a word requested before the presenter existed is searched now
        if (word != null) {
            presenter?.searchWord(word!!)
            // Cleared so that a later onViewCreated, after the view is recreated, does not search
            // the same word again.
            word = null
        }
    }

    /**
     * Restyles the am row and then the en row, each on its own, by matching the player's
     * currentUrl against that row's URL. Each row has three states: playing uses voice_playing, no
     * tint, full alpha and colorPrimary text; paused uses ic_play with colorPrimary text; anything
     * else uses ic_volume at alpha 0.54, tinted and coloured with colorText. If both URLs are the
     * same string, both rows show the same state.
     */
    fun onPlayStateChange() {
        if (AudioPlayer.getInstance().isPlaying && (wordInfo?.ec?.am_audio_url != null) && wordInfo?.ec?.am_audio_url.equals(AudioPlayer.getInstance().currentUrl)
        ) {
            // The tint is cleared so the playing image keeps its own colours instead of the
            // colorText tint set by the idle branch.
            view?.findViewById<ImageView>(R.id.asw_iv_voice)?.imageTintList = null
            view?.findViewById<ImageView>(R.id.asw_iv_voice)?.alpha = 1f
            Glide.with(App.instance.applicationContext).load(resources.getDrawable(R.drawable.voice_playing)).into(requireView().findViewById<ImageView>(R.id.asw_iv_voice))
            requireView().findViewById<TextView>(R.id.asw_tv_country).setTextColor(resources.getColor(R.color.colorPrimary))
            requireView().findViewById<TextView>(R.id.asw_tv_phonetic).setTextColor(resources.getColor(R.color.colorPrimary))
        } else if (AudioPlayer.getInstance().isPaused && (wordInfo?.ec?.am_audio_url != null) && wordInfo?.ec?.am_audio_url!!.equals(AudioPlayer.getInstance().currentUrl)
        ) {
            view?.findViewById<ImageView>(R.id.asw_iv_voice)?.imageTintList = null
            view?.findViewById<ImageView>(R.id.asw_iv_voice)?.let {
                it.setImageResource(R.drawable.ic_play)
            }
            view?.findViewById<ImageView>(R.id.asw_iv_voice)?.alpha = 1f
            val anim = AnimationUtils.loadAnimation(App.instance.applicationContext, R.anim.rotate)
            anim.interpolator = LinearInterpolator()
            requireView().findViewById<TextView>(R.id.asw_tv_country).setTextColor(resources.getColor(R.color.colorPrimary))
            requireView().findViewById<TextView>(R.id.asw_tv_phonetic).setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            // Idle state. Every lookup here goes through view?., so this branch does nothing once
            // the view is gone.
            view?.findViewById<ImageView>(R.id.asw_iv_voice)?.alpha = 0.54f
            view?.findViewById<ImageView>(R.id.asw_iv_voice)?.let {
                it.setImageResource(R.drawable.ic_volume)
            }
            view?.findViewById<ImageView>(R.id.asw_iv_voice)?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.colorText))
            view?.findViewById<TextView>(R.id.asw_tv_country)?.let { it.setTextColor(resources.getColor(R.color.colorText)) }
            view?.findViewById<TextView>(R.id.asw_tv_phonetic)?.let { it.setTextColor(resources.getColor(R.color.colorText)) }
        }

        // Same three-way check for the en row, made without regard to the am row's result.
        if (AudioPlayer.getInstance().isPlaying && (wordInfo?.ec?.en_audio_url != null) && wordInfo?.ec?.en_audio_url.equals(AudioPlayer.getInstance().currentUrl)
        ) {
            requireView().findViewById<ImageView>(R.id.asw_iv_voice_en).imageTintList = null
            view?.findViewById<ImageView>(R.id.asw_iv_voice_en)?.alpha = 1f
            Glide.with(App.instance.applicationContext).load(resources.getDrawable(R.drawable.voice_playing)).into(requireView().findViewById<ImageView>(R.id.asw_iv_voice_en))
            requireView().findViewById<TextView>(R.id.asw_tv_country_en).setTextColor(resources.getColor(R.color.colorPrimary))
            requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).setTextColor(resources.getColor(R.color.colorPrimary))
        } else if (AudioPlayer.getInstance().isPaused && (wordInfo?.ec?.en_audio_url != null) && wordInfo?.ec?.en_audio_url!!.equals(AudioPlayer.getInstance().currentUrl)
        ) {
            view?.findViewById<ImageView>(R.id.asw_iv_voice_en)?.imageTintList = null
            view?.findViewById<ImageView>(R.id.asw_iv_voice_en)?.alpha = 1f
            view?.findViewById<ImageView>(R.id.asw_iv_voice_en)?.let {
                it.setImageResource(R.drawable.ic_play)
            }
            val anim = AnimationUtils.loadAnimation(App.instance.applicationContext, R.anim.rotate)
            anim.interpolator = LinearInterpolator()
            requireView().findViewById<TextView>(R.id.asw_tv_country_en).setTextColor(resources.getColor(R.color.colorPrimary))
            requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            view?.findViewById<ImageView>(R.id.asw_iv_voice_en)?.alpha = 0.54f
            view?.findViewById<ImageView>(R.id.asw_iv_voice_en)?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.colorText))
            view?.findViewById<ImageView>(R.id.asw_iv_voice_en)?.let {
                it.setImageResource(R.drawable.ic_volume)
            }
            view?.findViewById<TextView>(R.id.asw_tv_country_en)?.let {
                it.setTextColor(resources.getColor(R.color.colorText))
            }
            view?.findViewById<TextView>(R.id.asw_tv_phonetic_en)?.let {
                it.setTextColor(resources.getColor(R.color.colorText))
            }
        }

    }

    /**
     * Dictionary names taken from the result's meta.dict. The list is cleared and refilled on each
     * onSearchSuccess. A list section is shown only if its key ("blng_sents_part", "syno",
     * "rel_word", "phrs" or "etym") is present, even when its data exists.
     */
    private val dictList = ArrayList<String>()

    override fun searchWord(word: String) {
        // When the word already on screen is searched again, the result is shown again without a
        // new request, so the audio state and scroll position are kept. The history list and the
        // panels of a failed search in between are hidden, as a new result hides them.
        if (wordInfo?.base?.word != null && wordInfo?.base?.word == word) {
            // With no view, the re-show is skipped, but the method still returns without making a
            // request.
            if (view?.findViewById<ScrollView>(R.id.asw_sv_content) != null) {
                (activity as SearchWordActivity).findViewById<RecyclerView>(R.id.search_history_list).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.asw_ll_empty).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.asw_ll_no_net).visibility = View.GONE
                requireView().findViewById<ScrollView>(R.id.asw_sv_content).visibility = View.VISIBLE
            }
            return
        }
        // A null presenter means the search cannot run yet, so the word waits in the word field
        // for onViewCreated.
        if (presenter == null) {
            this.word = word
        } else {
            presenter?.searchWord(word)
        }
    }

    /**
     * Hides the history list, the content and the asw_fl_alloc frame, then shows either the
     * no-network panel or the empty panel. The whole body sits in try/catch, so if requireView or
     * requireActivity throws because the fragment has lost its view or activity, only a stack
     * trace is printed.
     */
    override fun onSearchError() {
        try {
            (requireActivity() as SearchWordActivity).findViewById<RecyclerView>(R.id.search_history_list).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.asw_sv_content).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.asw_fl_alloc).visibility = View.GONE
            // -1 means no network connection
            if (NetUtils.getCurrentNetType(requireActivity().applicationContext) == -1) {
                requireView().findViewById<LinearLayout>(R.id.asw_ll_empty).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.asw_ll_no_net).visibility = View.VISIBLE
            } else {
                // When online, a failure logs a "result" event and then a "failure" event.
                // onSearchSuccess also logs "result" before "success" or "failure", so each
                // outcome that reaches either method while online adds one "result" event.
                val map = HashMap<String, String>()
                map["event"] = "result"
                MobclickAgent.onEvent(activity, "queryWord", map)
                val map2 = HashMap<String, String>()
                map2["event"] = "failure"
                MobclickAgent.onEvent(activity, "queryWord", map2)
                requireView().findViewById<LinearLayout>(R.id.asw_ll_empty).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.asw_ll_no_net).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null result is handled as a failure in the final else branch: a "failure" event is logged
     * and the empty state is shown in place of the content. A result that arrives after the
     * screen was left finds no view, and is dropped.
     */
    override fun onSearchSuccess(wordInfo: WordInfo?) {
        if (view == null) return
        // Stored first, so even a null result replaces the previous word, and searching the old
        // word again makes a fresh request.
        this.wordInfo = wordInfo
        hideEmpty()
        // Cleared so section keys from the previous word cannot unlock sections for this one.
        dictList.clear()
        val map = HashMap<String, String>()
        map["event"] = "result"
        MobclickAgent.onEvent(activity, "queryWord", map)
        (activity as SearchWordActivity).findViewById<RecyclerView>(R.id.search_history_list).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.asw_fl_alloc).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.asw_ll_no_net).visibility = View.GONE
        requireView().findViewById<ScrollView>(R.id.asw_sv_content).visibility = View.VISIBLE
        if (wordInfo != null) {
            val map2 = HashMap<String, String>()
            map2["event"] = "success"
            MobclickAgent.onEvent(activity, "queryWord", map2)
            // The ScrollView is reused across searches, so a new word starts at the top instead of
            // the old scroll offset.
            requireView().findViewById<ScrollView>(R.id.asw_sv_content).scrollTo(0, 0)

            if (wordInfo.meta?.dict != null) {
                dictList.addAll(wordInfo.meta!!.dict!!)
            }
            requireView().findViewById<ScrollView>(R.id.asw_sv_content).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.asw_tv_word).text = wordInfo.base?.word


            requireView().findViewById<LinearLayout>(R.id.asw_ll_empty).visibility = View.GONE
            // phonetic row: British and/or American pronunciation, depending on which audio exists
            if (TextUtils.isEmpty(wordInfo.ec?.en_audio_url) && TextUtils.isEmpty(wordInfo.ec?.am_audio_url)) {
                // The whole row is hidden, and the en icon's margin is set back to 24dp.
                requireView().findViewById<LinearLayout>(R.id.asw_ll_phonetic).visibility = View.GONE
                (requireView().findViewById<ImageView>(R.id.asw_iv_voice_en).layoutParams as LinearLayout.LayoutParams)
                    .leftMargin =
                    Util.dip2px(24f)
            } else if (!TextUtils.isEmpty(wordInfo.ec?.en_audio_url) && !TextUtils.isEmpty(wordInfo.ec?.am_audio_url)) {
                requireView().findViewById<LinearLayout>(R.id.asw_ll_phonetic).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.asw_iv_voice_en).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.asw_tv_country_en).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.asw_tv_country_en).text = "英"
                // The phonetic text is hidden when en_ph is empty; otherwise it is wrapped in
                // brackets, so en_ph "wɜːd" shows as "[wɜːd]". am_ph below follows the same rule.
                if (TextUtils.isEmpty(wordInfo.ec?.en_ph)) {
                    requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).text = "[${wordInfo.ec?.en_ph}]"
                }
                requireView().findViewById<ImageView>(R.id.asw_iv_voice).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.asw_tv_country).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.asw_tv_country).text = "美"
                if (TextUtils.isEmpty(wordInfo.ec?.am_ph)) {
                    requireView().findViewById<TextView>(R.id.asw_tv_phonetic).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.asw_tv_phonetic).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.asw_tv_phonetic).text = "[${wordInfo.ec?.am_ph}]"
                }
                (requireView().findViewById<ImageView>(R.id.asw_iv_voice_en).layoutParams as LinearLayout.LayoutParams)
                    .leftMargin =
                    Util.dip2px(24f)
            } else {
                // Exactly one audio URL is non-empty here. The row is shown and only that URL's
                // views stay visible.
                requireView().findViewById<LinearLayout>(R.id.asw_ll_phonetic).visibility = View.VISIBLE
                if (!TextUtils.isEmpty(wordInfo.ec?.en_audio_url)) {
                    requireView().findViewById<ImageView>(R.id.asw_iv_voice_en).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.asw_tv_country_en).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.asw_tv_country_en).text = "英"
                    if (TextUtils.isEmpty(wordInfo.ec?.en_ph)) {
                        requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).text = "[${wordInfo.ec?.en_ph}]"
                    }
                    requireView().findViewById<ImageView>(R.id.asw_iv_voice).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.asw_tv_phonetic).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.asw_tv_country).visibility = View.GONE
                    (requireView().findViewById<ImageView>(R.id.asw_iv_voice_en).layoutParams as LinearLayout.LayoutParams)
                        .leftMargin = 0
                } else {
                    // Only the am audio exists. The en icon's margin is not changed on this path.
                    requireView().findViewById<ImageView>(R.id.asw_iv_voice_en).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.asw_tv_phonetic_en).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.asw_tv_country_en).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.asw_iv_voice).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.asw_tv_country).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.asw_tv_country).text = "美"
                    if (TextUtils.isEmpty(wordInfo.ec?.am_ph)) {
                        requireView().findViewById<TextView>(R.id.asw_tv_phonetic).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.asw_tv_phonetic).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.asw_tv_phonetic).text = "[${wordInfo.ec?.am_ph}]"
                    }
                }
            }

            if (wordInfo.ec?.parts != null) {
                // history entry format: "word#part1;part2;..."
                val historyString = SpannableStringBuilder()
                historyString.append(wordInfo.base?.word)
                historyString.append("#")
                val parts = SpannableStringBuilder()
                // Example: base.word "word" with parts ["n. word", "v. say"] stores "word#n.
                // word;v. say" and displays "n. word" and "v. say" on two lines. An empty parts
                // list skips the loop, storing "word#" and showing an empty but visible
                // translation.
                for (i in 0..wordInfo.ec?.parts!!.size - 1) {
                    parts.append(wordInfo.ec?.parts!![i])
                    historyString.append(wordInfo.ec?.parts!![i])
                    // The last part gets no separator, so neither string ends in ";" or a line
                    // break.
                    if (i == wordInfo.ec?.parts!!.size - 1) {
                    } else {
                        parts.append("\r\n")
                        historyString.append(";")
                    }
                }

                // Only results whose ec.parts is non-null are added to the history.
                SearchHistoryManager.getInstance().addSearchHistory(historyString.toString())

                // The activity's searchHistory is replaced with the manager's list, but only when
                // that list is non-null.
                if (SearchHistoryManager.getInstance().getSearchHistory() != null) {
                    (activity as SearchWordActivity).searchHistory = SearchHistoryManager.getInstance().getSearchHistory()
                }

                requireView().findViewById<TextView>(R.id.asw_tv_trans).text = parts
                requireView().findViewById<TextView>(R.id.asw_tv_trans).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.asw_tv_trans).visibility = View.GONE
            }

            // Word forms are joined as name:word pairs separated by commas; for example, two
            // entries give "pl:words,past:worded". The view is hidden when exchange is null or
            // empty.
            if (wordInfo.ec?.exchange != null && wordInfo.ec?.exchange!!.size > 0) {
                val builder = SpannableStringBuilder()
                for (i in 0..wordInfo.ec?.exchange!!.size - 1) {
                    builder.append(wordInfo.ec?.exchange!![i].name)
                    builder.append(":")
                    builder.append(wordInfo.ec?.exchange!![i].word)
                    if (i != wordInfo.ec?.exchange!!.size - 1) {
                        builder.append(",")
                    }
                }
                requireView().findViewById<TextView>(R.id.asw_tv_exchange).text = builder
                requireView().findViewById<TextView>(R.id.asw_tv_exchange).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.asw_tv_exchange).visibility = View.GONE
            }

            // The title, list and divider switch together. Each result gets a new adapter built on
            // its own sentence list. The syno, rel_word and phrs sections follow the same pattern.
            if (wordInfo.blng_sents_part?.sents != null && dictList.indexOf("blng_sents_part") >= 0) {
                requireView().findViewById<RecyclerView>(R.id.asw_rv_sent).adapter = SearchSentListAdapter(wordInfo.blng_sents_part!!.sents!!)
                requireView().findViewById<TextView>(R.id.asw_tv_sent).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_sent).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.asw_v_sent).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.asw_tv_sent).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_sent).visibility = View.GONE
                requireView().findViewById<View>(R.id.asw_v_sent).visibility = View.GONE
            }

            if (wordInfo.syno?.synos != null && dictList.indexOf("syno") >= 0) {
                requireView().findViewById<TextView>(R.id.asw_tv_syno).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_syno).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_syno).adapter = SearchSynoListAdapter(wordInfo.syno!!.synos!!)
                requireView().findViewById<View>(R.id.asw_v_syno).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.asw_tv_syno).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_syno).visibility = View.GONE
                requireView().findViewById<View>(R.id.asw_v_syno).visibility = View.GONE
            }

            // This section also shows the asw_ll_rel block, with the stem from rel_word, next to
            // the list.
            if (wordInfo.rel_word?.rels != null && dictList.indexOf("rel_word") >= 0) {
                requireView().findViewById<TextView>(R.id.asw_tv_rel).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_rel).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_rel).adapter =
                    SearchRelWordListAdapter(wordInfo.rel_word!!.rels!!)
                requireView().findViewById<LinearLayout>(R.id.asw_ll_rel).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.asw_v_rel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.asw_tv_rel_stem).text = wordInfo.rel_word!!.stem
            } else {
                requireView().findViewById<TextView>(R.id.asw_tv_rel).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_rel).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.asw_ll_rel).visibility = View.GONE
                requireView().findViewById<View>(R.id.asw_v_rel).visibility = View.GONE
            }

            if (wordInfo.phrs?.phrs != null && dictList.indexOf("phrs") >= 0) {
                requireView().findViewById<TextView>(R.id.asw_tv_phrs).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_phrs).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_phrs).adapter =
                    SearchPhrsListAdapter(wordInfo.phrs!!.phrs!!)
                requireView().findViewById<View>(R.id.asw_v_phrs).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.asw_tv_phrs).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_phrs).visibility = View.GONE
                requireView().findViewById<View>(R.id.asw_v_phrs).visibility = View.GONE
            }

            // Unlike the other sections, etym has no divider view to toggle.
            if (wordInfo.etym?.etyms != null && dictList.indexOf("etym") >= 0) {
                requireView().findViewById<TextView>(R.id.asw_tv_etym).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_etym).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_etym).adapter =
                    SearchEtymListAdapter(wordInfo.etym!!.etyms!!)
            } else {
                requireView().findViewById<TextView>(R.id.asw_tv_etym).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.asw_rv_etym).visibility = View.GONE
            }

        } else {
            // A null result counts as a failure. It hides the content that was made visible above
            // and shows the empty panel.
            val map2 = HashMap<String, String>()
            map2["event"] = "failure"
            MobclickAgent.onEvent(activity, "queryWord", map2)
            requireView().findViewById<FrameLayout>(R.id.asw_fl_alloc).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.asw_sv_content).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.asw_ll_empty).visibility = View.VISIBLE
        }

    }
}
