package com.galbevel.buxue.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of a ViewPager from a list of fragments, with optional tab titles.
 */
open class PageAdapter<T : Fragment>(fm: FragmentManager, private val list: ArrayList<T>?) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var titles: ArrayList<String>? = null

    fun setTitles(titles: ArrayList<String>) {
        this.titles = titles
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = list!![position]

    override fun getCount(): Int = list?.size ?: 0

    override fun getPageTitle(position: Int): CharSequence? = titles?.getOrNull(position)
}
