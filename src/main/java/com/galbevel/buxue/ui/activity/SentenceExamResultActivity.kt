/*
 * Pages through finished sentence questions. dealIntent reads the question list and the opening
 * page. initView wraps each question in a SentenceExamFragment, hands the fragments to a
 * PageAdapter, and keeps the "n/total" progress label in step with the visible page.
 */
package com.galbevel.buxue.ui.activity

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.PageAdapter
import com.galbevel.buxue.bean.SentenceExamEntity
import com.galbevel.buxue.presenter.BasePresenter
import com.galbevel.buxue.ui.fragment.SentenceExamFragment

/**
 * The answers of a finished sentence exercise, one question a page in review mode, with the right
 * and wrong answers marked. Extras: "data" the questions (ArrayList<SentenceExamEntity>),
 * "position" the page to open (0).
 */
class SentenceExamResultActivity : BaseActivity<Any, BasePresenter<Any>>() {

    private var datas: ArrayList<SentenceExamEntity>? = null
    private var position = 0

    override fun createPresenter(): BasePresenter<Any>? = null

    override fun setContentView() {
        setContentView(R.layout.activity_exam_result)
    }

    @Suppress("UNCHECKED_CAST")
    override fun dealIntent() {
        super.dealIntent()
        // The cast is unchecked. A missing extra leaves datas null, which gives no fragments and
        // an empty pager.
        datas = intent.getSerializableExtra("data") as ArrayList<SentenceExamEntity>?
        position = intent.getIntExtra("position", 0)
    }

    override fun initView() {
        findViewById<View>(R.id.back_button).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_text).text = "练习详情"
        val fragments = ArrayList<Fragment>()
        datas?.forEach { fragments.add(SentenceExamFragment.getInstance(it, 1)) }
        val pager = findViewById<ViewPager>(R.id.result_view_pager)
        pager.adapter = PageAdapter(supportFragmentManager, fragments)
        // Updates the label whenever the user moves to another page; position is 0-based, so the
        // first page reads "1/total".
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.exam_progress).text = "${position + 1}/${fragments.size}"
            }
        })
        // ViewPager limits the page to the valid range, so an out-of-range position still opens an
        // existing page.
        pager.currentItem = position
        // Set directly because no page-change event fires when the pager stays on page 0. Reading
        // pager.currentItem shows the page actually opened, e.g. position 2 with 5 questions gives
        // "3/5".
        findViewById<TextView>(R.id.exam_progress).text = "${pager.currentItem + 1}/${fragments.size}"
    }
}
