/*
 * Shows the course list of one book. The book's id and header come from the launching intent, and
 * the presenter is asked for course data. On the essence callback, only entries of type 0 are
 * kept; each is given the book's details and a running index, then handed to a CourseListAdapter.
 * Tapping a row opens CourseActivity with the whole kept list and that row's index. Header buttons
 * go back, share a text link, open word search, and cycle a font size mode that is saved through a
 * preference delegate and passed to the adapter.
 */
package com.galbevel.buxue.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.BaseRecyclerAdapter
import com.galbevel.buxue.adapter.CourseListAdapter
import com.galbevel.buxue.bean.BookHeader
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.CourseListBean
import com.galbevel.buxue.ui.fragment.CourseListFragment
import com.galbevel.buxue.view.CourseListView
import com.umeng.analytics.MobclickAgent

import com.galbevel.buxue.presenter.CourseListPresenter

import com.galbevel.buxue.util.Preference as PreferenceDelegate

import kotlinx.android.synthetic.main.activity_course_list.*

import com.galbevel.buxue.manager.AudioPlayer

class EssenceBookActivity : BaseActivity<CourseListView, CourseListPresenter>(), CourseListView {

    var bookHeader: BookHeader? = null
    var bookId: Int = 0
    /**
     * Saved under "book_font_size_mode" with default 0, so the chosen size survives restarts; the
     * click handler in initView keeps it within 0, 1 and 2.
     */
    var fontSizeMode by PreferenceDelegate("book_font_size_mode", 0)

    override fun setContentView() {
        setContentView(R.layout.activity_course_list)
    }

    override fun createPresenter(): CourseListPresenter {
        // The presenter gets whatever bookId holds when this runs; the 2 is the same book type
        // later set on courses and passed to the adapter.
        return CourseListPresenter(this, bookId, 2)
    }

    override fun dealIntent() {
        super.dealIntent()
        // Falls back to 0 when the extra is absent.
        bookId = intent.getIntExtra("bookId", 0)
        bookHeader = intent.getSerializableExtra("header") as BookHeader
    }

    override fun initData() {
        super.initData()
        presenter?.requestCourseData(null)
    }

    /**
     * datas and courseBeans grow in step, one entry each per kept course, so a course's index
     * equals its position in courseBeans.
     */
    var datas = ArrayList<CourseListFragment.CourseListItem>()
    var courseBeans = ArrayList<CourseBean>()
    var adapter: CourseListAdapter? = null

    override fun onLoadHSSuccess(courseBean: List<CourseListBean>?) {

    }

    /**
     * index counts only kept entries: with types [0, 1, 0] the two kept courses get index 0 and 1.
     * A null list leaves the screen unchanged.
     */
    override fun onLoadEssenceSuccess(courseBean: List<CourseBean>?) {
        if (courseBean != null) {
            var index = 0
            courseBean.indices.forEach {
                if (courseBean[it].type == 0) {
                    courseBean[it].book_name = bookHeader?.title
                    courseBean[it].book_cover = bookHeader?.thumb
                    courseBean[it].index = index
                    courseBean[it].book_type = 2
                    courseBean[it].book_subTitle = bookHeader?.subtitle
                    index++
                    val item = CourseListFragment.CourseListItem()
                    item.type = 1
                    item.course = courseBean[it]
                    courseBeans.add(courseBean[it])
                    datas.add(item)
                }
            }
            // The adapter starts with the saved font size mode, so rows first draw at the stored
            // size.
            adapter = CourseListAdapter(bookId, datas, 2)
            adapter?.fontSize = fontSizeMode
            adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, itemId: Long) {
                    // Every item built above has type 1, so each tap on a course row takes this
                    // branch.
                    if (datas[position].type == 1) {
                        val intent = Intent(this@EssenceBookActivity, CourseActivity::class.java)
                        // CourseActivity receives the full kept list plus this course's index,
                        // which points into that list, so it can open at the tapped course.
                        intent.putExtra("index", datas[position].course!!.index)
                        intent.putExtra("courses", courseBeans)
                        intent.putExtra("courseCount", courseBeans.size)
                        intent.putExtra("bookCover", bookHeader?.thumb)
                        intent.putExtra("bookName", bookHeader?.title)
                        intent.putExtra("bookId", bookId)
                        intent.putExtra("page", datas[position].course?.page)
                        intent.putExtra("bookType", 2)
                        startActivity(intent)
                        overridePendingTransition(R.anim.open_next_enter, R.anim.open_next_exit)
                    }
                }
            })
            rv_course.adapter = adapter
        }
    }

    override fun onLoadSuccess(courseBean: List<CourseBean>?) {

    }

    override fun onLoadError() {

    }

    override fun initView() {
        super.initView()
        rv_course.layoutManager = LinearLayoutManager(this)
        backIv.setOnClickListener {
            onBackPressed()
        }
        shareIv.setOnClickListener {
            var intent = Intent()//点击分享按钮
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "http://www.appsite.example/download/hs/")
            intent = Intent.createChooser(intent, "高中英语全册")
            startActivity(intent)
        }
        // The seek bar from the shared layout has no use here, so it is hidden.
        seekBar.visibility = View.GONE
        queryWordIv.setOnClickListener {
            val map = HashMap<String, String>()
            map["event"] = "click"
            // Records a click event with the analytics agent before opening word search.
            MobclickAgent.onEvent(this, "queryWord", map)
            val intent = Intent(this, SearchWordActivity::class.java)
            // Current audio playback is released before leaving for the search screen.
            AudioPlayer.instance.release()
            startActivity(intent)
            overridePendingTransition(R.anim.anna, R.anim.open_next_exit)
        }

        titleTv.text = bookHeader?.title
        subTitleTv.text = bookHeader?.subtitle
        // Book 1 gets bg_list; any other id gets bg_list2.
        if (bookId == 1) {
            aeb_iv_title_bg.setImageResource(R.drawable.bg_list)
        } else {
            aeb_iv_title_bg.setImageResource(R.drawable.bg_list2)
        }
        fontSizeIv?.setOnClickListener {
            // Cycle through the three font size modes
            fontSizeMode++
            if (fontSizeMode == 3) {
                // Wraps the mode back to 0, giving the cycle 0 → 1 → 2 → 0; each assignment is
                // stored through the preference delegate.
                fontSizeMode = 0
            }
            // The icon shows the mode: 0 small, 1 medium, anything else big.
            if (fontSizeMode == 0) {
                fontSizeIv?.setImageResource(R.drawable.ic_aa_s)
            } else if (fontSizeMode == 1) {
                fontSizeIv?.setImageResource(R.drawable.ic_aa_m)
            } else {
                fontSizeIv?.setImageResource(R.drawable.ic_aa_b)
            }
            // Before data loads, adapter is null and this does nothing; the saved mode still
            // reaches the adapter when it is built.
            adapter?.fontSize = fontSizeMode
        }
        // Shows the icon for the saved mode when the view is set up, using the same mapping as the
        // click handler.
        if (fontSizeMode == 0) {
            if (fontSizeIv != null)
                fontSizeIv?.setImageResource(R.drawable.ic_aa_s)

        } else if (fontSizeMode == 1) {
            if (fontSizeIv != null)
                fontSizeIv?.setImageResource(R.drawable.ic_aa_m)
        } else {
            if (fontSizeIv != null)
                fontSizeIv?.setImageResource(R.drawable.ic_aa_b)
        }
    }

}
