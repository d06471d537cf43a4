package com.galbevel.buxue.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R

/**
 * A list of a dictionary entry's part on the search screen, one item a row: a title line and, under
 * it, a description line (hidden when empty).
 */
open class SearchTextListAdapter<T>(private val list: List<T>, private val text: (T) -> Pair<CharSequence?, CharSequence?>) :
    RecyclerView.Adapter<SearchTextListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.ist_tv_title)
        val desc: TextView = view.findViewById(R.id.ist_tv_desc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_text, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (title, desc) = text(list[position])
        holder.title.text = title
        holder.desc.text = desc
        holder.desc.visibility = if (desc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
