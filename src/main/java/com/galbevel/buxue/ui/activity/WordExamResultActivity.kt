/*
 * Pages through finished word questions without fragments. dealIntent reads the question list and
 * the opening page. A PagerAdapter builds a WordExamResultView inside a ScrollView for each page
 * as ViewPager asks for it, and removes that view when the page leaves the pager's range. The
 * "n/total" label follows the visible page.
 */
package com.galbevel.buxue.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.WordExamEntity
import com.galbevel.buxue.presenter.BasePresenter
import com.galbevel.buxue.widget.WordExamResultView

/**
 * The answers of a finished word exercise, one question a page with WordExamResultView.
 * Extras: "data" the questions (ArrayList<WordExamEntity>), "position" the page to open (0).
 */
class WordExamResultActivity : BaseActivity<Any, BasePresenter<Any>>() {

    private var datas: ArrayList<WordExamEntity>? = null
    private var position = 0

    override fun createPresenter(): BasePresenter<Any>? = null

    override fun setContentView() {
        setContentView(R.layout.activity_exam_result)
    }

    @Suppress("UNCHECKED_CAST")
    override fun dealIntent() {
        super.dealIntent()
        // The cast is unchecked. A missing extra leaves datas null, so getCount returns 0 and no
        // page is built.
        datas = intent.getSerializableExtra("data") as ArrayList<WordExamEntity>?
        position = intent.getIntExtra("position", 0)
    }

    override fun initView() {
        findViewById<View>(R.id.back_button).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_text).text = "练习详情"
        val pager = findViewById<ViewPager>(R.id.result_view_pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = datas?.size ?: 0

            // instantiateItem returns the page view itself, so identity is the whole test.
            override fun isViewFromObject(view: View, page: Any): Boolean = view === page

            // ViewPager calls this only for positions below getCount, which is 0 when datas is
            // null, so `datas!!` is reached only when a list exists.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val resultView = WordExamResultView(this@WordExamResultActivity)
                resultView.setupData(datas!![position])
                // The ScrollView lets a long result scroll inside its page.
                val page = ScrollView(this@WordExamResultActivity).apply { addView(resultView) }
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
                // Removes the same ScrollView that instantiateItem added for this position.
                container.removeView(page as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.exam_progress).text = "${position + 1}/${datas?.size}"
            }
        })
        pager.currentItem = position
        // Set directly because no page-change event fires when the pager stays on page 0.
        // pager.currentItem gives the page actually opened after ViewPager limits the position to
        // the valid range.
        findViewById<TextView>(R.id.exam_progress).text = "${pager.currentItem + 1}/${datas?.size}"
    }
}
