package com.galbevel.buxue.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R
import com.galbevel.buxue.ui.fragment.CourseListFragment

/**
 * The lessons of a book: unit headers (type 0) and lessons (type 1). A lesson shows its page
 * text, or "Lesson N" (two lessons a row in book 1, as the error report labels them), and its
 * English and Chinese titles. fontSize 0, 1, 2 is normal, big, very big.
 */
class CourseListAdapter(
    private val bookId: Int,
    private val datas: ArrayList<CourseListFragment.CourseListItem>,
    private val bookType: Int
) : BaseRecyclerAdapter<CourseListAdapter.CourseViewHolder>() {

    var fontSize = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class CourseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val noTv: TextView? = view.findViewById(R.id.icl_tv_no)
        val titleTv: TextView? = view.findViewById(R.id.icl_tv_title)
        val subTitleTv: TextView? = view.findViewById(R.id.icl_tv_subtitle)
    }

    override fun getItemCount() = datas.size

    override fun getItemViewType(position: Int) = datas[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val layout = if (viewType == 0) R.layout.item_course_unit else R.layout.item_course_list
        return CourseViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindItem(holder: CourseViewHolder, position: Int) {
        val item = datas[position]
        val scale = when (fontSize) {
            0 -> 0f
            1 -> 3f
            else -> 6f
        }
        if (item.type == 0) {
            holder.titleTv?.text = item.title
            holder.titleTv?.textSize = 14f + scale
            return
        }
        val course = item.course
        holder.noTv?.text = if (course?.page != null) {
            course.page
        } else if (bookId == 1) {
            "Lesson " + course?.no + "~" + (course?.no?.plus(1))
        } else {
            "Lesson " + course?.no
        }
        holder.titleTv?.text = course?.en_title
        holder.subTitleTv?.text = course?.cn_title
        holder.noTv?.textSize = 12f + scale
        holder.titleTv?.textSize = 15f + scale
        holder.subTitleTv?.textSize = 13f + scale
    }
}
