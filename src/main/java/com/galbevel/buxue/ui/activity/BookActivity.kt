/*
 * Shows one book's detail screen: a header with cover, title, counts and a themed gradient, above
 * a two-page ViewPager with a course list fragment at index 0 and an all-words fragment at index
 * 1. The book comes from the launching intent or from a saved-instance bundle. initData either
 * reuses fragments the fragment manager restored (when fromSave is set) or builds new ones, so
 * fragmentContainers must be filled before any page, font or broadcast handler indexes it. A
 * stored font size mode cycles through three values and is pushed to both fragments. App audio
 * broadcasts reach the word fragment only while the shared AudioPlayer reports state 1 or 2.
 */
package com.galbevel.buxue.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.PageAdapter
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.ui.fragment.AllWordFragment
import com.galbevel.buxue.ui.fragment.BaseFragment
import com.galbevel.buxue.ui.fragment.CourseListFragment
import com.galbevel.buxue.view.EmptView
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.dip
import com.umeng.analytics.MobclickAgent
import com.galbevel.buxue.presenter.EmptViewPresenter
import com.galbevel.buxue.stastics.manager.addBook
import com.galbevel.buxue.util.Preference as PreferenceDelegate
import com.bumptech.glide.request.RequestOptions as ImageOptions
import com.bumptech.glide.Glide as ImageLoader
import com.galbevel.buxue.manager.AudioPlayer

class BookActivity : BaseActivity<EmptView, EmptViewPresenter<EmptView>>(), EmptView {

    var ab_tv_title: TextView? = null

    var ab_iv_font: ImageView? = null

    var ab_iv_cover: ImageView? = null

    var ab_tab: TabLayout? = null

    var ab_vp_book: ViewPager? = null

    var ab_iv_title_bg: ImageView? = null

    var ab_tv_desc: TextView? = null

    var ab_tv_count: TextView? = null

    var ab_iv_extra_info: ImageView? = null
    var ab_tv_extra_info: TextView? = null
    /**
     * Pages in ViewPager order. changeFontSizeMode, onPageSelected, onDestroy and the receiver all
     * index by position, so index 0 must hold the CourseListFragment and index 1 the
     * AllWordFragment.
     */
    var fragmentContainers = ArrayList<Fragment>()

    var ab_iv_search: ImageView?=null

    /**
     * Set from the intent in dealIntent and replaced by the saved copy in dealSavedInstance when
     * the bundle holds one. Later reads use !! on it and on its id.
     */
    var book: BookBean? = null
    /**
     * True only when the activity is rebuilt from a bundle written by onSaveInstanceState, which
     * always stores true. It tells initData to pick up the restored fragments instead of creating
     * a second pair.
     */
    var fromSave = false

    /**
     * Backed by the preference key "book_font_size_mode" with default 0, so the chosen size
     * outlasts the activity. The click handler keeps it within 0, 1 and 2.
     */
    var fontSizeMode by PreferenceDelegate("book_font_size_mode", 0)

    override fun createPresenter() = EmptViewPresenter<EmptView>()


    override fun dealIntent() {
        // The launching intent must carry a serializable BookBean under "book". If the extra is
        // missing, this cast throws.
        book = intent.getSerializableExtra("book") as BookBean
        // addBook runs on a new thread with 0 and the book, so the screen does not wait for it to
        // return.
        Thread {
            addBook(0, book!!)
        }.start()
    }

    override fun dealSavedInstance(savedInstanceState: Bundle?) {
        super.dealSavedInstance(savedInstanceState)
        if (savedInstanceState != null) {
            // Checked before the cast, so a bundle without a book keeps the one read from the
            // intent.
            if (savedInstanceState.getSerializable("book") != null) {
                book = savedInstanceState.getSerializable("book") as BookBean
            }
            fromSave = savedInstanceState.getBoolean("fromSave", false)
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_book)
    }

    override fun initView() {
        super.initView()
        ab_tv_title = findViewById(R.id.ab_tv_title)
        ab_iv_font = findViewById(R.id.ab_iv_font)
        ab_tv_desc = findViewById(R.id.ab_tv_desc)
        ab_tv_count = findViewById(R.id.ab_tv_count)
        ab_iv_cover = findViewById(R.id.ab_iv_cover)
        ab_tab = findViewById(R.id.ab_tab)
        ab_vp_book = findViewById(R.id.ab_vp_book)
        ab_vp_book?.offscreenPageLimit=0
        ab_iv_title_bg = findViewById(R.id.ab_iv_title_bg)
        ab_iv_search = findViewById(R.id.ab_iv_search)
        // The search icon shows only when search is enabled. Its click handler is set either way.
        if(App.isSearchEnabled()){
            ab_iv_search?.visibility = View.VISIBLE
        }else{
            ab_iv_search?.visibility = View.GONE
        }
        // Mode 0 maps to the normal icon, 1 to the big one and any other value to the very big
        // one. changeFontSizeMode repeats this mapping, so change both together.
        ab_iv_font?.run {
            setImageResource(
                when (fontSizeMode) {
                    0 -> R.drawable.book_font_normal
                    1 -> R.drawable.book_font_big
                    else -> R.drawable.book_font_very_big
                }
            )
        }
        findViewById<ImageView>(R.id.ab_iv_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.ab_iv_share).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "http://www.downloads.example/download/hs/")
            val chooser = Intent.createChooser(intent, "高中英语全册")
            startActivity(chooser)
        }

        findViewById<ImageView>(R.id.ab_iv_back_correct).setOnClickListener {
            val intent = Intent(this, CorrectActivity::class.java)
            intent.putExtra("bookId", book?.id)
            intent.putExtra("bookType", book?.bookType)
            startActivity(intent)
            overridePendingTransition(R.anim.pop_in, R.anim.just_still)
        }

        findViewById<ImageView>(R.id.ab_iv_search).setOnClickListener {
            val hashMap = HashMap<String, String>()
            hashMap["event"] = "click"
            MobclickAgent.onEvent(this, "queryWord", hashMap)
            // The search screen is addressed by a class-name string, so renaming that class is not
            // caught at compile time. Shared audio is stopped before it opens.
            val intent = Intent().setClassName(this, "com.galbevel.buxue.ui.activity.SearchWordActivity")
            AudioPlayer.getInstance().stop()
            startActivity(intent)
            overridePendingTransition(R.anim.pop_in2, R.anim.just_still)
        }

        ab_iv_font?.setOnClickListener {
            // Cycles 0 → 1 → 2 → 0. Incrementing 2 gives 3, which is reset to 0 before the
            // fragments and the icon are updated. Each assignment writes through to the
            // preference.
            fontSizeMode++
            if (fontSizeMode == 3) {
                fontSizeMode = 0
            }
            changeFontSizeMode()
        }
        // The tabs take their labels from the adapter's page titles, which initData sets.
        ab_tab?.setupWithViewPager(ab_vp_book)
        if (book?.bookType == 1) {
            // Books of type 1 get a fixed prefix before their name. Other types show the name
            // alone.
            ab_tv_title?.text = "高中英语" + book?.name
        } else {
            ab_tv_title?.text = book?.name
        }
        ab_tv_desc?.text = book?.subtitle
        // Example: a type 1 book with 8 units and 40 courses shows the unit count, a separator,
        // then the course count. Any other type shows only the course count.
        ab_tv_count?.text = (if (book?.bookType == 1) "${book?.unitCount}个单元 · " else "") + "${book?.courseCount}篇课文"
        ab_iv_extra_info= findViewById(R.id.ab_iv_info)
        ab_tv_extra_info= findViewById(R.id.ab_tv_info)
        // The corner radius is 4 dp, converted to pixels for the current screen density.
        val options = ImageOptions.bitmapTransform(RoundedCorners(dip(4)))
        // The cover view must exist in the layout, because of the !!. A null thumb is passed to
        // the loader unchanged.
        ImageLoader.with(this).load(book?.thumb).apply(options).into(ab_iv_cover!!)
        val shape = GradientDrawable()
        shape.gradientType = GradientDrawable.LINEAR_GRADIENT
        // dark header colors for night mode, forced or following the system
        if (App.mode == AppCompatDelegate.MODE_NIGHT_YES
            || (App.isNightMode && App.mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        ) {
            shape.colors =
                intArrayOf(Color.parseColor("#232528"), Color.parseColor("#272B34"))
        } else {
            shape.colors =
                intArrayOf(Color.parseColor("#f7fbfe"), Color.parseColor("#e4eaf1"))
        }
        shape.gradientRadius = -90f
        ab_iv_title_bg?.run {
            background = shape
        }

    }

    /**
     * Each fragment gets the current mode only if it sits at its expected index. This matters
     * after a restore, when the list is rebuilt from the fragment manager. The method reads index
     * 1, so the list needs both entries before the icon is refreshed.
     */
    fun changeFontSizeMode() {
        if (fragmentContainers[0] is CourseListFragment) {
            (fragmentContainers[0] as CourseListFragment).changeFontSizeMode(
                fontSizeMode
            )
        }
        if (fragmentContainers[1] is AllWordFragment) {
            (fragmentContainers[1] as AllWordFragment).changeFontSizeMode(
                fontSizeMode
            )
        }
        ab_iv_font?.run {
            setImageResource(
                when (fontSizeMode) {
                    0 -> R.drawable.book_font_normal
                    1 -> R.drawable.book_font_big
                    else -> R.drawable.book_font_very_big
                }
            )
        }
    }

    override fun initData() {
        super.initData()
        val hashMap = HashMap<String, String>()
        // Analytics gets a fixed placeholder name when the book has none.
        if(book?.name!=null){
            hashMap["name"] = book?.name!!
        }else{
            hashMap["name"] = "未知"
        }
        MobclickAgent.onEvent(this, "visit_book", hashMap)
        if (fromSave) {
            val fragments = supportFragmentManager.fragments
            for (fragment in fragments) {
                // The restored course list goes to index 0 and the word fragment is appended. This
                // rebuilds the expected order whatever order the manager returns them in.
                if (fragment is CourseListFragment) {
                    fragmentContainers.add(0, fragment)
                } else if (fragment is AllWordFragment) {
                    fragmentContainers.add(fragment)
                }
            }
        }
        // New fragments are built only when nothing was restored. Each gets the book id, the book
        // and the current font mode.
        if (fragmentContainers.size <= 0) {
            val courseListFragment =
                CourseListFragment.getInstance(book!!.id!!, book!!, fontSizeMode)
            val allWordFragment = AllWordFragment.getInstance(book!!.id!!, book!!, fontSizeMode)
            fragmentContainers.add(courseListFragment)
            fragmentContainers.add(allWordFragment)
        }
        val pageAdapter =
            PageAdapter(supportFragmentManager, fragmentContainers)
        val strings = ArrayList<String>()
        // The title order must match fragmentContainers, course list first and words second.
        strings.add("课文目录")
        strings.add("全书单词")
        pageAdapter.setTitles(strings)
        ab_vp_book?.adapter = pageAdapter
        ab_vp_book?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Only the word page gets visibility calls here. Moving to any other page hides it
                // and stops its playback.
                if (position == 1) {
                    (fragmentContainers[1] as AllWordFragment).onPageShow()
                } else {
                    (fragmentContainers[1] as AllWordFragment).onPageHide()
                    (fragmentContainers[1] as AllWordFragment).stopPlaying()
                }
            }
        })
        ab_iv_extra_info?.visibility = View.GONE
        ab_tv_extra_info?.visibility = View.GONE
        // The receiver is registered here and unregistered in onDestroy through the field at the
        // end of the class.
        myBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(App.getACTION_PLAY())
        intentFilter.addAction(App.getACTION_PAUSE())
        intentFilter.addAction(App.getACTION_PRV())
        intentFilter.addAction(App.getACTION_NEXT())
        intentFilter.addAction(App.getACTION_EXIT())
        intentFilter.addAction(App.getACTION_STARTED())
        intentFilter.addAction(App.getACTION_STOPPED())
        intentFilter.addAction(App.getACTION_PREPARING())
        registerReceiver(myBroadcastReceiver, intentFilter)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("book", book)
        // Always true, so the next creation from this bundle takes the restore path in initData.
        outState.putBoolean("fromSave", true)
    }

    override fun onResume() {
        super.onResume()
        // The size check keeps the lookup inside the list. The current page gets onPageShow on
        // every resume, including the first one after initData.
        if (ab_vp_book != null &&
            fragmentContainers.size > ab_vp_book!!.currentItem
        ) {
            (fragmentContainers[ab_vp_book!!.currentItem] as BaseFragment<*, *>).onPageShow()
        }
    }

    override fun onPause() {
        // Mirrors onResume by hiding the current page. Unlike onResume, it has no size or null
        // check.
        super.onPause()
        (fragmentContainers[ab_vp_book!!.currentItem] as BaseFragment<*, *>).onPageHide()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The exit animation is set after super, so it applies to the transition that super
        // starts.
        overridePendingTransition(R.anim.just_still, R.anim.pop_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        (fragmentContainers[1] as AllWordFragment).destory()
        AudioPlayer.getInstance().release()
        unregisterReceiver(myBroadcastReceiver)
    }

    /**
     * Checks each action in turn, but every branch acts only when playState() returns 2 or 1. Any
     * other state ignores the broadcast. Play, pause, next, previous, started, stopped and
     * preparing are forwarded to the word fragment and return at once. Next and previous pass
     * true.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (App.getACTION_PLAY() == intent?.action) {
                if (AudioPlayer.getInstance().playState() == 2
                    || AudioPlayer.getInstance().playState() == 1
                ) {
                    (fragmentContainers[1] as AllWordFragment).play()
                    return
                }
            }
            if (App.getACTION_PAUSE() == intent?.action) {
                if (AudioPlayer.getInstance().playState() == 2
                    || AudioPlayer.getInstance().playState() == 1
                ) {
                    (fragmentContainers[1] as AllWordFragment).pause()
                    return
                }
            }
            if (App.getACTION_NEXT() == intent?.action) {
                if (AudioPlayer.getInstance().playState() == 2
                    || AudioPlayer.getInstance().playState() == 1
                ) {
                    (fragmentContainers[1] as AllWordFragment).next(true)
                    return
                }
            }
            if (App.getACTION_PRV() == intent?.action) {
                if (AudioPlayer.getInstance().playState() == 2
                    || AudioPlayer.getInstance().playState() == 1
                ) {
                    (fragmentContainers[1] as AllWordFragment).last(true)
                    return
                }
            }
            if (App.getACTION_STARTED() == intent?.action) {
                if (AudioPlayer.getInstance().playState() == 2
                    || AudioPlayer.getInstance().playState() == 1
                ) {
                    (fragmentContainers[1] as AllWordFragment).onAudioStart()
                    return
                }
            }
            if (App.getACTION_STOPPED() == intent?.action) {
                if (AudioPlayer.getInstance().playState() == 2
                    || AudioPlayer.getInstance().playState() == 1
                ) {
                    (fragmentContainers[1] as AllWordFragment).onAudioStopped()
                    return
                }
            }
            if (App.getACTION_PREPARING() == intent?.action) {
                if (AudioPlayer.getInstance().playState() == 2
                    || AudioPlayer.getInstance().playState() == 1
                ) {
                    (fragmentContainers[1] as AllWordFragment).onAudioPreparing()
                    return
                }
            }
            // Close only acts while the player is in state 1 or 2. It stops playback and then
            // finishes this activity.
            if (App.getACTION_EXIT() == intent?.action) {
                if (AudioPlayer.getInstance().playState() == 2
                    || AudioPlayer.getInstance().playState() == 1
                ) {
                    AudioPlayer.getInstance().stop()
                    finish()
                }
            }
        }
    }

    /**
     * Assigned in initData. Until then it is null, and onDestroy passes it to unregisterReceiver.
     */
    var myBroadcastReceiver: MyBroadcastReceiver? = null
}
