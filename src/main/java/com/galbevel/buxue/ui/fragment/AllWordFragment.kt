/*
 * Shows one book's words as a single scrolling list and drives its audio playback and position
 * tracking. The presenter's onLoadSuccess flattens word groups into header and word rows in datas,
 * which the adapter also holds. It also builds lessons and positions so SelectWordCourseDialog can
 * jump to a lesson through onJump. Playback callbacks from the adapter update the play button and
 * call onWordPosChange. That method saves adapter.currentPos to a per-book preference, enables or
 * disables the previous and next buttons, and scrolls the list when autoScroll is set. onPageShow
 * loads data if the list is empty and starts timing; onPageHide reports the visible time.
 */
package com.galbevel.buxue.ui.fragment

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.AllWordListAdapter
import com.galbevel.buxue.ui.activity.AllWordActivity.AllWordBean
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.bean.WordGroupBean
import com.galbevel.buxue.view.AllWordView
import com.galbevel.buxue.widget.EmptyView
import com.galbevel.buxue.widget.dialog.ConfigWordPlayDialog
import com.galbevel.buxue.widget.dialog.SelectWordCourseDialog
import com.umeng.analytics.MobclickAgent
import com.galbevel.buxue.presenter.AllWordPresenter
import com.galbevel.buxue.stastics.Stastics as StudyStatistics
import com.galbevel.buxue.util.Preference as PreferenceDelegate
import com.galbevel.buxue.manager.AudioPlayer

class AllWordFragment : BaseFragment<AllWordView, AllWordPresenter>(), AllWordView,
    SelectWordCourseDialog.OnJumpCourseListener {

    /**
     * Rows for the adapter: type 0 is a lesson header and type 1 a word. The adapter gets this
     * same list instance, so onLoadSuccess refills it in place instead of replacing it.
     */
    var datas = ArrayList<AllWordBean>()
    private var recyclerView: RecyclerView? = null
    var adapter: AllWordListAdapter? = null
    private var emptyView: EmptyView? = null
    /**
     * True while the list should follow the playing row. The scroll listener sets it from whether
     * currentPos is visible, and the location button is hidden whenever it is true.
     */
    private var autoScroll = false
    /**
     * Titles of the non-empty lessons, indexed from 0 in list order; passed to
     * SelectWordCourseDialog and used for the toast in onJump.
     */
    var lessons = ArrayList<String>()
    var positions = HashMap<Int, Int>()

    /**
     * Persisted flag for single-play mode. The tint treats 0 as off and anything else as on, but
     * the click handler only flips the values 0 and 1.
     */
    private var word_single by PreferenceDelegate("word_single", 0)

    /**
     * Epoch seconds when the page was shown. 0 means no open visit, so onPageHide reports nothing.
     */
    private var pageShowTime: Int = 0

    // configs
    var bookId: Int = 0
    var book: BookBean? = null

    /**
     * Set when onCreate finds saved state; onViewCreated then requests data at once.
     */
    var fromSave = false
    private var rootLayout: FrameLayout? = null
    private var faw_iv_play_config: ImageView? = null
    private var faw_iv_play: ImageView? = null
    private var faw_iv_play_single: ImageView? = null
    private var faw_iv_pre: ImageView? = null
    private var faw_iv_next: ImageView? = null
    private var faw_iv_location: ImageView? = null
    private var fontSizeMode: Int = 0

    /**
     * Gets its book in onCreate, startTime in onPageShow and end() in onPageHide.
     */
    private var mStastics = StudyStatistics();

    companion object {
        /**
         * Stores the values in the arguments bundle under the keys onCreate reads back.
         */
        fun getInstance(
            bookId: Int,
            book: BookBean,
            fontSizeMode: Int
        ): AllWordFragment {
            val fragment = AllWordFragment()
            val bundle = Bundle()
            bundle.putInt("bookId", bookId)
            bundle.putSerializable("book", book)
            bundle.putInt("fontSizeMode", fontSizeMode)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Arguments are read first and saved state then overrides them. book must be present in the
     * arguments, because the non-null cast fails on a missing value. All of this runs before
     * super.onCreate, and createPresenter dereferences book.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let {
            bookId = it.getInt("bookId", -1)
            book = it.getSerializable("book") as BookBean
            fontSizeMode = it.getInt("fontSizeMode", 0)
        }

        // Saved state uses the keys "bookId", "book" and "fontSize". Each value is applied only
        // when present; bookId and fontSizeMode fall back to what the arguments gave.
        savedInstanceState?.let {
            bookId = savedInstanceState.getInt("bookId", bookId)
            if (savedInstanceState.getSerializable("book") != null) {
                book = savedInstanceState.getSerializable("book") as BookBean
            }
            fontSizeMode = it.getInt("fontSize", fontSizeMode)
            fromSave = true
        }

        mStastics.book = book
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_all_word, null)

        // recyclerView
        recyclerView = view.findViewById(R.id.faw_rv)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireActivity())
        }

        // Runs on every scroll. Example: rows 10..18 visible and currentPos 12 gives autoScroll
        // true and hides the location button; currentPos 30 gives false and shows it.
        recyclerView?.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val currentFirstVisible =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val currentLastVisible =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (adapter != null && adapter!!.currentPos in currentFirstVisible..currentLastVisible) {
                    autoScroll = true
                    // Only skips the hiding; autoScroll was already set above.
                    faw_iv_location?:return
                    faw_iv_location!!.visibility = View.GONE
                } else {
                    autoScroll = false
                    faw_iv_location?.visibility = View.VISIBLE
                }
            }
        })

        // configs
        faw_iv_play_config = view.findViewById(R.id.faw_iv_config)
        rootLayout = view.findViewById(R.id.faw_rv_layout)

        faw_iv_pre = view.findViewById(R.id.faw_ib_pre)
        faw_iv_next = view.findViewById(R.id.faw_ib_next)
        faw_iv_play_single = view.findViewById(R.id.faw_ib_play_single)
        faw_iv_play = view.findViewById(R.id.faw_ib_play_seq)
        faw_iv_location = view.findViewById(R.id.faw_iv_location)

        // Reuses an EmptyView already tagged in the root layout, so at most one is added there.
        var emptyView = rootLayout?.findViewWithTag<View>("EmptyView")

        if (emptyView == null) {
            this.emptyView = EmptyView(requireActivity())
            // State 3 is set whenever a request starts, 2 once rows are shown, and 4 in
            // onLoadError.
            this.emptyView!!.setState(3)
            // Tapping the empty image retries the load.
            this.emptyView?.setEmptyViewClickListener {
                if (it != null && it.id == R.id.empty_iv) {
                    this.emptyView?.setState(3)
                    presenter?.requestCourseWordsData()
                }

            }
            this.emptyView?.tag = "EmptyView"
            rootLayout?.addView(this.emptyView)
        } else {
            this.emptyView = emptyView as EmptyView
        }

        // Opens the play settings only once an adapter exists. Dismissing it refreshes the rows, a
        // mode change goes to the adapter, and the jump action opens the lesson picker, whose
        // choice arrives in onJump.
        faw_iv_play_config?.setOnClickListener {
            if (adapter == null) return@setOnClickListener

            ConfigWordPlayDialog(activity!!,
                DialogInterface.OnDismissListener {
                    adapter?.notifyDataSetChanged()
                },
                object : ConfigWordPlayDialog.OnJumpClickListener {
                    override fun onJumpClick() {
                        SelectWordCourseDialog(
                            activity!!,
                            lessons,
                            this@AllWordFragment
                        ).show()
                    }

                    override fun onShowModeChange(mode: Int) {
                        adapter?.setListMode(mode)
                        adapter?.notifyDataSetChanged()
                    }
                },
                adapter!!.getListMode()
            ).show()
        }

        // 播放模式

        faw_iv_play!!.setOnClickListener {
            // After toggling, isAutoPlay picks the icon: a spinning loader while the player is
            // preparing, pause while playing, and play otherwise.
            adapter?.togglePlay()
            if (adapter != null) {
                if (adapter!!.isAutoPlay) {
                    if (AudioPlayer.getInstance().isPreparing)
                        onAudioPreparing()
                    else
                        onAudioStart()
                } else {
                    if (adapter != null)
                        onAudioPause()
                }
            }
        }

        faw_iv_pre?.setOnClickListener {
            last(true)
        }

        faw_iv_next?.setOnClickListener {
            next(true)
        }

        // Sets the initial tint from the stored single-play flag.
        if (word_single == 0) {
            faw_iv_play_single?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.color_666))
        } else {
            faw_iv_play_single?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
        }

        faw_iv_play_single?.setOnClickListener {
            if (word_single == 0) {
                word_single = 1
                faw_iv_play_single?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
                Toast.makeText(requireActivity(), "开启单次播放模式", Toast.LENGTH_SHORT).show()
            } else if (word_single == 1) {
                word_single = 0
                faw_iv_play_single?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.color_666))
                Toast.makeText(requireActivity(), "关闭单次播放模式", Toast.LENGTH_SHORT).show()
            }
        }

        // Half the visible row count is used as an offset to bring the current row toward the
        // middle. Example: rows 10..18 visible gives centerItem 4. currentPos 20 scrolls to 24;
        // currentPos 5 scrolls to 2; currentPos 1 would give -2 and is clamped to 0. The
        // second-to-last row scrolls to the last row. The last row itself is not scrolled, but
        // following still resumes.
        faw_iv_location?.setOnClickListener {

            var centerItem = (recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() -
                    (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            centerItem = centerItem / 2
            if (adapter!!.currentPos != datas.size - 2) {
                if (adapter!!.currentPos >= 0 && adapter!!.currentPos < datas.size - 1) {
                    if((recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() < adapter!!.currentPos) {
                        recyclerView?.scrollToPosition(adapter!!.currentPos + centerItem)
                    } else {
                        if (adapter!!.currentPos -centerItem + 1 < 0) {
                            recyclerView?.scrollToPosition(0)
                        } else {
                            recyclerView?.scrollToPosition(adapter!!.currentPos - centerItem + 1)
                        }
                    }

                }
            } else  {
                recyclerView?.scrollToPosition(adapter!!.currentPos + 1)
            }

            faw_iv_location?.visibility = View.GONE
            autoScroll = true


        }

        return view
    }


    /**
     * Needs book and its bookType, which onCreate fills from the arguments.
     */
    override fun createPresenter(): AllWordPresenter {
        return AllWordPresenter(this, bookId, book!!.bookType!!)
    }

    /**
     * Builds the adapter over datas and restores the current row from the per-book key
     * "lastStudyAllWordIndex$bookId". onWordPosChange writes that same key.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        adapter = AllWordListAdapter(datas, this, book!!.bookType!!)
        var lastStudyAllWordIndex by PreferenceDelegate("lastStudyAllWordIndex$bookId", 1)
        adapter?.currentPos = lastStudyAllWordIndex
        adapter?.setFontSizeLevel(fontSizeMode)
        recyclerView?.adapter = adapter
        adapter?.setBook(book)
        if (datas.isNotEmpty()) {
            emptyView?.setState(2)
        }

        // A restored fragment reloads now rather than waiting for onPageShow to find datas empty.
        if (fromSave) {
            presenter?.requestCourseWordsData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable("bookId", bookId)
        outState.putSerializable("bookBean", book)
        outState.putInt("fontSize", fontSizeMode)
    }

    /**
     * Also keeps the level so onViewCreated applies it to a recreated adapter.
     */
    fun changeFontSizeMode(fontSizeMode: Int) {
        this.fontSizeMode = fontSizeMode
        adapter?.setFontSizeLevel(fontSizeMode)
    }

    /**
     * course is 0-based from the dialog, and its header row is positions[course + 1]. Example:
     * header at 30 with 200 rows scrolls to 35. A header within 5 of the end scrolls to the last
     * row, and a header at 0 scrolls to 0. A course with no entry does nothing and shows no toast.
     */
    override fun onJump(course: Int) {
        if (positions[course + 1] != null) {
            if (positions[course + 1]!! > 0) {
                if (positions[course + 1]!! + 5 >= adapter!!.itemCount) {
                    recyclerView?.scrollToPosition(adapter!!.itemCount - 1)
                } else {
                    recyclerView?.scrollToPosition(positions[course + 1]!! + 5)
                }
            } else {
                recyclerView?.scrollToPosition(positions[course + 1]!!)
            }

            Toast.makeText(requireActivity(), "已切换到 " + lessons[course], Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the error state; datas and the adapter are left unchanged.
     */
    override fun onLoadError() {
        emptyView?.setState(4)
    }

    /**
     * Builds the rows in tmpData, then swaps them into datas. Null data only shows the list state.
     * Lessons with null or empty lists are skipped and count is not advanced, so keys stay
     * consecutive. Example: A with 2 words, B empty, C with 1 word gives rows A(0), 1, 2, C(3), 4,
     * positions {1:0, 2:3} and lessons [A, C].
     */
    override fun onLoadSuccess(data: MutableList<WordGroupBean>?) {
        data?.let {

            val tmpData = arrayListOf<AllWordBean>()
            var count = 1
            lessons.clear()
            for (item in data) {
                if (item.list != null && item.list!!.size > 0) {
                    val titleBean = AllWordBean()
                    titleBean.type = 0
                    titleBean.lesson_title = item.title
                    tmpData.add(titleBean)

                    // positions is keyed from 1 and maps each non-empty lesson to its header row,
                    // while lessons is indexed from 0 in the same order. That is why onJump looks
                    // up course + 1. lessons is emptied before the loop, so another successful
                    // load lists each lesson once; positions gets the same keys again.
                    positions[count] = tmpData.size - 1
                    if (item.title != null) {
                        lessons.add(item.title!!)
                    } else {
                        // A lesson without a title must have lesson_no; it is labelled "Lesson n".
                        titleBean.lesson_no = item.lesson_no!!
                        lessons.add("Lesson ${item.lesson_no}")
                    }
                    item.list?.let { words ->
                        for (word in words) {
                            val wordBean = AllWordBean()
                            wordBean.type = 1
                            wordBean.word = word
                            tmpData.add(wordBean)
                        }
                    }
                    count++
                }
            }

            datas.clear()
            datas.addAll(tmpData)

            // book's id, thumb and name must all be non-null here.
            adapter?.setStudyBookId(book!!.id!!)
            adapter?.setAudioTag(book!!.thumb!!)
            adapter?.setAudioPrefix(book!!.name!!)
            adapter?.setWords(datas)
            adapter?.notifyDataSetChanged()

            // 数据加载完成后滚动到上次看到的位置
            recyclerView?.scrollToPosition(adapter!!.currentPos - 4)
            // The delay lets the first scroll settle. After it, the list state is shown and
            // onWordPosChange sets the button states and any follow scroll for the restored row.
            recyclerView!!.postDelayed({
                emptyView?.setState(2)
                onWordPosChange()
            }, 1000)

        } ?: emptyView?.setState(2)
    }


    /**
     * 当播放进度更新的时候 自动调整item
     */
    fun onCurrentPosChange() {
        // Kept separate so the adapter can report progress without reaching the private method.
        onWordPosChange()
    }



    /**
     * 当音频开始播放
     */
    fun onAudioStart() {
        // Stops any loading spin, shows the pause icon, redraws rows and then follows the current
        // row.
        faw_iv_play?.clearAnimation()
        faw_iv_play?.setImageResource(R.drawable.ic_pause)
        adapter?.notifyDataSetChanged()
        onWordPosChange()
    }

    /**
     * The linear interpolator keeps the loading icon turning at a constant speed.
     */
    fun onAudioPreparing() {
        faw_iv_play?.clearAnimation()
        faw_iv_play?.setImageResource(R.drawable.ic_word_list_loading)
        val loadingAnimation = AnimationUtils.loadAnimation(
            App.getInstance().applicationContext,
            R.anim.loading_animation
        )

        loadingAnimation.interpolator = LinearInterpolator()
        faw_iv_play?.startAnimation(loadingAnimation)
        onWordPosChange()
    }

    /**
     * 音频暂停
     */
    fun onAudioPause() {
        // Switches to the play icon only when the adapter is no longer auto-playing, so a pause
        // between auto-played words leaves the icon unchanged.
        if (adapter != null
            && !adapter!!.isAutoPlay
        ) {
            faw_iv_play?.clearAnimation()
            faw_iv_play?.setImageResource(R.drawable.ic_play)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 停止自动播放 此时肯定不是自动播放的
     */
    fun onAudioStopped() {
        // Same guard as onAudioPause.
        if (adapter != null
            && !adapter!!.isAutoPlay
        ) {
            faw_iv_play?.clearAnimation()
            faw_iv_play?.setImageResource(R.drawable.ic_play)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Tapping a row's play button makes the list follow playback again.
     */
    fun onItemPlayClick() {
        autoScroll = true
        faw_iv_location?.visibility = View.GONE
    }

    /**
     * play and pause both call togglePlay; they differ only in which UI callback follows.
     */
    fun play() {
        adapter?.togglePlay()
        if (AudioPlayer.getInstance().isPreparing)
            onAudioPreparing()
        else
            onAudioStart()
    }

    fun pause() {
        adapter?.togglePlay()
        onAudioPause()
    }

    /**
     * next and last only forward fromTouch to the adapter; the button states come back through
     * onWordPosChange.
     */
    fun next(fromTouch: Boolean) {
        adapter?.playNext(fromTouch)
    }

    fun last(fromTouch: Boolean) {
        adapter?.seekPrevious(fromTouch)
    }

    fun stopPlaying() {
        adapter?.stopPlayback()
    }

    /**
     * Starts statistics and visit timing, then loads when no rows exist yet; otherwise the list is
     * shown directly.
     */
    override fun onPageShow() {
        super.onPageShow()

        mStastics.startTime = System.currentTimeMillis();
        try {
            MobclickAgent.onEvent(context, "visit_list_word")
        }catch (e: Exception) {
            e.printStackTrace()
        }
        pageShowTime = (System.currentTimeMillis() / 1000).toInt()

        if (datas.isEmpty()) {
            emptyView?.setState(3)
            presenter?.requestCourseWordsData()
        }else {
            emptyView?.setState(2)
        }

    }

    /**
     * Toggles only while auto-play is on, so calling it while stopped does not start playback.
     */
    fun destory() {
        if (adapter != null && adapter!!.isAutoPlay) {
            adapter?.togglePlay()
        }
    }

    /**
     * Example: shown at second 1000 and hidden at 1090 reports 90. A non-positive duration is not
     * sent. Resetting pageShowTime keeps a second hide from reporting again.
     */
    override fun onPageHide() {
        super.onPageHide()

        mStastics.end();

        if (pageShowTime > 0) {
            var time = (System.currentTimeMillis() / 1000).toInt() - pageShowTime
            if (time > 0) {
                try {
                    MobclickAgent.onEventValue(context, "list_word_study_time", null, time)
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            pageShowTime = 0
        }
    }

    /**
     * Saves currentPos before the range check, so every value the adapter holds is stored; adapter
     * must not be null at this point. Previous is dimmed and made unclickable at row 0, and next
     * at the last row. Any exception from the scroll logic is swallowed.
     */
    private fun onWordPosChange() {
        var lastStudyAllWordIndex by PreferenceDelegate("lastStudyAllWordIndex$bookId", 0)
        lastStudyAllWordIndex = adapter!!.currentPos
        if (adapter != null
            && datas.size > adapter!!.currentPos && adapter!!.currentPos >= 0
        ) {
            if (adapter?.currentPos == 0) {
                faw_iv_pre?.alpha = 0.38F
                faw_iv_pre?.isClickable = false
            } else {
                faw_iv_pre?.alpha = 1F
                faw_iv_pre?.isClickable = true
            }

            if (adapter != null && adapter!!.currentPos >= datas.size - 1) {
                faw_iv_next?.alpha = 0.38F
                faw_iv_next?.isClickable = false
            } else {
                faw_iv_next?.alpha = 1F
                faw_iv_next?.isClickable = true
            }

            try {
                if (autoScroll) {
                    // The second-to-last row scrolls to the last row, so the list reaches its end.
                    if (adapter != null && adapter!!.currentPos == datas.size - 2) {
                        recyclerView?.smoothScrollToPosition(adapter!!.currentPos + 1)
                        return
                    }

                    // Same centering as the location button, but animated. Example: rows 10..18
                    // visible and currentPos 20 scrolls to 24.
                    if (adapter!!.currentPos >= 0 && adapter!!.currentPos < datas.size - 1) {
                        var centerItem = (recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() -
                                (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                        centerItem = centerItem / 2
                        if (recyclerView != null && (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                                    <  adapter!!.currentPos
                        ) {
                            recyclerView?.smoothScrollToPosition(adapter!!.currentPos + centerItem)
                        } else {
                            recyclerView?.smoothScrollToPosition(adapter!!.currentPos - centerItem + 1)
                        }
                    }
                } else {
                    // While not following, the list picks up following again once the current row
                    // scrolls into view.
                    if (adapter != null && adapter!!.currentPos <= (recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        && adapter!!.currentPos >= (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    ) {
                        autoScroll = true
                        faw_iv_location?.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
