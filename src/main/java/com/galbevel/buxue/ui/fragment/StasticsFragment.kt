/*
 * Shows a learner's study statistics: a header with the day count, today's minutes and total time,
 * a histogram of the current week or month with a percentage change against the previous one, and
 * a list of books. The presenter's refreshData is called each time the page is shown and answers
 * through onRefreshSuccess. That callback caches the week and month series and their totals in
 * fields, so the week and month tabs can redraw through updateChart without a new query.
 * updateChart picks the cached set by mMode and passes the list to updateChartData. Every update
 * finds its views through requireView, and the book adapter is attached in onViewCreated.
 */
package com.galbevel.buxue.ui.fragment

import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.StasticBookAdapter
import com.galbevel.buxue.view.StasticsView
import com.galbevel.lib.chart.HistogramChartView
import com.gyf.immersionbar.ImmersionBar

import com.galbevel.buxue.presenter.StasticsPresenter
import com.galbevel.buxue.stastics.book.Book as BookStat
import com.galbevel.buxue.stastics.manager.QueryHistoryResult as DurationRecord
import com.galbevel.buxue.util.Util
import com.galbevel.lib.chart.DataBean as HistogramEntry

import kotlin.math.abs

class StasticsFragment : BaseFragment<StasticsView?, StasticsPresenter>(), StasticsView {

    /**
     * Cached week and month series, null until the first refresh. updateChart sets the titles and
     * then returns early while the selected series is null or empty, leaving the duration,
     * comparison and chart from the last draw in place.
     */
    private var mWeeks: List<DurationRecord>? = null
    private var mMonth: List<DurationRecord>? = null

    /**
     * Selected tab, changed only by the two tab click listeners. updateChart treats any value
     * other than 0 as month.
     */
    private var mMode = 0 // 0-week, 1-month

    /**
     * Totals for the current and previous week and month, in the seconds that getChartTime splits.
     * The previous-period values are the divisor of the trend percentage in updateChart.
     */
    private var mWeekDuration = 0
    private var mLastWeekDuration = 0
    private var mMonthDuration = 0
    private var mLastMonthDuration = 0

    /**
     * Created once with an empty list so that onViewCreated can attach it before any data arrives.
     * onRefreshSuccess later replaces its contents.
     */
    private val mAdapter = StasticBookAdapter(ArrayList())

    /**
     * Splits a duration in seconds into days, hours and minutes and leaves out zero parts.
     * Leftover seconds are dropped: 90061 gives 1 day, 1 hour, 1 minute, and 3600 gives only 1
     * hour.
     */
    private fun getChartTime(duration: Int): SpannableStringBuilder {
        val day = duration / (24 * 60 * 60)
        val hour = duration % (24 * 60 * 60) / (60 * 60)
        val minute = duration % (24 * 60 * 60) % (60 * 60) / 60
        // Used only to tell a duration under a minute apart from zero.
        val seconds = duration % 60
        val builder = SpannableStringBuilder()
        if (day > 0) {
            builder.append(day.toString())
            builder.append("天")
        }
        if (hour > 0) {
            builder.append(hour.toString())
            builder.append("时")
        }
        if (minute > 0) {
            builder.append(minute.toString())
            builder.append("分钟")
        } else if (builder.isEmpty()) {
            if (seconds > 0) {
                builder.append("1")
            } else {
                builder.append("0")
            }
            builder.append("分钟")
        }
        return builder
    }

    private fun updateChart() {
        val chart: List<DurationRecord>?
        val duration: Int
        val lastDuration: Int
        // The titles are set before the empty-series check, so switching tabs updates the titles
        // even when that series has no data.
        if (mMode == 0) {
            requireView().findViewById<TextView>(R.id.fs_tv_duration_title).text = "本周学习时长"
            requireView().findViewById<TextView>(R.id.fs_tv_compare_title).text = "对比上周"
            chart = mWeeks
            if (chart == null || chart.isEmpty()) return
            requireView().findViewById<TextView>(R.id.fs_tv_duration).text = getChartTime(mWeekDuration)
            duration = mWeekDuration
            lastDuration = mLastWeekDuration
        } else {
            requireView().findViewById<TextView>(R.id.fs_tv_duration_title).text = "本月学习时长"
            requireView().findViewById<TextView>(R.id.fs_tv_compare_title).text = "对比上月"
            val month = mMonth
            if (month == null || month.isEmpty()) return
            chart = month
            requireView().findViewById<TextView>(R.id.fs_tv_duration).text = getChartTime(mMonthDuration)
            duration = mMonthDuration
            lastDuration = mLastMonthDuration
        }

        // Integer percentage change against the previous period. It is 0 when the two are equal or
        // the previous total is zero, which avoids dividing by zero. 150 against 100 gives 50, and
        // 50 against 100 gives -50. Division truncates, so 1 against 3 gives -66.
        val trend = if (duration == lastDuration || lastDuration == 0) {
            0
        } else if (duration > lastDuration) {
            (duration - lastDuration) * 100 / lastDuration
        } else {
            -(lastDuration - duration) * 100 / lastDuration
        }
        val builder = SpannableStringBuilder()
        // A positive change gets an explicit plus sign and the theme green. A negative change is
        // written as a minus sign plus the absolute value and gets a fixed parsed colour. Zero is
        // grey. Each colour span covers only the number.
        if (trend > 0) {
            builder.append("+")
            builder.append(trend.toString())
            builder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.theme_green)),
                0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (trend < 0) {
            builder.append("-")
            builder.append(abs(trend).toString())
            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#ff5c3c")),
                0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            builder.append(trend.toString())
            builder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_dark_grey)),
                0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // start is taken after the number, so the light colour and the 12dp size apply only to the
        // percent sign.
        val start = builder.length
        builder.append("%")
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.text_light_grey)),
            start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
            AbsoluteSizeSpan(Util.dip2px(12f), false),
            start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.fs_tv_compare).text = builder
        updateChartData(chart)
    }

    /**
     * Each record becomes one bar, with its title as the label, its duration as the value and its
     * formatted duration as the text. toString drops any spans from getChartTime.
     */
    private fun updateChartData(chart: List<DurationRecord>) {
        val entries = ArrayList<HistogramEntry>()
        chart.forEach {
            entries.add(HistogramEntry(it.title, it.duration.toLong(), getChartTime(it.duration).toString()))
        }
        requireView().findViewById<HistogramChartView>(R.id.fs_chart).setData(entries)
    }

    /**
     * Fills the header. The total time is split the same way as in getChartTime, but here each
     * unit suffix gets a lighter colour and a 12dp size while the numbers keep the TextView's own
     * style.
     */
    private fun updateTime(learnDay: Int, todayDuration: Int, totalDuration: Int) {
        requireView().findViewById<TextView>(R.id.fs_tv_learn_day).text = "今天是你学习的第${learnDay}天"

        // Whole minutes only. A nonzero amount under a minute, such as 30 seconds, shows as 1, and
        // zero shows as 0.
        val todayMinute = todayDuration / 60
        if (todayMinute > 0) {
            requireView().findViewById<TextView>(R.id.fs_tv_today_minute).text = todayMinute.toString()
        } else {
            requireView().findViewById<TextView>(R.id.fs_tv_today_minute).text = if (todayDuration > 0) "1" else "0"
        }

        val day = totalDuration / (24 * 60 * 60)
        val hour = totalDuration % (24 * 60 * 60) / (60 * 60)
        val minute = totalDuration % (24 * 60 * 60) % (60 * 60) / 60
        val seconds = totalDuration % 60
        val builder = SpannableStringBuilder()
        if (day > 0) {
            builder.append(day.toString())
            // start is captured after the digits so the spans cover only the unit text; each
            // branch below repeats this pattern.
            val start = builder.length
            builder.append("天")
            builder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_light_grey)),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(
                AbsoluteSizeSpan(Util.dip2px(12f), false),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (hour > 0) {
            builder.append(hour.toString())
            val start = builder.length
            builder.append("时")
            builder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_light_grey)),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(
                AbsoluteSizeSpan(Util.dip2px(12f), false),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (minute > 0) {
            builder.append(minute.toString())
            val start = builder.length
            builder.append("分钟")
            builder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_light_grey)),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(
                AbsoluteSizeSpan(Util.dip2px(12f), false),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (builder.isEmpty()) {
            if (seconds > 0) {
                builder.append("1")
            } else {
                builder.append("0")
            }
            val start = builder.length
            builder.append("分钟")
            builder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_light_grey)),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(
                AbsoluteSizeSpan(Util.dip2px(12f), false),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<TextView>(R.id.fs_tv_total_time).text = builder
    }

    override fun createPresenter() = StasticsPresenter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching, because the fragment machinery adds the view to container
        // itself.
        return inflater.inflate(R.layout.fragment_stastics, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Triggers a reload on every show, so the statistics are fetched again on each visit rather
     * than once.
     */
    override fun onPageShow() {
        super.onPageShow()
        presenter?.refreshData()
    }

    override fun onRefreshSuccess(
        learnDay: Int,
        todayDuration: Int,
        totalDuration: Int,
        week: List<DurationRecord>,
        month: List<DurationRecord>,
        book: List<BookStat>,
        weekDuration: Int,
        lastWeekDuration: Int,
        monthDuration: Int,
        lastMonthDuration: Int,
    ) {
        // The fields must be set before updateChart, because it reads them to pick and label the
        // selected series.
        updateTime(learnDay, todayDuration, totalDuration)
        mWeeks = week
        mMonth = month
        mWeekDuration = weekDuration
        mLastWeekDuration = lastWeekDuration
        mMonthDuration = monthDuration
        mLastMonthDuration = lastMonthDuration
        updateChart()

        // max starts at 1, so the value given to setMaxCount is never below 1, even for an empty
        // book list or all-zero durations.
        var max = 1
        book.forEach {
            if (it.learn_duration > max) {
                max = it.learn_duration
            }
        }
        mAdapter.setData(book)
        mAdapter.setMaxCount(max)
        // A full refresh is used because setData replaces the whole list.
        mAdapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.fs_rv_book).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.fs_rv_book).addItemDecoration(BookItemDecoration())
        requireView().findViewById<RecyclerView>(R.id.fs_rv_book).adapter = mAdapter

        // The top view's height is set to the second element returned by
        // Util.getScreenWidthAndSizeInPx.
        requireView().findViewById<View>(R.id.fs_top_view).layoutParams.height = Util.getScreenWidthAndSizeInPx()[1]

        // The selected tab gets the selected background and bold text, and the other tab loses its
        // background and goes back to normal weight. updateChart then redraws from the cached
        // series without querying again.
        requireView().findViewById<TextView>(R.id.fs_tv_week).setOnClickListener {
            mMode = 0
            requireView().findViewById<TextView>(R.id.fs_tv_week).setBackgroundResource(R.drawable.bg_stastics_tab_selected)
            requireView().findViewById<TextView>(R.id.fs_tv_week).setTypeface(null, Typeface.BOLD)
            requireView().findViewById<TextView>(R.id.fs_tv_month).background = null
            requireView().findViewById<TextView>(R.id.fs_tv_month).setTypeface(null, Typeface.NORMAL)
            updateChart()
        }
        requireView().findViewById<TextView>(R.id.fs_tv_month).setOnClickListener {
            mMode = 1
            requireView().findViewById<TextView>(R.id.fs_tv_month).setBackgroundResource(R.drawable.bg_stastics_tab_selected)
            requireView().findViewById<TextView>(R.id.fs_tv_month).setTypeface(null, Typeface.BOLD)
            requireView().findViewById<TextView>(R.id.fs_tv_week).background = null
            requireView().findViewById<TextView>(R.id.fs_tv_week).setTypeface(null, Typeface.NORMAL)
            updateChart()
        }

        // Keeps 56dp below the container, plus the navigation bar height when ImmersionBar reports
        // that a navigation bar is present.
        if (ImmersionBar.hasNavigationBar(this)) {
            (requireView().findViewById<FrameLayout>(R.id.fs_fl_container).layoutParams as FrameLayout.LayoutParams)
                .bottomMargin = ImmersionBar.getNavigationBarHeight(requireActivity()) + Util.dip2px(56f)
        } else {
            (requireView().findViewById<FrameLayout>(R.id.fs_fl_container).layoutParams as FrameLayout.LayoutParams)
                .bottomMargin = Util.dip2px(56f)
        }

        // The top background is built in code as a two-colour linear gradient, with the pair
        // chosen by the theme check below.
        val drawable = GradientDrawable()
        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        // Dark colours are used when the theme is set to dark, or when it follows the system and
        // night mode is on. Every other case gets the light gradient.
        if (App.mode == AppCompatDelegate.MODE_NIGHT_YES ||
            App.isNightMode &&
            App.mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        ) {
            drawable.colors = intArrayOf(Color.parseColor("#032F24"), Color.parseColor("#2F2F2F"))
        } else {
            drawable.colors = intArrayOf(Color.parseColor("#f3fffc"), Color.parseColor("#f4f5f7"))
        }
        drawable.gradientRadius = -90f
        requireView().findViewById<ImageView>(R.id.fs_iv_top_bg).background = drawable
    }

    /**
     * Adds 24dp of space below every book row. The super call runs first, so this change only
     * touches the bottom offset.
     */
    private class BookItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.bottom = Util.dip2px(24f)
        }
    }

}
