package com.galbevel.buxue.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.IrregularWordGroup
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding

/**
 * The irregular verbs by group: each group's row shows its title and description, and a tap on it
 * opens or closes the group's verbs (the word, its past and past participle, and its meaning).
 */
class IrregularWordAdapter(private var groups: ArrayList<IrregularWordGroup>) :
    RecyclerView.Adapter<SearchTextListAdapter.Holder>() {

    // one row each: the group, and the verb's index in it (-1 for the group's own row)
    private val rows = ArrayList<Pair<IrregularWordGroup, Int>>()

    init {
        setWords(groups)
    }

    fun setWords(groups: ArrayList<IrregularWordGroup>) {
        this.groups = groups
        rows.clear()
        for (group in groups) {
            rows.add(group to -1)
            if (group.expand) {
                group.list.indices.mapTo(rows) { group to it }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchTextListAdapter.Holder =
        SearchTextListAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_text, parent, false))

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: SearchTextListAdapter.Holder, position: Int) {
        val (group, index) = rows[position]
        holder.itemView.leftPadding = holder.itemView.dip(if (index < 0) 8 else 24)
        holder.title.typeface = if (index < 0) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        if (index < 0) {
            holder.title.text = group.form_title
            holder.desc.text = group.form_desc
            holder.itemView.setOnClickListener {
                group.expand = !group.expand
                setWords(groups)
                notifyDataSetChanged()
            }
        } else {
            val word = group.list[index]
            holder.title.text = "${word.word}  ${word.past}  ${word.past_participle}"
            holder.desc.text = word.trans
            holder.itemView.setOnClickListener(null)
        }
    }
}
