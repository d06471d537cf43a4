/*
 * Shows a lesson's practice title and the previous/next lesson buttons. The host feeds it with
 * resetCourse and listens through onChangeCourseListener. updateData is called both from
 * onCreateView and from resetCourse, so the page fills in whichever of the two happens last. The
 * buttons only call the listener when a neighbouring lesson exists.
 */
package com.galbevel.buxue.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.footerButton
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.presenter.BasePresenter
import com.galbevel.buxue.ui.activity.CourseActivity
import org.jetbrains.anko.dip

/**
 * The practice page of a lesson: the lesson it belongs to and the previous/next lesson buttons.
 */
class CoursePractiseFragment : BaseFragment<Any, BasePresenter<Any>>() {

    companion object {
        fun getInstance(): CoursePractiseFragment = CoursePractiseFragment()
    }

    override fun createPresenter(): BasePresenter<Any>? = null

    /**
     * Set by the host. While it is null, the buttons do nothing.
     */
    var onChangeCourseListener: CourseActivity.OnChangeCourseListener? = null
    private var courseBean: CourseBean? = null
    private var courseIndex = 0
    private var courseCount = 0
    private var titleTv: TextView? = null
    private var lastTv: TextView? = null
    private var nextTv: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val root = LinearLayout(ctx)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(ctx.dip(16), ctx.dip(16), ctx.dip(16), ctx.dip(16))
        titleTv = TextView(ctx)
        titleTv!!.textSize = 18f
        titleTv!!.setTypeface(null, Typeface.BOLD)
        titleTv!!.setTextColor(resources.getColor(R.color.text_dark_grey))
        root.addView(titleTv)
        val footer = LinearLayout(ctx)
        lastTv = footerButton(footer, "学习上一课", 24)
        nextTv = footerButton(footer, "学习下一课", 24)
        // At the first lesson (index 0) the tap is ignored.
        lastTv!!.setOnClickListener { if (courseIndex > 0) onChangeCourseListener?.lastCourse(false, true) }
        // With 5 lessons, index 4 is the last one, so tapping next there is ignored.
        nextTv!!.setOnClickListener { if (courseIndex < courseCount - 1) onChangeCourseListener?.nextCourse(false, true) }
        root.addView(footer)
        // Shows a lesson that resetCourse stored before the view existed.
        updateData()
        return root
    }

    /**
     * May come before onCreateView; updateData then stops at the missing titleTv, and the stored
     * values are shown once the view is built.
     */
    fun resetCourse(courseBean: CourseBean, courseIndex: Int, courseCount: Int) {
        this.courseBean = courseBean
        this.courseIndex = courseIndex
        this.courseCount = courseCount
        updateData()
    }

    /** Shows the lesson now in the screen, and which of its neighbours exist. */
    fun updateData() {
        // Nothing is shown until a lesson has been given, nor before the views exist.
        val course = courseBean ?: return
        if (titleTv == null) return
        // Lesson no 3 with en_title "Hello" gives "第3课 Hello 练习". A missing en_title leaves two
        // spaces around nothing.
        titleTv?.text = "第" + course.no + "课 " + (course.en_title ?: "") + " 练习"
        val active = resources.getColor(R.color.theme_green)
        val disabled = resources.getColor(R.color.text_light_grey)
        // Only the colour shows whether a neighbour exists; the click guards check the same
        // conditions separately. With index 0 and count 1, both buttons are grey.
        lastTv?.setTextColor(if (courseIndex > 0) active else disabled)
        nextTv?.setTextColor(if (courseIndex < courseCount - 1) active else disabled)
    }
}
