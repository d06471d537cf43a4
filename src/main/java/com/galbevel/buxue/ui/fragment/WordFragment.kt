/*
 * Shows a lesson's words as one list: a title row, a row per word and a footer, built in items and
 * drawn by WordListAdapter. The host calls resetCourse to choose the lesson, which clears the list
 * and asks WordPresenter. onLoadSuccess or onLoadError then sets the rows and the empty view's
 * state. The lesson, listener and font size are kept in fields, so a view made later builds its
 * adapter from them.
 */
package com.galbevel.buxue.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.ui.activity.AllWordActivity.AllWordBean
import com.galbevel.buxue.adapter.WordListAdapter
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.WordBean
import com.galbevel.buxue.presenter.WordPresenter
import com.galbevel.buxue.ui.activity.CourseActivity
import com.galbevel.buxue.view.WordView
import com.galbevel.buxue.widget.EmptyView

/**
 * The words page of a lesson: the lesson's title row, its words (each can be played once or in a
 * loop) and the previous/next lesson footer, loaded from the server for the lesson shown.
 */
class WordFragment : BaseFragment<WordView, WordPresenter>(), WordView {

    companion object {
        fun getInstance(): WordFragment = WordFragment()
    }

    var onChangeCourseListener: CourseActivity.OnChangeCourseListener? = null
        set(value) {
            field = value
            adapter?.setCourseListener(value)
        }

    /**
     * Shared with the adapter, so rows change by changing this list and notifying.
     */
    private val items = ArrayList<AllWordBean>()
    private var adapter: WordListAdapter? = null
    private var emptyView: EmptyView? = null
    private var courseBean: CourseBean? = null
    private var courseIndex = 0
    private var courseCount = 0
    private var bookType = 0
    private var fontSizeMode = 0

    override fun createPresenter(): WordPresenter = WordPresenter(this, -1, -1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = WordListAdapter(items, bookType)
        adapter?.setCourseListener(onChangeCourseListener)
        adapter?.setTextSizeLevel(fontSizeMode)
        recyclerView.adapter = adapter
        root.addView(recyclerView)
        emptyView = EmptyView(requireContext())
        emptyView?.setEmptyViewClickListener { load() }
        emptyView?.addTargetView(root)
        // State 3 is the one load sets while it asks; a list that already has rows shows state 2
        // at once.
        emptyView?.setState(if (items.isEmpty()) 3 else 2)
        // With a lesson already set, a new view rebinds it and asks again only when no rows are
        // held.
        courseBean?.let { bindCourse(); if (items.isEmpty()) load() }
        return root
    }

    /** Shows a lesson's words; the same lesson is not loaded twice. */
    fun resetCourse(courseBean: CourseBean, courseIndex: Int, courseCount: Int, bookType: Int) {
        // The same lesson with rows already loaded is skipped; an empty list, as after a failed
        // load, asks again.
        if (this.courseBean == courseBean && items.isNotEmpty()) return
        this.courseBean = courseBean
        this.courseIndex = courseIndex
        this.courseCount = courseCount
        this.bookType = bookType
        items.clear()
        // Notified right after clearing, so the old lesson's rows leave the screen before the new
        // ones come.
        adapter?.notifyDataSetChanged()
        bindCourse()
        load()
    }

    private fun bindCourse() {
        adapter?.setCourse(courseBean)
        adapter?.setBookType(bookType)
        adapter?.setUnitIndex(courseIndex)
        adapter?.setUnitCount(courseCount)
        adapter?.setLastBookId(courseBean?.book_id ?: -1)
        adapter?.setLastCourseId(courseBean?.id ?: -1)
        adapter?.setPlayingIndex(-1)
    }

    private fun load() {
        val course = courseBean ?: return
        emptyView?.setState(3)
        // A lesson with no id returns here and sends no request.
        presenter?.id = course.id ?: return
        presenter?.bookType = bookType
        presenter?.requestCourseWordsData(1)
    }

    override fun onLoadSuccess(words: List<*>?) {
        items.clear()
        val title = AllWordBean()
        title.type = 0
        // Lesson no 5 titled "Hello" gives "Lesson 5 Hello"; a null en_title leaves "Lesson 5 ".
        title.lesson_title = "Lesson " + courseBean?.no + " " + (courseBean?.en_title ?: "")
        items.add(title)
        words?.filterIsInstance<WordBean>()?.forEach {
            val item = AllWordBean()
            item.type = 1
            item.word = it
            items.add(item)
        }
        val footer = AllWordBean()
        footer.type = 2
        items.add(footer)
        // The title and footer make two rows, so more than two means at least one word; a lesson
        // with no words shows state 1.
        emptyView?.setState(if (items.size > 2) 2 else 1)
        adapter?.notifyDataSetChanged()
    }

    override fun onLoadError() {
        emptyView?.setState(4)
    }

    fun changeFontSizeMode(mode: Int) {
        // Stored so that an adapter made later starts at this size.
        fontSizeMode = mode
        adapter?.setTextSizeLevel(mode)
    }
}
