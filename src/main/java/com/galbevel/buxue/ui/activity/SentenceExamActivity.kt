/*
 * Runs a sentence practice session: it gets a list of SentenceExamEntity questions, shows one
 * SentenceExamFragment per question in a NoScrollViewPager, and switches to a result panel once
 * the last answered question is submitted. The result panel shows the score, the time taken and a
 * numbered grid. Questions come from the first source that has them: the list kept in the saved
 * instance state, then a list serialized to a per-exam path by an earlier submission, then the
 * presenter, which reports back through onLoadSuccess or onLoadError. The lists datas and
 * fragmentContainers are kept index for index, so the pager position, progress text, button state
 * and result grid all read the same entry. Submitting writes the answered list back to the
 * per-exam path, which is the file the cache read opens next time.
 */
package com.galbevel.buxue.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.PageAdapter
import com.galbevel.buxue.bean.SentenceExamEntity
import com.galbevel.buxue.ui.fragment.SentenceExamFragment
import com.galbevel.buxue.view.SentenceExamView
import com.galbevel.buxue.widget.EmptyView
import com.galbevel.buxue.widget.NoScrollViewPager
import com.umeng.analytics.MobclickAgent

import com.galbevel.buxue.presenter.SentenceExamPresenter

import java.io.Serializable

import io.reactivex.schedulers.Schedulers

import com.galbevel.buxue.util.SerializePathUtil
import com.galbevel.buxue.util.Util

import io.reactivex.Observable

import io.reactivex.android.schedulers.AndroidSchedulers

import com.galbevel.buxue.manager.SerializeManager

class SentenceExamActivity : BaseActivity<SentenceExamView, SentenceExamPresenter>(), SentenceExamView {

    /**
     * Id passed to the presenter and used to build the cache path; it is -1 when the intent lacks
     * it and 0 when restored from a bundle without it.
     */
    private var examId = 0
    /**
     * Questions in pager order; their answer flags drive the next button, isExamFinished and the
     * result panel, and entry 0 also carries the total time.
     */
    private var datas: ArrayList<SentenceExamEntity>? = null
    /**
     * One fragment per entry of datas in the same order, so one pager index addresses both lists.
     */
    private var fragmentContainers: ArrayList<Fragment>? = null
    private var adapter: PageAdapter<Fragment>? = null
    /**
     * Set when a fresh attempt begins; the submit handler subtracts it from the current time to
     * get totalTime.
     */
    private var startTime: Long = 0
    /**
     * Right gap in pixels between result circles, computed once in initData and read by
     * MyItemDecoration.
     */
    private var resultCircleSpan = 0

    override fun setContentView() {
        setContentView(R.layout.activity_sentence_exam)
    }

    override fun dealIntent() {
        super.dealIntent()
        examId = intent.getIntExtra("id", -1)
    }

    override fun dealSavedInstance(savedInstanceState: Bundle?) {
        super.dealSavedInstance(savedInstanceState)
        if (savedInstanceState != null) {
            examId = savedInstanceState.getInt("id", 0)
            if (savedInstanceState.getSerializable("datas") != null) {
                datas =
                    savedInstanceState.getSerializable("datas") as ArrayList<SentenceExamEntity>
            }
            // savePos is the pager page at save time, or -1 when the result panel was showing.
            savePos = savedInstanceState.getInt("position", 0)
        }
    }

    override fun createPresenter(): SentenceExamPresenter {
        return SentenceExamPresenter(this)
    }

    override fun initData() {
        // Spreads six 40dp circles across the screen width less 16dp padding on each side, divides
        // the leftover among the five gaps and trims 4dp. For example, at 1080px wide with dip2px
        // scaling by 3: (1080 - 96 - 720) / 5 = 52, minus 12 gives 40px.
        resultCircleSpan =
            (Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(16f) * 2 - Util.dip2px(40f) * 6) / 5 - Util.dip2px(
                4f
            )
        fragmentContainers = ArrayList()
        val newExam = intent.getBooleanExtra("newExam", false)
        // A list restored from the bundle skips both loading paths; the fragments are rebuilt and
        // the progress text uses savePos.
        if (datas != null && datas!!.size > 0) {
            for (data in datas!!) fragmentContainers?.add(
                SentenceExamFragment.getInstance(
                    data, 0
                )
            )
            adapter = PageAdapter(supportFragmentManager, fragmentContainers)
            findViewById<NoScrollViewPager>(R.id.exam_view_pager).adapter = adapter
            findViewById<TextView>(R.id.exam_progress).text = (savePos + 1).toString() + "/" + fragmentContainers?.size
            // savePos of -1 together with every question answered means the result panel was on
            // screen, so it is shown again instead of the pager. Otherwise the pager returns to
            // savePos and the timer restarts from now, so time spent before the restore is not
            // counted.
            if (isExamFinished && savePos == -1) {
                findViewById<LinearLayout>(R.id.exam_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.result_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.exam_bottom_bar).visibility = View.GONE
                updateResult()
            } else {
                findViewById<NoScrollViewPager>(R.id.exam_view_pager).currentItem = savePos
                startTime = System.currentTimeMillis()
            }
            // Same value set after every successful load in this class.
            if (emptyView != null) emptyView.state = 2
        } else {
            // A new exam skips the cache and reaches the presenter through the null branch of
            // onGetLocalExamSuccess.
            if (newExam) {
                onGetLocalExamSuccess(null)
            } else {
                // The cached list is read on an IO thread and delivered on the main thread; an
                // error in the read takes the same null branch, so the presenter loads instead.
                Observable.create<Serializable> { emitter ->
                    emitter.onNext(
                        SerializeManager.getInstance().read(
                            SerializePathUtil.getSentenceExamPath(
                                this,
                                examId
                            )
                        )
                    )
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { data -> onGetLocalExamSuccess(data) },
                    { onGetLocalExamSuccess(null) },
                    {})
            }
        }
    }

    override fun initView() {
        // The decoration is added once here; updateResult only swaps the layout manager and
        // adapter.
        findViewById<RecyclerView>(R.id.result_recycler_view).addItemDecoration(MyItemDecoration())
        findViewById<TextView>(R.id.title_text).text = "句子练习"
        setEmptyView(EmptyView(this))
        // Tapping the empty view retries the presenter load for the same examId.
        emptyView?.setEmptyViewClickListener {
            emptyView?.state = 3
            if (presenter != null) presenter!!.loadData(examId)
        }
        // Set before any data exists; a later load or the restore path moves it to 2, or to 1 on
        // error.
        emptyView?.state = 3
        emptyView?.addTargetView(findViewById(android.R.id.content))
        findViewById<ImageView>(R.id.back_button).setOnClickListener { finish() }
        findViewById<NoScrollViewPager>(R.id.exam_view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps the progress text and buttons in step with the page. The next button turns
            // blue only when the current entry is answered, and on the last page its label becomes
            // the submit label. The previous button is hidden on page 0. onAnswerChange applies
            // the same button rules when an answer changes without a page change.
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.exam_progress).text =
                    (position + 1).toString() + "/" + fragmentContainers?.size
                if (datas!![position].isAnswered) {
                    if (position == fragmentContainers!!.size - 1) {
                        findViewById<TextView>(R.id.next_button).text = "提交练习"
                        findViewById<TextView>(R.id.next_button).setBackgroundResource(R.drawable.btn_bg_blue)
                    } else {
                        findViewById<TextView>(R.id.next_button).text = "下一题"
                        findViewById<TextView>(R.id.next_button).setBackgroundResource(R.drawable.btn_bg_blue)
                    }
                } else {
                    findViewById<TextView>(R.id.next_button).text = "下一题"
                    findViewById<TextView>(R.id.next_button).setBackgroundResource(R.drawable.btn_bg_grey)
                }
                findViewById<TextView>(R.id.next_button).setTextColor(
                    resources.getColor(
                        R.color.white
                    )
                )
                if (position == 0) {
                    findViewById<TextView>(R.id.prev_button).visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.prev_button).visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Steps back one page, never below 0.
        findViewById<TextView>(R.id.prev_button).setOnClickListener {
            val vp = findViewById<NoScrollViewPager>(R.id.exam_view_pager)
            if (vp.currentItem > 0) {
                vp.currentItem = vp.currentItem - 1
            }
        }
        // Does nothing until the current entry is answered. On the last page it submits: it shows
        // the result panel, stores the elapsed time in entry 0, renders the result, writes the
        // whole list to the per-exam cache path and logs an analytics event. On any other page it
        // moves forward one page.
        findViewById<TextView>(R.id.next_button).setOnClickListener {
            if (datas!![findViewById<NoScrollViewPager>(R.id.exam_view_pager).currentItem].isAnswered) {
                if (findViewById<NoScrollViewPager>(R.id.exam_view_pager).currentItem == fragmentContainers!!.size - 1) {
                    findViewById<LinearLayout>(R.id.exam_layout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.result_layout).visibility = View.VISIBLE
                    findViewById<View>(R.id.exam_bottom_bar).visibility = View.GONE
                    // Only entry 0 holds the duration; updateResult reads it from there.
                    datas!![0].totalTime = System.currentTimeMillis() - startTime
                    updateResult()
                    SerializeManager.getInstance().save(SerializePathUtil.getSentenceExamPath(this, examId), datas as Serializable)
                    val map: MutableMap<String, String> =
                        HashMap()
                    map["event"] = "done"
                    MobclickAgent.onEvent(this, "practiceText", map)
                } else {
                    findViewById<NoScrollViewPager>(R.id.exam_view_pager).currentItem =
                        findViewById<NoScrollViewPager>(R.id.exam_view_pager).currentItem + 1
                }
            }
        }
        // Starts a fresh attempt from the presenter; onLoadSuccess then hides the result panel and
        // resets the pager and the timer.
        findViewById<TextView>(R.id.retry_button).setOnClickListener {
            if (presenter != null) presenter!!.loadData(examId)
            val map: MutableMap<String, String> =
                HashMap()
            map["event"] = "click"
            MobclickAgent.onEvent(this, "practiceText", map)
        }
        // Opens the review screen with the whole list; unlike the grid items, this button passes
        // no start position.
        findViewById<TextView>(R.id.detail_button).setOnClickListener {
            val intent = Intent(
                this@SentenceExamActivity,
                SentenceExamResultActivity::class.java
            )
            intent.putExtra("data", datas)
            startActivity(intent)
            val map: MutableMap<String, String> =
                HashMap()
            map["event"] = "details"
            MobclickAgent.onEvent(this, "practiceText", map)
        }
    }

    /**
     * Handles the result of the cache read. A List rebuilds datas and one fragment per entry. If
     * every entry is already answered, the result panel is shown with the stored totalTime;
     * otherwise the timer starts. Any other value, including null, falls through to the presenter.
     */
    private fun onGetLocalExamSuccess(serializable: Serializable?) {
        if (serializable != null && serializable is List<*>) {
            datas = ArrayList()
            datas!!.addAll(serializable as List<SentenceExamEntity>)
            if (datas != null) {
                for (datum in datas!!) fragmentContainers?.add(
                    SentenceExamFragment.getInstance(datum, 0)
                )
            }
            adapter = PageAdapter<Fragment>(supportFragmentManager, fragmentContainers)
            findViewById<NoScrollViewPager>(R.id.exam_view_pager).adapter = adapter
            // Progress always starts at the first page here, unlike the restore path in initData,
            // which uses savePos.
            findViewById<TextView>(R.id.exam_progress).text = "1/" + fragmentContainers?.size
            if (isExamFinished) {
                findViewById<LinearLayout>(R.id.exam_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.result_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.exam_bottom_bar).visibility = View.GONE
                updateResult()
            } else {
                startTime = System.currentTimeMillis()
            }
            if (emptyView != null) emptyView.state = 2
        } else {
            // nothing cached locally, load the exam from the presenter
            if (presenter != null) presenter!!.loadData(examId)
        }
    }

    /**
     * Fills the result panel from datas. The integer percentage of right answers picks one of
     * three images and messages: below 60, below 90, or otherwise. It then writes the counts, the
     * duration and the numbered grid. Example: 7 right out of 9 gives 700 / 9 = 77, which falls in
     * the middle band.
     */
    private fun updateResult() {
        var rightCount = 0
        if (datas != null) {
            for (datum in datas!!) {
                if (datum.isAnswerRight) rightCount++
            }
        }
        val rate = rightCount * 100 / datas!!.size
        if (rate < 60) {
            findViewById<ImageView>(R.id.result_image).setImageResource(R.drawable.ic_result_low)
            findViewById<TextView>(R.id.result_comment).text = "先学懂，多练习一下，你会收获更好的成绩！"
        } else if (rate < 90) {
            findViewById<ImageView>(R.id.result_image).setImageResource(R.drawable.ic_result_well)
            findViewById<TextView>(R.id.result_comment).text = "哎哟～还不错噢！再接再厉，获得更好的成绩！"
        } else {
            findViewById<ImageView>(R.id.result_image).setImageResource(R.drawable.ic_result_perfect)
            findViewById<TextView>(R.id.result_comment).text = "哇！你怎么这么棒！继续保持好成绩。"
        }
        val rateBuilder = SpannableStringBuilder()
        rateBuilder.append("你的答对率是")
        val start = rateBuilder.length
        rateBuilder.append(rate.toString())
        // Only the digits of the rate are drawn at 24dp. SPAN_EXCLUSIVE_EXCLUSIVE keeps the "%"
        // appended next from taking on the larger size.
        rateBuilder.setSpan(AbsoluteSizeSpan(Util.dip2px(24f)), start, rateBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        rateBuilder.append("%")
        findViewById<TextView>(R.id.result_rate).text = rateBuilder
        findViewById<TextView>(R.id.result_right_count).text = rightCount.toString()
        findViewById<TextView>(R.id.result_wrong_count).text = (datas!!.size - rightCount).toString()
        // Splits entry 0's totalTime into hours, minutes and seconds and writes only the non-zero
        // parts. Example: 3,725,000 ms gives 1 hour with 125,000 ms left, which is 2 minutes and 5
        // seconds. A duration under one second leaves the text empty.
        val hourMillis: Long = 3600000
        val hours = datas!![0].totalTime / hourMillis
        val restMillis = datas!![0].totalTime % hourMillis
        val minuteMillis: Long = 60000
        val minutes = restMillis / minuteMillis
        val seconds = restMillis % minuteMillis / 1000
        val timeBuilder = SpannableStringBuilder()
        if (hours > 0L) {
            timeBuilder.append(hours.toString())
            timeBuilder.append("时")
        }
        if (minutes > 0L) {
            timeBuilder.append(minutes.toString())
            timeBuilder.append("分")
        }
        if (seconds > 0L) {
            timeBuilder.append(seconds.toString())
            timeBuilder.append("秒")
        }
        findViewById<TextView>(R.id.result_time).text = timeBuilder
        // Six columns, matching the six circles assumed by resultCircleSpan and MyItemDecoration.
        findViewById<RecyclerView>(R.id.result_recycler_view).layoutManager = GridLayoutManager(this, 6)
        findViewById<RecyclerView>(R.id.result_recycler_view).adapter = MyAdapter()
    }

    /**
     * Recomputes only the next button for the current page, using the same rules as
     * onPageSelected; datas must already be loaded.
     */
    fun onAnswerChange() {
        if (datas!![findViewById<NoScrollViewPager>(R.id.exam_view_pager).currentItem].isAnswered) {
            if (findViewById<NoScrollViewPager>(R.id.exam_view_pager).currentItem == fragmentContainers!!.size - 1) {
                findViewById<TextView>(R.id.next_button).text = "提交练习"
                findViewById<TextView>(R.id.next_button).setBackgroundResource(R.drawable.btn_bg_blue)
            } else {
                findViewById<TextView>(R.id.next_button).text = "下一题"
                findViewById<TextView>(R.id.next_button).setBackgroundResource(R.drawable.btn_bg_blue)
            }
        } else {
            findViewById<TextView>(R.id.next_button).text = "下一题"
            findViewById<TextView>(R.id.next_button).setBackgroundResource(R.drawable.btn_bg_grey)
        }
        findViewById<TextView>(R.id.next_button).setTextColor(resources.getColor(R.color.white))
    }

    /**
     * True only when every entry is answered; also true when datas is null or empty, since no
     * entry fails the loop.
     */
    private val isExamFinished: Boolean
        get() {
            if (datas != null) {
                for (datum in datas!!) {
                    if (!datum.isAnswered) return false
                }
            }
            return true
        }

    /**
     * Page restored by dealSavedInstance and applied in initData; -1 marks the result panel.
     */
    var savePos = 0

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Moves the empty view to state 1; its click listener can retry the load.
     */
    override fun onLoadError() {
        emptyView?.state = 1
    }

    /**
     * Starts a new attempt from presenter data. It restores the exam layout and the grey next
     * button, replaces datas and the fragments, installs a new adapter at page 1 and restarts the
     * timer. data must be non-null.
     */
    override fun onLoadSuccess(data: List<SentenceExamEntity>?) {
        findViewById<LinearLayout>(R.id.exam_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.exam_bottom_bar).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.result_layout).visibility = View.GONE
        findViewById<TextView>(R.id.next_button).text = "下一题"
        findViewById<TextView>(R.id.next_button).setBackgroundResource(R.drawable.btn_bg_grey)
        findViewById<TextView>(R.id.next_button).setTextColor(resources.getColor(R.color.white))
        // Clearing first keeps fragmentContainers aligned with the new datas when retrying after a
        // finished attempt.
        if (fragmentContainers != null) fragmentContainers!!.clear()
        datas = ArrayList()
        datas!!.addAll(data!!)
        if (datas != null) {
            for (datum in datas!!) fragmentContainers?.add(
                SentenceExamFragment.getInstance(datum, 0)
            )
        }
        adapter = PageAdapter<Fragment>(supportFragmentManager, fragmentContainers)
        findViewById<NoScrollViewPager>(R.id.exam_view_pager).adapter = adapter
        findViewById<TextView>(R.id.exam_progress).text = "1/" + fragmentContainers?.size
        findViewById<TextView>(R.id.prev_button).visibility = View.INVISIBLE
        startTime = System.currentTimeMillis()
        if (emptyView != null) emptyView.state = 2
    }

    /**
     * Saves the list with its answers, the id and a position. The position is the pager page, or
     * -1 when the result panel is visible, and initData reads it back. If the pager cannot be
     * found, no position is written and dealSavedInstance falls back to 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("datas", datas)
        outState.putInt("id", examId)
        val position: Int
        if (findViewById<LinearLayout>(R.id.result_layout) == null || findViewById<LinearLayout>(R.id.result_layout).visibility != View.VISIBLE) {
            if (findViewById<NoScrollViewPager>(R.id.exam_view_pager) == null) return
            position = findViewById<NoScrollViewPager>(R.id.exam_view_pager).currentItem
        } else {
            position = -1
        }


        outState.putInt("position", position)

    }

    /**
     * Gives every grid cell a 16dp bottom gap and a gap of resultCircleSpan to its right. The
     * sixth column (position % 6 == 5) gets no right gap, so six circles and five gaps fill the
     * row.
     */
    inner class MyItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            outRect.left = 0
            if (position % 6 == 5) {
                outRect.right = 0
            } else {
                outRect.right = resultCircleSpan
            }
            outRect.bottom = Util.dip2px(16f)
        }
    }

    /**
     * Draws one numbered circle per entry of datas, styled as right or wrong by isAnswerRight;
     * tapping a circle opens the review screen at that index.
     */
    inner class MyAdapter : RecyclerView.Adapter<MyAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return datas!!.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): ViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sentence_number, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The circle labels count from 1, while the position passed in the extra stays
            // 0-based.
            holder.textView?.text = (position + 1).toString()
            val data = datas!![position]
            if (data.isAnswerRight) {
                holder.textView?.setBackgroundResource(R.drawable.bg_right_circle)
                holder.textView?.setTextColor(resources.getColor(R.color.blue))
            } else {
                holder.textView?.setBackgroundResource(R.drawable.bg_wrong_circle)
                holder.textView?.setTextColor(Color.parseColor("#ff6600"))
            }
            holder.view.setOnClickListener {
                val intent = Intent(
                    this@SentenceExamActivity,
                    SentenceExamResultActivity::class.java
                )
                intent.putExtra("data", datas)
                intent.putExtra("position", position)
                startActivity(intent)
            }
        }

        /**
         * Looks up the label once per holder; textView is null if the item layout has no
         * R.id.textView view.
         */
        inner class ViewHolder constructor(var view: View) : RecyclerView.ViewHolder(view) {
            var textView: TextView? = null

            init {
                textView = view.findViewById(R.id.textView)
            }
        }
    }
}
