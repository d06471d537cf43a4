package com.galbevel.buxue.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R

/**
 * The searched words, newest first, each saved as "word#part1;part2": the word and its senses. A
 * tap searches the word again; the last row, shown when there is history, clears it.
 */
class SearchHistoryAdapter(private var list: ArrayList<String>, private val listener: OnSelectHistoryListener) :
    RecyclerView.Adapter<SearchTextListAdapter.Holder>() {

    interface OnSelectHistoryListener {
        fun clearHistory()

        fun onSelectHistory(word: String)
    }

    fun setData(list: ArrayList<String>) {
        this.list = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchTextListAdapter.Holder =
        SearchTextListAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_text, parent, false))

    override fun getItemCount(): Int = if (list.isEmpty()) 0 else list.size + 1

    override fun onBindViewHolder(holder: SearchTextListAdapter.Holder, position: Int) {
        if (position == list.size) {
            holder.title.setText(R.string.search_history_clear)
            holder.desc.visibility = View.GONE
            holder.itemView.setOnClickListener { listener.clearHistory() }
            return
        }
        val word = list[position].substringBefore("#")
        holder.title.text = word
        holder.desc.text = list[position].substringAfter("#", "").replace(";", "  ")
        holder.desc.visibility = if (holder.desc.text.isEmpty()) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener { listener.onSelectHistory(word) }
    }
}
