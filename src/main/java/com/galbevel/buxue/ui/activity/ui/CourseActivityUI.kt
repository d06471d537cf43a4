/*
 * Builds the lesson screen in code with Anko. A vertical white root holds a 56dp bar, a TabLayout
 * that starts hidden, and a ViewPager that fills the rest. createView stores the bar buttons, the
 * tabs and the pager in public fields for the owning activity to wire up, and gives the title
 * TextView straight to the owner's titleTv. The fields stay null until createView has run.
 */
package com.galbevel.buxue.ui.activity.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.ui.activity.CourseActivity
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

/**
 * The lesson screen: a bar with the lesson title and the font, search, correction and share
 * buttons, the page tabs (shown for lesson books) and the pager of the pages.
 */
class CourseActivityUI : AnkoComponent<CourseActivity> {

    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null
    var shareImage: View? = null
    var correctImage: View? = null
    var searchImage: View? = null
    var fontImage: ImageView? = null

    override fun createView(ui: AnkoContext<CourseActivity>): View {
        val ctx = ui.ctx
        val root = LinearLayout(ctx)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val bar = LinearLayout(ctx)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setPadding(ctx.dip(16), 0, ctx.dip(8), 0)
        val title = TextView(ctx)
        title.textSize = 18f
        title.setTypeface(null, Typeface.BOLD)
        title.setTextColor(ctx.resources.getColor(R.color.text_dark_grey))
        // Width 0 with weight 1 lets the title take all the width the four buttons leave.
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        ui.owner.titleTv = title
        // The buttons sit left to right in this order after the title; each label becomes the
        // button's content description.
        fontImage = barButton(bar, R.drawable.ic_small_font_svgrepo_com, "字号")
        searchImage = barButton(bar, R.drawable.ic_search, "查词")
        correctImage = barButton(bar, R.drawable.ic_correct, "纠错")
        shareImage = barButton(bar, R.drawable.ic_share, "分享")
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ctx.dip(56)))

        tabLayout = TabLayout(ctx)
        // Starts GONE and stays hidden unless the owner changes its visibility.
        tabLayout!!.visibility = View.GONE
        tabLayout!!.setSelectedTabIndicatorColor(ctx.resources.getColor(R.color.theme_green))
        // Unselected tabs use the dark grey text colour and the selected tab uses the theme green.
        tabLayout!!.setTabTextColors(ctx.resources.getColor(R.color.text_dark_grey), ctx.resources.getColor(R.color.theme_green))
        root.addView(tabLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        viewPager = ViewPager(ctx)
        // A ViewPager made in code has no id of its own. Fragment pager adapters need the
        // container id to tag and restore their pages.
        viewPager!!.id = R.id.course_view_pager
        // Height 0 with weight 1 gives the pager all the height left below the bar and the tabs.
        root.addView(viewPager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // Attaches the finished tree to the AnkoContext, which places it in the owner.
        ui.addView(root, null)
        return root
    }

    private fun barButton(bar: LinearLayout, icon: Int, label: String): ImageView {
        // Each button is a 40dp square with 8dp padding on every side, leaving 24dp for the icon.
        val image = ImageView(bar.context)
        image.setImageResource(icon)
        image.contentDescription = label
        val size = bar.context.dip(40)
        image.setPadding(bar.context.dip(8), bar.context.dip(8), bar.context.dip(8), bar.context.dip(8))
        bar.addView(image, LinearLayout.LayoutParams(size, size))
        return image
    }
}
