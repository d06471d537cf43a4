/*
 * Lists books, each with its title, a progress bar of its study time against a shared maximum, and
 * the time in whole minutes. The caller hands over the books through setData and the largest study
 * time through setMaxCount. Neither setter refreshes the list on its own, so rows show the new
 * values only when they are next bound.
 */
package com.galbevel.buxue.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R
import com.galbevel.buxue.stastics.book.Book

/**
 * The books studied, each with its study time as a bar against the longest one.
 */
class StasticBookAdapter(private var list: List<Book>) : RecyclerView.Adapter<StasticBookAdapter.BookHolder>() {

    /**
     * The bar's upper bound; it starts at 1 so the bar has a non-zero range before setMaxCount is
     * called.
     */
    private var maxCount = 1

    fun setData(list: List<Book>) {
        this.list = list
    }

    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder =
        BookHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stastic_book, parent, false))

    override fun onBindViewHolder(holder: BookHolder, position: Int) {
        val book = list[position]
        holder.title.text = book.title
        // Max is set before progress because ProgressBar clamps progress to the current max, so a
        // large value would otherwise be cut to the old bound.
        holder.duration.max = maxCount
        holder.duration.progress = book.learn_duration
        // Integer division drops the remainder, so 150 gives "2分钟" and anything under 60 gives
        // "0分钟".
        holder.time.text = "${book.learn_duration / 60}分钟"
    }

    override fun getItemCount(): Int = list.size

    class BookHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.isb_tv_title)!!
        val duration: ProgressBar = view.findViewById(R.id.isb_pb_duration)!!
        val time: TextView = view.findViewById(R.id.isb_tv_duration)!!
    }
}
