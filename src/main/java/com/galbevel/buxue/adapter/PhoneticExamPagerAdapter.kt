package com.galbevel.buxue.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galbevel.buxue.bean.PhoneticExamEntity

/**
 * The pages of the phonetic exam's answers, one a question; a tab shows the question's number.
 */
class PhoneticExamPagerAdapter(fm: FragmentManager, list: ArrayList<Fragment>, private val datas: ArrayList<PhoneticExamEntity>) :
    PageAdapter<Fragment>(fm, list) {

    override fun getPageTitle(position: Int): CharSequence? = if (position < datas.size) "${position + 1}" else null
}
