/*
 * Lists pairs of phonetic symbols side by side in two columns, each pair taken from a
 * PhoneticCompareEntity. Each cell is inflated anew on every call and shows both titles in
 * brackets in the phonetic font loaded from assets.
 */
package com.galbevel.buxue.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView

import com.galbevel.buxue.R
import com.galbevel.buxue.bean.PhoneticCompareEntity
import com.galbevel.buxue.util.Util

class PhoneticCompareAdapter(var datas: ArrayList<PhoneticCompareEntity>) :
    BaseAdapter() {

    companion object {
        val itemWidth: Int
            get() = (Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(8f) * 5) / 2
    }

    override fun getItem(position: Int): Any = datas[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = datas.size

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val rootView =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_phonetic_compare_list, null)
        // A null phonetic1 or title still renders through the string template, showing "[null]".
        rootView.findViewById<TextView>(R.id.ipcl_tv_compare1).text =
            "[${datas[position].phonetic1?.title}]"
        rootView.findViewById<TextView>(R.id.ipcl_tv_compare2).text =
            "[${datas[position].phonetic2?.title}]"
        val phoneticFont = Typeface.createFromAsset(parent?.context?.getAssets(), "Kingsoft-Phonetic.ttf")
        rootView.findViewById<TextView>(R.id.ipcl_tv_compare1)?.typeface = phoneticFont
        rootView.findViewById<TextView>(R.id.ipcl_tv_compare2)?.typeface = phoneticFont
        // Fixes the width only, so the row height follows the content.
        val params = AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT)
        rootView.layoutParams = params
        return rootView
    }
}
