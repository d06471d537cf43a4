/*
 * Supplies a grid of book covers with titles from a list of BookBean entries, building each cell
 * in code with Anko rather than from an XML layout. On first use a cell is built and a
 * BookViewHolder holding its cover and title views is stored in the view's tag. A recycled cell
 * reuses those views. Every call, recycled or new, then loads the cover through Glide from the
 * item's thumb and resets the title, so reused cells show the current row's data.
 */
package com.galbevel.buxue.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.BookBean

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class BookAdapter(var mContext: Context, var mList: ArrayList<BookBean>) : BaseAdapter() {
    override fun getCount(): Int {
        return mList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: BookViewHolder
        val view: View
        if (convertView == null) {
            // two covers per row, separated by three 38dp gaps on a 1080px-wide layout
            val itemWidth = (1080 - 3 * mContext.dip(38)) / 2
            // Keeps the 120:156 cover shape by scaling height from width with integer math. For
            // example, if dip(38) is 114px, the width is (1080 − 342) / 2 = 369 and the height is
            // 369 × 156 / 120 = 479, with the remainder dropped.
            val itemHeight = itemWidth * 156 / 120
            var coverView: ImageView? = null
            var titleView: TextView? = null
            view = with(mContext) {
                verticalLayout {
                    backgroundColor = Color.TRANSPARENT
                    coverView = imageView {
                        setImageResource(R.mipmap.ic_launcher)
                        scaleType = ImageView.ScaleType.FIT_XY
                    }.lparams(itemWidth, itemHeight) {
                        leftPadding = dip(19)
                        rightPadding = dip(19)
                        topPadding = dip(30)
                    }
                    titleView = textView {
                        text = getItem(position)?.name
                        textSize = 15f
                        typeface = Typeface.DEFAULT_BOLD
                        gravity = Gravity.CENTER
                        textColor = Color.parseColor("#4c4c4c")
                        singleLine = true
                        topPadding = dip(10)
                    }.lparams(matchParent, wrapContent)
                }
            }
            holder = BookViewHolder(coverView, titleView)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as BookViewHolder
        }


        // Uses the parent's context and requires a non-null parent. The holder's image view must
        // also be set, or the non-null assertion throws.
        Glide.with(parent!!.context)
            .load(getItem(position)?.thumb)

            .into(holder.imageView!!)

        holder.title?.text = getItem(position)?.name


        return view
    }

    override fun getItem(position: Int): BookBean? {
        // Indexes the list directly, so a position out of range throws instead of returning null,
        // despite the nullable return type.
        return mList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    data class BookViewHolder(var imageView: ImageView?, var title: TextView?)
}
