package com.galbevel.buxue.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose rows report taps to one item click listener.
 */
abstract class BaseRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(holder.adapterPosition, holder.itemId)
        }
        onBindItem(holder, position)
    }

    abstract fun onBindItem(holder: VH, position: Int)

    interface OnItemClickListener {
        fun onItemClick(position: Int, itemId: Long)
    }
}
