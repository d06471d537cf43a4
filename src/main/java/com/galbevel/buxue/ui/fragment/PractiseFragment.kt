/*
 * The symbol's id and title come from the arguments, or later from the host through updateData(id,
 * title). Once the view exists, updateData redraws the compare row and asks
 * PhoneticPractisePresenter for the practice words. The presenter answers through
 * onPractiseSuccess or onPractiseError, and both move to the UI thread before touching views. Each
 * word becomes a row inflated from item_phonetic_practise.
 */
package com.galbevel.buxue.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.PhoneticEntity
import com.galbevel.buxue.bean.PhoneticPractiseEntity
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.presenter.PhoneticPractisePresenter
import com.galbevel.buxue.view.PhoneticPractiseView
import com.galbevel.buxue.widget.PhoneticCompareView

/**
 * The "巩固练习" tab of PhoneticDetailActivity: the symbol's compare row (its sound, one's own
 * recording of it and the play-back) and its practice words from the server, each row playing its
 * word when tapped.
 */
class PractiseFragment : BaseFragment<PhoneticPractiseView, PhoneticPractisePresenter>(), PhoneticPractiseView {

    /**
     * Holds the latest symbol, whether it came from the arguments or from updateData.
     */
    private var id = 0
    private var title = ""

    override fun createPresenter(): PhoneticPractisePresenter = PhoneticPractisePresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phonetic_practise, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read only if updateData has not already set a title, so an earlier
        // call from the host takes precedence.
        if (title.isEmpty()) {
            id = requireArguments().getInt("id")
            title = requireArguments().getString("title", "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Draws and loads with the stored symbol, so every new view loads its words again.
        updateData(id, title)
    }

    fun updateData(id: Int, title: String) {
        this.id = id
        this.title = title
        // Before the view exists, the call only stores the symbol for onViewCreated to use.
        if (view == null) {
            return
        }
        updateData()
        presenter?.getPractise(id)
    }

    /** Shows again whether a recording of the symbol exists. */
    fun updateData() {
        // Rebuilds the compare row from the current id and title.
        view?.findViewById<PhoneticCompareView>(R.id.fpp_compare)?.setUp(PhoneticEntity(id, title), 0)
    }

    override fun onPractiseSuccess(response: BaseResponse<ArrayList<PhoneticPractiseEntity>>) {
        // Switches to the UI thread. If the fragment has no activity, the result is dropped.
        activity?.runOnUiThread { showWords(response.data) }
    }

    private fun showWords(words: ArrayList<PhoneticPractiseEntity>?) {
        // Dropped when the view is gone.
        val list = view?.findViewById<LinearLayout>(R.id.fpp_ll_words) ?: return
        // Old rows are removed first, so a repeat load replaces them instead of adding to them.
        list.removeAllViews()
        // A null word list gives no rows.
        for (entity in words ?: arrayListOf()) {
            val row = layoutInflater.inflate(R.layout.item_phonetic_practise, list, false)
            row.findViewById<TextView>(R.id.ipp_tv_word).text = entity.word
            row.findViewById<TextView>(R.id.ipp_tv_phonetic).text = "[${entity.phonetic}]"
            row.findViewById<TextView>(R.id.ipp_tv_trans).text = entity.trans
            // Only words with an audio link play when tapped.
            row.setOnClickListener { entity.audio?.let { AudioPlayer.getInstance().play(it, null, 0, 0, 1) } }
            list.addView(row)
        }
    }

    override fun onPractiseError(t: Throwable) {
        // Shows a short toast telling the user that loading failed and to check the network.
        activity?.runOnUiThread { Toast.makeText(activity, "加载失败，请检查网络", Toast.LENGTH_SHORT).show() }
    }

    companion object {
        fun getInstance(id: Int, title: String): PractiseFragment {
            val fragment = PractiseFragment()
            fragment.arguments = Bundle().apply {
                putInt("id", id)
                putString("title", title)
            }
            return fragment
        }
    }
}
