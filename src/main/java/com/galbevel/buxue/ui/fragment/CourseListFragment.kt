/*
 * getInstance puts the book id, the book and the font size into arguments. onCreate reads them
 * before BaseFragment creates the presenter. onCreateView builds the list, lays an EmptyView over
 * it and requests the lessons. The presenter answers with a flat list, a list grouped into units,
 * or an "essence" list handled like the flat one. Two lists are kept in step: `datas` holds every
 * row, headers included, for the adapter, and `courseBeans` holds only the lessons, which are
 * passed to CourseActivity.
 */
package com.galbevel.buxue.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.BaseRecyclerAdapter
import com.galbevel.buxue.adapter.CourseListAdapter
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.CourseListBean
import com.galbevel.buxue.presenter.CourseListPresenter
import com.galbevel.buxue.ui.activity.CourseActivity
import com.galbevel.buxue.view.CourseListView
import com.galbevel.buxue.widget.EmptyView

/**
 * The lesson tab of the book page: the book's lessons (under their units for a high-school
 * book); a tap opens the lesson in CourseActivity with the whole list.
 */
class CourseListFragment : BaseFragment<CourseListView, CourseListPresenter>(), CourseListView {

    var bookId: Int = 0
    var book: BookBean? = null
    /**
     * Passed to the adapter as its fontSize, and kept here so a rebuilt adapter starts with the
     * current size.
     */
    var fontSizeMode: Int = 0
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place, never
     * replaced.
     */
    var datas = ArrayList<CourseListItem>()
    /**
     * Lessons only, in list order; each lesson's index is its position here, not in datas.
     */
    var courseBeans = ArrayList<CourseBean>()
    var adapter: CourseListAdapter? = null
    private var emptyView: EmptyView? = null

    companion object {
        fun getInstance(id: Int, book: BookBean, fontSizeMode: Int): CourseListFragment {
            val fragment = CourseListFragment()
            val bundle = Bundle()
            bundle.putInt("bookId", id)
            bundle.putSerializable("book", book)
            bundle.putInt("fontSizeMode", fontSizeMode)
            fragment.arguments = bundle
            return fragment
        }
    }

    /** A unit header (type 0, title) or a lesson (type 1, course). */
    class CourseListItem {
        var type: Int = 1
        var title: String? = null
        var course: CourseBean? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate because BaseFragment.onCreate calls createPresenter, which
        // needs bookId and the book type. In the other order the presenter would be built with the
        // default values 0.
        arguments?.let {
            bookId = it.getInt("bookId", 0)
            book = it.getSerializable("book") as BookBean
            fontSizeMode = it.getInt("fontSizeMode", 0)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Falls back to book type 0 when no book was given.
     */
    override fun createPresenter() = CourseListPresenter(this, bookId, book?.bookType ?: 0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_course_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.fcl_rv)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        adapter = CourseListAdapter(bookId, datas, book?.bookType ?: 0)
        adapter?.fontSize = fontSizeMode
        adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, itemId: Long) {
                // Header rows have no course, so tapping a header does nothing; getOrNull also
                // ignores a position outside the list.
                val course = datas.getOrNull(position)?.course ?: return
                val intent = Intent(requireActivity(), CourseActivity::class.java)
                // The lesson's place in courseBeans. With headers, datas [H, a, b, H, c] gives c
                // the index 2, not 4.
                intent.putExtra("index", course.index)
                intent.putExtra("courses", courseBeans)
                // When no book was given, the number of loaded lessons stands in for the lesson
                // count.
                intent.putExtra("courseCount", book?.courseCount ?: courseBeans.size)
                intent.putExtra("unitCount", book?.unitCount ?: 0)
                intent.putExtra("bookCover", book?.thumb ?: "")
                intent.putExtra("bookName", book?.name ?: "")
                intent.putExtra("bookId", bookId)
                intent.putExtra("page", course.page)
                intent.putExtra("bookType", book?.bookType ?: 0)
                startActivity(intent)
            }
        })
        recyclerView.adapter = adapter
        emptyView = EmptyView(requireActivity())
        emptyView?.setEmptyViewClickListener {
            emptyView?.setState(3)
            presenter?.requestCourseData(null)
        }
        (view as FrameLayout).addView(emptyView)
        // Runs on every onCreateView, so a rebuilt view loads again; the old rows stay in datas
        // until the reply clears them.
        emptyView?.setState(3)
        presenter?.requestCourseData(null)
        return view
    }

    /**
     * Stores the new mode as well as updating the adapter, so a later onCreateView applies it too.
     */
    fun changeFontSizeMode(fontSizeMode: Int) {
        this.fontSizeMode = fontSizeMode
        adapter?.fontSize = fontSizeMode
        adapter?.notifyDataSetChanged()
    }

    /** Lists the lessons in order; each gets its index in the list handed to CourseActivity. */
    private fun addCourses(courses: List<CourseBean>?) {
        // Stamps the book's type, name, cover and subtitle onto each lesson. Because courseBeans
        // is not cleared between units, the index runs on across them: 0, 1, 2, and so on.
        courses?.forEach {
            it.index = courseBeans.size
            it.book_type = book?.bookType
            it.book_name = book?.name ?: ""
            it.book_cover = book?.thumb
            it.book_subTitle = book?.subtitle
            courseBeans.add(it)
            val item = CourseListItem()
            item.course = it
            datas.add(item)
        }
    }

    private fun showList() {
        adapter?.notifyDataSetChanged()
        // Headers count as rows, so units without any lessons still show the list (state 2) rather
        // than the empty state.
        emptyView?.setState(if (datas.isEmpty()) 1 else 2)
    }

    override fun onLoadSuccess(courses: List<CourseBean>?) {
        // Both lists are cleared before refilling, so a reload or retry does not duplicate rows.
        datas.clear()
        courseBeans.clear()
        addCourses(courses)
        showList()
    }

    /**
     * Each unit adds a header and then its lessons. Units U1 [a, b] and U2 [c] give datas H, a, b,
     * H, c and courseBeans a, b, c with indexes 0, 1, 2.
     */
    override fun onLoadHSSuccess(units: List<CourseListBean>?) {
        datas.clear()
        courseBeans.clear()
        units?.forEach {
            val header = CourseListItem()
            header.type = 0
            header.title = it.title
            datas.add(header)
            addCourses(it.list)
        }
        showList()
    }

    override fun onLoadEssenceSuccess(courses: List<CourseBean>?) {
        onLoadSuccess(courses)
    }

    override fun onLoadError() {
        // Tapping the EmptyView then retries through the listener set in onCreateView.
        emptyView?.setState(4)
    }
}
