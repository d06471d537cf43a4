/*
 * Shows one answered phonetic question. getInstance stores the entity in arguments under "data",
 * and onCreateView reads it back each time the view is built. Because it lives in the arguments,
 * the question survives the fragment being recreated.
 */
package com.galbevel.buxue.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.galbevel.buxue.bean.PhoneticExamEntity
import com.galbevel.buxue.widget.PhoneticExamResultView

/** One answered phonetic-exam question, shown by PhoneticExamResultView in a scrolling page. */
class PhoneticExamResultFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = PhoneticExamResultView(requireContext())
        // requireArguments throws when the fragment was not made by getInstance.
        view.setupData(requireArguments().getSerializable("data") as PhoneticExamEntity)
        return ScrollView(requireContext()).apply { addView(view) }
    }

    companion object {
        fun getInstance(entity: PhoneticExamEntity): PhoneticExamResultFragment {
            val fragment = PhoneticExamResultFragment()
            fragment.arguments = Bundle().apply { putSerializable("data", entity) }
            return fragment
        }
    }
}
