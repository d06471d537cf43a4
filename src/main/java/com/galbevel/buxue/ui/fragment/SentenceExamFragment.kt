/*
 * Builds the view of one sentence question from the fragment arguments and wraps it in a
 * ScrollView. The entity's type chooses the view, and every answer change is passed to the host
 * activity.
 */
package com.galbevel.buxue.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.galbevel.buxue.bean.SentenceExamEntity
import com.galbevel.buxue.ui.activity.SentenceExamActivity
import com.galbevel.buxue.widget.SentenceSelectView
import com.galbevel.buxue.widget.blank.BlankSelectView
import com.galbevel.buxue.widget.blank.SortsLayout

/**
 * One question of the sentence exercise, in the view of its type: 1 single choice
 * (SentenceSelectView), 2 word order (SortsLayout), 3 fill the blanks (BlankSelectView).
 * mode 0 answers the question and tells SentenceExamActivity of each change; mode 1 shows the
 * given answer against the right one.
 */
class SentenceExamFragment : Fragment() {

    var data: SentenceExamEntity? = null
    private var mode = 0

    companion object {

        /**
         * Entity and mode travel in the arguments bundle, so the entity must be Serializable, and
         * a fragment the system recreates gets them back.
         */
        fun getInstance(data: SentenceExamEntity, mode: Int): SentenceExamFragment {
            val fragment = SentenceExamFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            bundle.putInt("mode", mode)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        data = arguments?.getSerializable("data") as SentenceExamEntity?
        mode = arguments?.getInt("mode") ?: 0
        // One listener serves all three views; the safe cast makes it do nothing in any other
        // host.
        val listener = SentenceSelectView.OnAnswerChangeListener {
            (activity as? SentenceExamActivity)?.onAnswerChange()
        }
        // A null entity, or any type other than 2 and 3, falls to the single-choice view.
        val examView: View = when (data?.type) {
            3 -> BlankSelectView(requireContext()).apply {
                setOnAnswerChangeListener(listener)
                setupData(data, mode)
            }
            2 -> SortsLayout(requireContext()).apply {
                setOnAnswerChangeListener(listener)
                setupData(data, mode)
            }
            else -> SentenceSelectView(requireContext()).apply {
                setOnAnswerChangeListener(listener)
                setupData(data, mode)
            }
        }
        // The scroll view lets a long question scroll; it takes this single child.
        return ScrollView(requireContext()).apply { addView(examView) }
    }
}
