package com.galbevel.buxue.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.manager.AudioPlayer
import org.jetbrains.anko.dip
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.ui.activity.AllWordActivity.AllWordBean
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

    private val items = ArrayList<AllWordBean>()
    private var adapter: WordRowsAdapter? = null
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
        adapter = WordRowsAdapter(items)
        adapter?.setCourseListener(onChangeCourseListener)
        adapter?.setTextSizeLevel(fontSizeMode)
        recyclerView.adapter = adapter
        root.addView(recyclerView)
        emptyView = EmptyView(requireContext())
        emptyView?.setEmptyViewClickListener { load() }
        emptyView?.addTargetView(root)
        emptyView?.setState(if (items.isEmpty()) 3 else 2)
        courseBean?.let { bindCourse(); if (items.isEmpty()) load() }
        return root
    }

    /** Shows a lesson's words; the same lesson is not loaded twice. */
    fun resetCourse(courseBean: CourseBean, courseIndex: Int, courseCount: Int, bookType: Int) {
        if (this.courseBean == courseBean && items.isNotEmpty()) return
        this.courseBean = courseBean
        this.courseIndex = courseIndex
        this.courseCount = courseCount
        this.bookType = bookType
        items.clear()
        adapter?.notifyDataSetChanged()
        bindCourse()
        load()
    }

    private fun bindCourse() {
        adapter?.setCourse(courseBean)
        adapter?.setCourseId(bookType)
        adapter?.setUnitIndex(courseIndex)
        adapter?.setUnitCount(courseCount)
        adapter?.setLastBookId(courseBean?.book_id ?: -1)
        adapter?.setLastCourseId(courseBean?.id ?: -1)
        adapter?.setPlayingIndex(-1)
    }

    private fun load() {
        val course = courseBean ?: return
        emptyView?.setState(3)
        presenter?.id = course.id ?: return
        presenter?.bookType = bookType
        presenter?.requestCourseWordsData(1)
    }

    override fun onLoadSuccess(words: List<*>?) {
        items.clear()
        val title = AllWordBean()
        title.type = 0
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
        emptyView?.setState(if (items.size > 2) 2 else 1)
        adapter?.notifyDataSetChanged()
    }

    override fun onLoadError() {
        emptyView?.setState(4)
    }

    fun changeFontSizeMode(mode: Int) {
        fontSizeMode = mode
        adapter?.setTextSizeLevel(mode)
    }
}

/**
 * The rows of the words page: the lesson title (type 0), a word with its phonetic and meaning
 * (type 1; a tap plays it) and the previous/next lesson footer (type 2).
 */
class WordRowsAdapter(private val items: ArrayList<AllWordBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: CourseActivity.OnChangeCourseListener? = null
    private var textSizeLevel = 0
    private var bookType = 0
    private var unitIndex = 0
    private var unitCount = 0
    private var playingIndex = -1

    fun setCourseListener(listener: CourseActivity.OnChangeCourseListener?) { this.listener = listener }
    fun setTextSizeLevel(level: Int) { textSizeLevel = level; notifyDataSetChanged() }
    fun setCourse(course: CourseBean?) {}
    fun setCourseId(bookType: Int) { this.bookType = bookType }
    fun setUnitIndex(index: Int) { unitIndex = index }
    fun setUnitCount(count: Int) { unitCount = count }
    fun setLastBookId(id: Int) {}
    fun setLastCourseId(id: Int) {}
    fun setPlayingIndex(index: Int) { playingIndex = index }

    override fun getItemCount() = items.size
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ctx = parent.context
        val row = LinearLayout(ctx)
        row.orientation = if (viewType == 2) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        row.setPadding(ctx.dip(16), ctx.dip(10), ctx.dip(16), ctx.dip(10))
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val first = TextView(ctx)
        val second = TextView(ctx)
        val weight = if (viewType == 2) 1f else 0f
        row.addView(first, LinearLayout.LayoutParams(if (viewType == 2) 0 else ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight))
        row.addView(second, LinearLayout.LayoutParams(if (viewType == 2) 0 else ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight))
        if (viewType == 2) {
            first.gravity = Gravity.CENTER
            second.gravity = Gravity.CENTER
            first.text = "学习上一课"
            second.text = "学习下一课"
            first.setOnClickListener { listener?.lastCourse(false, false) }
            second.setOnClickListener { listener?.nextCourse(false, false) }
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        val first = row.getChildAt(0) as TextView
        val second = row.getChildAt(1) as TextView
        val res = row.resources
        val active = res.getColor(R.color.theme_green)
        val normal = res.getColor(R.color.text_dark_grey)
        val grey = res.getColor(R.color.text_light_grey)
        val item = items[position]
        if (item.type == 2) {
            first.setTextColor(if (unitIndex <= 0) grey else active)
            second.setTextColor(if (unitIndex >= unitCount - 1) grey else active)
            return
        }
        val size = floatArrayOf(14f, 17f, 20f)[textSizeLevel.coerceIn(0, 2)]
        if (item.type == 0) {
            first.text = item.lesson_title
            first.setTextColor(active)
            first.textSize = size - 2
            second.visibility = View.GONE
            return
        }
        val word = item.word
        val phonetic = word?.getPhonetic(bookType)
        first.text = word?.en_content + if (phonetic.isNullOrEmpty()) "" else "  [$phonetic]"
        first.textSize = size
        first.setTextColor(if (position == playingIndex) active else normal)
        second.text = word?.cn_content
        second.textSize = size - 2
        second.setTextColor(grey)
        second.visibility = View.VISIBLE
        row.setOnClickListener {
            val url = word?.getAudioUrl(bookType) ?: return@setOnClickListener
            playingIndex = holder.adapterPosition
            AudioPlayer.getInstance().play(url, null, 1, 0, 1)
            notifyDataSetChanged()
        }
    }
}
