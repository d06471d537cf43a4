/*
 * Shows a book's courses one at a time in a ViewPager. The sentence page is always present, and
 * word and practice pages are added only when bookType is 0. The course list and position come
 * from the launching intent or, after recreation, from the saved bundle. initView then builds or
 * recovers the fragments and calls resetCurrentCourse, which pushes the course at currentIndex
 * into every page. Course changes go through onChangeCourseListener, called by the fragments and
 * by MyBroadcastReceiver. A course not yet in the list is requested from the presenter, and
 * loadCourseInfoSuccess or loadCourseInfoFailed feeds the result back into resetCurrentCourse.
 */
package com.galbevel.buxue.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.PageAdapter
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.net.bean.CourseInfoBean
import com.galbevel.buxue.ui.activity.ui.CourseActivityUI
import com.galbevel.buxue.ui.fragment.BaseFragment
import com.galbevel.buxue.ui.fragment.CoursePractiseFragment
import com.galbevel.buxue.ui.fragment.SentenceFragment
import com.galbevel.buxue.ui.fragment.WordFragment
import com.galbevel.buxue.view.CourseView
import com.galbevel.buxue.widget.LongClickTranslateDescView
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.setContentView

import com.galbevel.buxue.presenter.CoursePresenter
import com.galbevel.buxue.stastics.Stastics
import com.galbevel.buxue.util.Preference as PreferenceDelegate

class CourseActivity : BaseActivity<CourseView, CoursePresenter>(), CourseView {

    var bookId: Int = 0
    var bookType: Int = 0
    var broadcastReceiver: MyBroadcastReceiver? = null
    /**
     * Index into courses of the course on screen. It may point exactly one past the end of courses
     * while that course is still being fetched, because nextCourse is bounded by courseCount
     * rather than by courses.size.
     */
    var currentIndex: Int = 0
    /**
     * Order is fixed: 0 is SentenceFragment, 1 is WordFragment and 2 is CoursePractiseFragment,
     * and the last two exist only when bookType is 0. Every index cast in this class depends on
     * that order.
     */
    var fragments: java.util.ArrayList<Fragment> = java.util.ArrayList()
    /**
     * Total number of courses in the book, which can exceed courses.size; the list grows on demand
     * as nextCourse walks past its end.
     */
    var courseCount: Int = 0
    /**
     * True only when rebuilt from a saved bundle. It makes initView reuse fragments from the
     * fragment manager, is passed once to SentenceFragment.resetCourse, and is then cleared.
     */
    var fromSave: Boolean = false
    var titleTv: TextView? = null
    var courses: ArrayList<CourseBean> = ArrayList<CourseBean>()
    var unitCount: Int? = 0
    var bookCover = ""
    var bookName = ""

    /**
     * Persisted through the preference delegate, so the chosen size survives restarts; the font
     * button cycles it through 0, 1 and 2.
     */
    var fontSizeMode by PreferenceDelegate("font_size_mode", 0) //0 default, 1 medium, 2 large

    var unit_name = ""

    /**
     * Timed per visible session: startTime is set in onResume and end() is called in onPause.
     */
    val mStastics = Stastics()

    /**
     * Any missing or mistyped required extra throws, either from the courses cast or from the !!
     * on bookCover and bookName, and the activity then finishes instead of showing an empty
     * screen.
     */
    override fun dealIntent() {
        super.dealIntent()
        try {
            val courses = intent.getSerializableExtra("courses") as ArrayList<CourseBean>
            currentIndex = intent.getIntExtra("index", 0)
            courseCount = intent.getIntExtra("courseCount", 0)
            unitCount = intent.getIntExtra("unitCount", 0)
            bookCover = intent.getStringExtra("bookCover")!!
            bookName = intent.getStringExtra("bookName")!!
            bookId = intent.getIntExtra("bookId", 0)
            unit_name = intent.getStringExtra("page") ?: ""
            // Falls back to the list size when no positive count was passed; for example,
            // courseCount 0 with 12 courses in the extra gives 12.
            if (courseCount <= 0) {
                courseCount = courses.size
            }
            bookType = intent.getIntExtra("bookType", 0)
            this.courses.clear()
            this.courses.addAll(courses)
            mStastics.book = BookBean(id = bookId)
            mStastics.book?.bookType = bookType
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }

    }

    /**
     * Restores what onSaveInstanceState wrote. Each value falls back to what dealIntent already
     * set, except unitCount, which falls back to 0.
     */
    override fun dealSavedInstance(savedInstanceState: Bundle?) {
        super.dealSavedInstance(savedInstanceState)
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("courses") != null) {
                val courses = savedInstanceState.getSerializable("courses") as java.util.ArrayList<CourseBean>
                this.courses.clear()
                this.courses.addAll(courses)
            }
            currentIndex = savedInstanceState.getInt("index", currentIndex)
            courseCount = savedInstanceState.getInt("courseCount", courseCount)
            unitCount = savedInstanceState.getInt("unitCount", 0)
            if (savedInstanceState.getString("bookCover") != null) {
                bookCover = savedInstanceState.getString("bookCover", bookCover)
            }
            if (savedInstanceState.getString("bookName") != null) {
                bookName = savedInstanceState.getString("bookName", bookName)
            }
            bookId = savedInstanceState.getInt("bookId", bookId)

            // Read by initView, so it must be set before initView runs for the restore branch to
            // be taken.
            fromSave = savedInstanceState.getBoolean("fromSave", false)

        }
    }

    override fun createPresenter(): CoursePresenter? {
        return CoursePresenter(this)
    }

    /**
     * While the sentence page is showing, SentenceFragment gets first look at every touch; if it
     * returns true, the event goes no further.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ui!!.viewPager!!.currentItem == 0) {
            if ((fragments[0] as SentenceFragment).dispatchTouchEvent(ev)) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The receiver registered here is unregistered in onDestroy.
     */
    override fun initData() {
        super.initData()
        broadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(App.getACTION_PLAY())
        intentFilter.addAction(App.getACTION_PAUSE())
        intentFilter.addAction(App.getACTION_PRV())
        intentFilter.addAction(App.getACTION_NEXT())
        intentFilter.addAction(App.getACTION_EXIT())
        intentFilter.addAction(App.getACTION_STARTED())
        intentFilter.addAction(App.getACTION_STOPPED())
        intentFilter.addAction(App.getACTION_PREPARING())

        registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun initView() {

        onChangeCourseListener = object : OnChangeCourseListener {
            override fun lastCourse(autoPlay: Boolean, fromUser: Boolean) {
                // Stops at index 0; there is no wrap-around.
                if (currentIndex - 1 >= 0) {
                    currentIndex--
                    if (resetCurrentCourse(autoPlay)) {
                        val msg: String = if (bookType == 0) {
                            "已切换到第" + courses[currentIndex].no + "课"
                        } else {
                            "已切换到" + courses[currentIndex].page
                        }
                        Toast.makeText(this@CourseActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun nextCourse(autoPlay: Boolean, fromUser: Boolean) {
                // Example: courseCount 10, three loaded courses and currentIndex 2 gives
                // currentIndex 3. resetCurrentCourse then finds no entry at 3 and requests the
                // course that follows index 2.
                if (currentIndex + 1 < courseCount) {
                    currentIndex++
                    if (resetCurrentCourse(autoPlay)) {
                        val msg: String = if (bookType == 0) {
                            "已切换到第" + courses[currentIndex].no + "课"
                        } else {
                            "已切换到" + courses[currentIndex].page
                        }
                        Toast.makeText(this@CourseActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }

            }
        }

        ui?.shareImage?.setOnClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.share-download.example/download/hs/")
            val chooser = Intent.createChooser(shareIntent, "高中英语全册")
            startActivity(chooser)
        }

        // Fresh instances are made up front and are replaced below when restoring.
        var sentenceFragment: Fragment = SentenceFragment.getInstance()
        var wordFragment: Fragment = WordFragment.getInstance()
        var practiseFragment: Fragment = CoursePractiseFragment.getInstance()

        // After recreation the fragment manager already holds the previous fragments, so those
        // instances are collected. The listener and font mode are attached to them again, because
        // they are plain fields set from this activity.
        if (fromSave) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is SentenceFragment) {
                    sentenceFragment = fragment
                } else if (fragment is WordFragment) {
                    wordFragment = fragment
                } else if (fragment is CoursePractiseFragment) {
                    practiseFragment = fragment
                }
            }
            fragments.add(sentenceFragment)
            if (bookType == 0) {
                fragments.add(wordFragment)
                fragments.add(practiseFragment)
            }
            if (fragments.size >= 1) {
                (fragments[0] as SentenceFragment).onChangeCourseListener = onChangeCourseListener
                (fragments[0] as SentenceFragment).changeFontSizeMode(fontSizeMode)
                if (bookType == 0) {
                    (fragments[1] as WordFragment).onChangeCourseListener = onChangeCourseListener
                    (fragments[1] as WordFragment).changeFontSizeMode(fontSizeMode)
                    (fragments[2] as CoursePractiseFragment).onChangeCourseListener = onChangeCourseListener
                }
            }

        }

        // Reached only on a fresh start, since the restore branch always adds at least the
        // sentence fragment.
        if (fragments.size <= 0) {
            fragments.clear()
            fragments.add(sentenceFragment)
            (sentenceFragment as SentenceFragment).changeFontSizeMode(fontSizeMode)
            if (bookType == 0) {
                fragments.add(wordFragment)
                fragments.add(practiseFragment)
            }
            sentenceFragment.onChangeCourseListener = onChangeCourseListener
            if (bookType == 0) {
                (wordFragment as WordFragment).onChangeCourseListener = onChangeCourseListener
                (practiseFragment as CoursePractiseFragment).onChangeCourseListener = onChangeCourseListener
                // Only the sentence and word pages take a font mode; the practice page has none.
                wordFragment.changeFontSizeMode(fontSizeMode)
            }
        }

        // An adapter already attached to the pager is reused rather than replaced.
        val pageAdapter = if (ui?.viewPager?.adapter == null) {
            PageAdapter(supportFragmentManager, fragments)
        } else {
            ui!!.viewPager!!.adapter as PageAdapter<*>
        }

        val titles = ArrayList<String>()

        // Titles must line up one-to-one with fragments, so books with a bookType other than 0 get
        // a single title.
        titles.add("句子")

        if (bookType == 0) {
            titles.add("单词")
            titles.add("练习")
        } else if (bookType == 2) {
            ui?.correctImage?.visibility = View.GONE
        }

        pageAdapter.setTitles(titles)

        // The limit is above the at most three pages, so every page stays created while swiping.
        ui?.viewPager?.offscreenPageLimit = 8

        ui?.viewPager?.adapter = pageAdapter

        // The tab strip is shown only when there are several pages.
        if (bookType == 0) {
            ui?.tabLayout?.visibility = View.VISIBLE
            ui?.tabLayout?.setupWithViewPager(ui!!.viewPager)
        }

        ui?.viewPager?.adapter?.notifyDataSetChanged()
        ui?.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The page being shown gets onPageShow and the others get onPageHide. Positions 1 and
            // 2 exist only when bookType is 0, so fragments[1] is a WordFragment whenever they are
            // reached.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        (fragments[0] as SentenceFragment).onPageShow()
                        if (bookType == 0) {
                            (fragments[1] as WordFragment).onPageHide()
                        }
                    }
                    1 -> {
                        (fragments[1] as WordFragment).onPageShow()
                        (fragments[0] as SentenceFragment).onPageHide()
                    }
                    else -> {
                        (fragments[1] as WordFragment).onPageHide()
                        (fragments[0] as SentenceFragment).onPageHide()
                    }
                }
                // Any page switch pauses audio.
                AudioPlayer.instance.pause()
            }

        })

        // First fill of the pages. If currentIndex is past the loaded list, this starts a fetch
        // instead.
        resetCurrentCourse(false)

        // The preference key includes bookType, so the hint is controlled separately for each book
        // type.
        val showLongClickTranslateView by PreferenceDelegate("show_long_click_translate_view_$bookType", true)

        if (showLongClickTranslateView) {
            // The hint view is laid over the content root; onBackPressed closes it before anything
            // else.
            longClickTranslateDescView = LongClickTranslateDescView(this, bookType)
            findViewById<FrameLayout>(android.R.id.content).addView(longClickTranslateDescView)
        }


        if (fontSizeMode == 0) {
            ui?.fontImage?.let {
                it.imageResource = R.drawable.ic_small_font_svgrepo_com
            }
        } else if (fontSizeMode == 1) {
            ui?.fontImage?.let {
                it.imageResource = R.drawable.ic_medium_font_svgrepo_com
            }
        } else {
            ui?.fontImage?.let {
                it.imageResource = R.drawable.ic_large_font_svgrepo_com
            }
        }

        if (App.isSearchEnabled()) {
            ui?.searchImage?.visibility = View.VISIBLE
        } else {
            ui?.searchImage?.visibility = View.GONE
        }

        // Taps are ignored for courses whose type is 1; resetCurrentCourse tints the icon with the
        // accent colour for those courses.
        ui?.fontImage?.setOnClickListener {
            val type = courses[currentIndex].type
            if (type != null && type == 1) {
                return@setOnClickListener
            }
            // The mode cycles by wrapping: 2 becomes 3, which resets to 0.
            fontSizeMode++
            if (fontSizeMode == 3) {
                fontSizeMode = 0
            }

            if (bookType == 0) {
                if (fragments[1] is WordFragment) {
                    (fragments[1] as WordFragment).changeFontSizeMode(fontSizeMode)
                }
            }
            if (fragments[0] is SentenceFragment) {
                (fragments[0] as SentenceFragment).changeFontSizeMode(fontSizeMode)
            }

            if (fontSizeMode == 0) {
                ui?.fontImage?.let { img ->
                    img.imageResource = R.drawable.ic_small_font_svgrepo_com
                }
            } else if (fontSizeMode == 1) {
                ui?.fontImage?.let { img ->
                    img.imageResource = R.drawable.ic_medium_font_svgrepo_com
                }
            } else {
                ui?.fontImage?.let { img ->
                    img.imageResource = R.drawable.ic_large_font_svgrepo_com
                }
            }

            // An analytics event records the new mode by name.
            val value = HashMap<String, String>()
            if (fontSizeMode == 0) {
                value["value"] = "default"
            } else if (fontSizeMode == 1) {
                value["value"] = "medium"
            } else if (fontSizeMode == 2) {
                value["value"] = "large"
            }
            MobclickAgent.onEvent(this, "lesson_text_font", value)

        }

    }

    /**
     * Acts only if the slot at currentIndex is still empty. Example: three loaded courses and
     * currentIndex 3 gives a toast, then currentIndex 2, and course 2 is shown again.
     */
    override fun loadCourseInfoFailed() {
        if (courses.size - 1 < currentIndex || courses[currentIndex] == null) {
            Toast.makeText(this, "加载课程失败", Toast.LENGTH_SHORT).show()
            currentIndex--
            resetCurrentCourse(false)
        }
    }


    /**
     * Each success appends next_lesson to the end of the list, unless a request made earlier for
     * the same lesson (next, back, next again while it was pending) has already added it. The
     * view is refreshed only when that new entry is the one at currentIndex, so a late response
     * for another position just extends the list.
     */
    override fun loadCourseInfoSuccess(bean: CourseInfoBean?, autoPlay: Boolean) {
        bean?.let {
            if (bean.next_lesson != null && courses.none { it.id == bean.next_lesson!!.id }) {
                courses.add(bean.next_lesson!!)
                // Example: three loaded courses and currentIndex 3; after the append the size is
                // 4, so 4 - 1 equals 3 and the pages refresh.
                if (courses.size - 1 == currentIndex && courses[currentIndex] != null) {
                    resetCurrentCourse(autoPlay)
                }
            }
        }
    }


    /**
     * ui is assigned here, so it must run before initView, which dereferences ui with !!.
     */
    override fun setContentView() {
        ui = CourseActivityUI()
        ui!!.setContentView(this)
    }


    var onChangeCourseListener: OnChangeCourseListener? = null

    interface OnChangeCourseListener {
        fun lastCourse(autoPlay: Boolean, fromUser: Boolean)
        fun nextCourse(autoPlay: Boolean, fromUser: Boolean)
    }

    var ui: CourseActivityUI? = null

    /**
     * Every action is acted on only when AudioPlayer.playState() returns 0. NEXT and PRV move
     * courses with autoPlay true and fromUser false.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {


            if (App.getACTION_PLAY() == intent?.action) {
                if (AudioPlayer.instance.playState() == 0)
                    AudioPlayer.instance.start()
            } else if (App.getACTION_PAUSE() == intent?.action) {
                // A pause also tells the sentence page, so it can update its audio state.
                if (AudioPlayer.instance.playState() == 0) {
                    AudioPlayer.instance.pause()
                    (fragments[0] as SentenceFragment).onAudioPause()
                }
            } else if (App.getACTION_NEXT() == intent?.action) {
                if (AudioPlayer.instance.playState() == 0)
                    onChangeCourseListener?.nextCourse(true, false)
            } else if (App.getACTION_PRV() == intent?.action) {
                if (AudioPlayer.instance.playState() == 0)
                    onChangeCourseListener?.lastCourse(true, false)
            } else if (App.getACTION_STARTED() == intent?.action) {
                if (AudioPlayer.instance.playState() == 0)
                    (fragments[0] as SentenceFragment).onAudioStart()
            } else if (App.getACTION_STOPPED() == intent?.action) {
                if (AudioPlayer.instance.playState() == 0)
                    (fragments[0] as SentenceFragment).onAudioStopped()
            } else if (App.getACTION_PREPARING() == intent?.action) {
                if (AudioPlayer.instance.playState() == 0)
                    (fragments[0] as SentenceFragment).onAudioPreparing()
            } else if (App.getACTION_EXIT() == intent?.action) {
                if (AudioPlayer.instance.playState() == 0) {
                    // EXIT stops playback and closes the screen.
                    AudioPlayer.instance.stop()
                    finish()
                }
            }
        }

    }

    var longClickTranslateDescView: LongClickTranslateDescView? = null


    /**
     * The first back press only dismisses the overlay hint; the next press leaves the screen with
     * a custom exit animation.
     */
    override fun onBackPressed() {
        if (longClickTranslateDescView != null) {
            longClickTranslateDescView!!.hide()
            longClickTranslateDescView = null
        } else {
            super.onBackPressed()
            finish()
            overridePendingTransition(R.anim.anim_activity_out_down, R.anim.anim_activity_in_minify)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player instance before the receiver from initData is unregistered.
        AudioPlayer.instance.release()
        unregisterReceiver(broadcastReceiver)

    }

    /**
     * The page currently shown in the pager gets onPageHide, and the statistics session is closed.
     */
    override fun onPause() {
        super.onPause()
        (fragments[ui!!.viewPager!!.currentItem] as BaseFragment<*, *>).onPageHide()
        mStastics.end()
    }

    override fun onResume() {
        super.onResume()
        (fragments[ui!!.viewPager!!.currentItem] as BaseFragment<*, *>).onPageShow()
        // The practice page, when present, reloads its data on every resume.
        if (fragments.size >= 3) {
            (fragments[2] as CoursePractiseFragment).updateData()
        }
        mStastics.startTime = System.currentTimeMillis()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("courses", courses)
        outState.putString("bookCover", bookCover)
        outState.putString("bookName", bookName)
        outState.putInt("index", currentIndex)
        outState.putInt("courseCount", courseCount)
        unitCount?.let {
            outState.putInt("unitCount", it)
        }
        // Lets dealSavedInstance tell a restore apart from a fresh start.
        outState.putBoolean("fromSave", true)
    }

    /**
     * There are three outcomes. If the course is loaded, all pages are updated and true is
     * returned. If currentIndex is exactly one past the end, the course after the previous one is
     * fetched and false is returned. In any other case nothing happens and false is returned.
     * Example: five loaded courses and currentIndex 5 fetches using courses[4].id, while
     * currentIndex 7 does nothing.
     */
    fun resetCurrentCourse(autoPlay: Boolean): Boolean {
        if (courses.size - 1 >= currentIndex && courses[currentIndex] != null) {


            val type = courses[currentIndex].type
            // Type 1 courses get an accent-coloured font icon, matching the font button ignoring
            // taps for them.
            if (type != null && type == 1) {
                ui?.fontImage?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.colorAccent))
            } else {
                ui?.fontImage?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.color_font_size))
            }

            if (bookType == 0) {
                // The language label in the title is chosen from App.language().
                val lang = if (App.language() == 1) "美" else "英"
                titleTv?.text = "第" + courses[currentIndex].no + "课 (" + lang + ")"
            } else {
                titleTv?.text = courses[currentIndex].page
            }

            // Gives the course entry the book metadata and its position before it is handed to the
            // pages.
            courses[currentIndex]?.updateBookInfo(bookCover, bookName, currentIndex, courseCount, unitCount)
            (fragments[0] as SentenceFragment).resetCourse(courses[currentIndex], autoPlay, currentIndex, courseCount, fromSave, bookType)
            (fragments[0] as SentenceFragment).onChangeCourseListener = onChangeCourseListener
            if (bookType == 0) {
                (fragments[1] as WordFragment).resetCourse(courses[currentIndex], currentIndex, courseCount, bookType)
                (fragments[1] as WordFragment).onChangeCourseListener = onChangeCourseListener
                (fragments[2] as CoursePractiseFragment).resetCourse(courses[currentIndex], currentIndex, courseCount)
                (fragments[2] as CoursePractiseFragment).onChangeCourseListener = onChangeCourseListener
            }
            // Cleared after the first successful reset, so later course changes pass false to
            // SentenceFragment.
            fromSave = false
            return true
        } else if (courses.size - 1 == currentIndex - 1 && currentIndex > 0 && courses[currentIndex - 1] != null) {
            // the current course is not loaded yet: fetch it from the previous one
            presenter?.getCourseInfo(courses[currentIndex - 1].id!!, autoPlay, bookType)
        }
        return false
    }
}
