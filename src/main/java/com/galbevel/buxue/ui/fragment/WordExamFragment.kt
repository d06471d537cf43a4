package com.galbevel.buxue.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.galbevel.buxue.bean.WordExamEntity
import com.galbevel.buxue.ui.activity.WordExamActivity
import com.galbevel.buxue.widget.WordExamView

/**
 * One question of the word exercise, shown with WordExamView. A change of the chosen answers
 * marks the question answered (at least one choice picked) and tells WordExamActivity.
 */
class WordExamFragment : Fragment() {

    var data: WordExamEntity? = null

    companion object {

        fun getInstance(data: WordExamEntity): WordExamFragment {
            val fragment = WordExamFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        data = arguments?.getSerializable("data") as WordExamEntity?
        val examView = WordExamView(requireContext())
        examView.setupData(data)
        examView.setOnAnswerChangeListener {
            data?.isAnswered = data?.a?.answers?.isNotEmpty() == true
            (activity as? WordExamActivity)?.onAnswerChange()
        }
        return ScrollView(requireContext()).apply { addView(examView) }
    }
}
