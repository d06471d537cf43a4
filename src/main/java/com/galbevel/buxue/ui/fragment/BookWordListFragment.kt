/*
 * Shows the words of one word book in a scrolling list and controls audio playback of those words
 * through the list adapter. The presenter loads the words into the shared list `datas`, and
 * onLoadSuccess hands that list to the adapter. Playback callbacks (onAudioPreparing,
 * onAudioStart, onAudioPause, onAudioStopped) switch the play button icon, and each position
 * change runs onWordPosChange to update the previous/next buttons and scroll. The `autoScroll`
 * flag is shared by the scroll listener, the locate button and onWordPosChange: the list follows
 * the current word only while that word is on screen or the user has asked to return to it.
 */
package com.galbevel.buxue.ui.fragment

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Rect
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
import com.galbevel.buxue.adapter.BookWordListAdapter
import com.galbevel.buxue.bean.BookWord
import com.galbevel.buxue.bean.WordBookBean
import com.galbevel.buxue.view.BookWordListView
import com.galbevel.buxue.widget.EmptyView
import com.galbevel.buxue.widget.dialog.ConfigWordPlayDialog
import com.galbevel.buxue.widget.dialog.SelectAudioTypeDialog
import com.galbevel.buxue.widget.dialog.SelectWordCourseDialog
import com.umeng.analytics.MobclickAgent

import com.galbevel.buxue.presenter.BookWordListPresenter

import com.galbevel.buxue.util.Util
import com.galbevel.buxue.util.Preference

import com.galbevel.buxue.manager.AudioPlayer

class BookWordListFragment() : BaseFragment<BookWordListView, BookWordListPresenter>(), BookWordListView, SelectWordCourseDialog.OnJumpCourseListener {

    /**
     * Single-play flag read and written through the Preference delegate under key "word_single"
     * with default 0. The click handler toggles it between 0 and 1, and its value picks the tint
     * of faw_iv_play_single.
     */
    private var word_single: Int by Preference("word_single", 0)

    private var rootLayout: FrameLayout? = null
    private var emptyView: EmptyView? = null
    private var faw_iv_play_config: ImageView? = null
    private var faw_iv_play: ImageView? = null
    private var faw_iv_play_single: ImageView? = null
    private var faw_iv_location: ImageView? = null
    private var faw_iv_pre: ImageView? = null
    private var faw_iv_next: ImageView? = null

    var book: WordBookBean? = null

    /**
     * This same list object is passed to the adapter's constructor in onViewCreated and assigned
     * again in onLoadSuccess. Words loaded before the adapter exists are therefore still in it
     * when the adapter is built.
     */
    var datas = arrayListOf<BookWord>()

    var adapter: BookWordListAdapter? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Set when the fragment is restored from saved state; onViewCreated then reloads the words.
     */
    var fromSave = false

    /**
     * Seconds since the epoch, taken when the page is shown; 0 means no visit is being timed.
     */
    private var pageShowTime: Int = 0

    /**
     * True while the list should follow the current word. The scroll listener clears it when the
     * current word leaves the visible range, and the locate button, onItemPlayClick and
     * onWordPosChange set it again.
     */
    private var autoScroll = false

    companion object {

        /**
         * The book goes into the arguments under "book", the key onCreate reads before the
         * presenter is created.
         */
        fun getInstance(book: WordBookBean): BookWordListFragment {
            val fragment = BookWordListFragment()
            val bundle = Bundle()
            bundle.putSerializable("book", book)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The non-null assertion relies on onCreate assigning book before it calls super.onCreate.
     */
    override fun createPresenter(): BookWordListPresenter = BookWordListPresenter(this, book!!.id)

    fun destory() {
        // The toggle runs only while auto-playing, so this call can stop playback but never start
        // it.
        if (adapter?.autoPlaying == true) {
            adapter?.togglePlay()
        }
    }

    fun last(isUserAction: Boolean) {
        adapter?.playPrevious(isUserAction)
    }

    fun next(isUserAction: Boolean) {
        adapter?.playNext(isUserAction)
    }

    fun onAudioPause() {
        // The icon is reset only once the adapter is no longer auto-playing; a pause reported
        // while autoPlaying is still true leaves the icon as it is.
        if (adapter?.autoPlaying == false) {
            faw_iv_play?.clearAnimation()
            faw_iv_play?.let { it.setImageResource(R.drawable.ic_play) }
            adapter?.notifyDataSetChanged()
        }
    }

    fun onAudioPreparing() {
        faw_iv_play?.clearAnimation()
        // A spinning reload icon stands for preparing; the linear interpolator keeps the spin at a
        // constant speed.
        faw_iv_play?.let { it.setImageResource(R.drawable.ic_reload) }
        val animation = AnimationUtils.loadAnimation(
            App.getInstance().applicationContext,
            R.anim.anim_spinner
        )
        animation.interpolator = LinearInterpolator()
        faw_iv_play?.startAnimation(animation)
        onWordPosChange()
    }

    fun onAudioStart() {
        faw_iv_play?.clearAnimation()
        faw_iv_play?.let { it.setImageResource(R.drawable.ic_pause) }
        adapter?.notifyDataSetChanged()
        onWordPosChange()
    }

    fun onAudioStopped() {
        if (adapter?.autoPlaying == false) {
            faw_iv_play?.clearAnimation()
            faw_iv_play?.let { it.setImageResource(R.drawable.ic_play) }
            adapter?.notifyDataSetChanged()
        }
    }

    fun onCurrentPosChange() {
        onWordPosChange()
    }

    fun onItemPlayClick() {
        autoScroll = true
        faw_iv_location?.visibility = View.GONE
    }

    fun pause() {
        // onAudioPause changes the icon only if this toggle left autoPlaying false.
        adapter?.togglePlay()
        onAudioPause()
    }

    fun play() {
        adapter?.togglePlay()
        // After the toggle, the player's preparing state decides whether the spinner or the pause
        // icon is shown.
        if (AudioPlayer.getInstance().isPreparing) {
            onAudioPreparing()
        } else {
            onAudioStart()
        }
    }

    fun stopPlaying() {
        adapter?.stopPlay()
    }

    // Updates the previous/next buttons and keeps the current word in view
    private fun onWordPosChange() {
        // Returns when there is no adapter or the current position lies outside 0 until
        // datas.size.
        if (adapter == null || datas.size <= adapter!!.currentPosition || adapter!!.currentPosition < 0) {
            return
        }
        // Previous is dimmed to 0.38 alpha and made unclickable on the first word; next gets the
        // same treatment on the last word.
        if (adapter?.currentPosition == 0) {
            faw_iv_pre?.alpha = 0.38f
            faw_iv_pre?.isClickable = false
        } else {
            faw_iv_pre?.alpha = 1f
            faw_iv_pre?.isClickable = true
        }
        if (adapter?.currentPosition ?: 0 >= datas.size - 1) {
            faw_iv_next?.alpha = 0.38f
            faw_iv_next?.isClickable = false
        } else {
            faw_iv_next?.alpha = 1f
            faw_iv_next?.isClickable = true
        }
        // Any exception from the non-null assertions or casts below is swallowed, so the button
        // states above still apply when scrolling fails.
        try {
            if (autoScroll) {
                // Second-to-last word: scroll to the last item so it comes into view too. For
                // example, with 30 words and current 28, the list scrolls to 29.
                if (adapter?.currentPosition == datas.size - 2) {
                    recyclerView?.smoothScrollToPosition(adapter!!.currentPosition + 1)
                } else if (adapter?.currentPosition ?: 0 >= 0 && (adapter?.currentPosition
                        ?: 0) < datas.size - 1
                ) {
                    val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                    // Half the number of visible rows. With rows 10 to 20 visible, dis is 5.
                    val dis =
                        (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition()) / 2
                    // If the current word is below the first visible row, scroll ahead by dis
                    // (current 15 scrolls to 20). Otherwise scroll back (current 8 scrolls to 8 -
                    // 5 + 1 = 4), so the word lands near the middle.
                    if (recyclerView?.layoutManager?.let { (it as LinearLayoutManager).findFirstVisibleItemPosition() }
                            ?: 0 < adapter!!.currentPosition) {
                        recyclerView?.smoothScrollToPosition(adapter!!.currentPosition + dis)
                    } else {
                        recyclerView?.smoothScrollToPosition(adapter!!.currentPosition - dis + 1)
                    }
                }
            } else {
                // Not following: if the current word is on screen anyway, following resumes and
                // the locate button is hidden.
                if ((adapter?.currentPosition ?: 0) <= (recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    && (adapter?.currentPosition ?: 0) >= (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                ) {
                    autoScroll = true
                    faw_iv_location?.visibility = View.GONE
                }
            }
        } catch (ex: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (arguments != null) {
            // The argument book is read first, and a saved-state book replaces it when present.
            book = requireArguments().getSerializable("book") as WordBookBean
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("book") != null)
                book = savedInstanceState.getSerializable("book") as WordBookBean
            fromSave = true
        }
        // book is set before super.onCreate, which is where createPresenter runs.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_book_word_list, null)
        recyclerView = view.findViewById(R.id.faw_lv_list)
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView?.addItemDecoration(WordItemDecoration())
        // On every scroll, following is on exactly when the adapter's current position lies
        // between the first and last visible rows. The locate button is shown only while following
        // is off.
        recyclerView?.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val lastPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (adapter != null && adapter!!.currentPosition in firstPosition..lastPosition) {
                    autoScroll = true
                    faw_iv_location?.visibility = View.GONE
                } else {
                    autoScroll = false
                    faw_iv_location?.visibility = View.VISIBLE
                }
            }
        })
        faw_iv_play_config = view.findViewById(R.id.faw_iv_play_config)
        rootLayout = view.findViewById(R.id.faw_rl_root)
        faw_iv_pre = view.findViewById(R.id.faw_iv_pre)
        faw_iv_next = view.findViewById(R.id.faw_iv_next)
        faw_iv_play_single = view.findViewById(R.id.faw_iv_play_single)
        faw_iv_play = view.findViewById(R.id.faw_iv_play)
        faw_iv_location = view.findViewById(R.id.faw_iv_location)
        // The EmptyView is looked up by its tag so that only one is added to the root.
        if (rootLayout?.findViewWithTag<EmptyView>("EmptyView") == null) {
            emptyView = EmptyView(requireActivity())
            // The same state is set again on a retry click just before loadWords, as onPageShow
            // does before loading.
            emptyView!!.setState(3)
            emptyView?.setEmptyViewClickListener { viewEmpty ->
                // 必须按照layout文件中定义的id作比较
                if (viewEmpty != null) when (viewEmpty.id) {
                    R.id.empty_iv -> {
                        emptyView?.setState(3)
                        presenter?.loadWords()
                    }
                    else -> {
                    }
                }
            }
            emptyView?.tag = "EmptyView"
            rootLayout?.addView(emptyView)
        } else {
            emptyView =
                rootLayout?.findViewWithTag<View>("EmptyView") as EmptyView?
        }
        faw_iv_play_config?.setOnClickListener {
            if (adapter == null) return@setOnClickListener
            // Dismissing the dialog redraws the list so changed play settings show. The current
            // display mode is passed in, and a mode change is applied to the adapter right away.
            ConfigWordPlayDialog(requireActivity(), DialogInterface.OnDismissListener {
                adapter?.notifyDataSetChanged()
            }, object : ConfigWordPlayDialog.OnJumpClickListener {
                override fun onJumpClick() {
                }

                override fun onShowModeChange(displayMode: Int) {
                    adapter?.displayMode = displayMode
                    adapter?.notifyDataSetChanged()
                }
            }, adapter!!.displayMode).show()
        }
        faw_iv_play?.setOnClickListener {
            // Rapid repeated taps are ignored. Until an audio type has been chosen, the tap opens
            // the selection dialog and does not toggle playback.
            if (Util.isFastClick()) return@setOnClickListener
            if (!App.isAudioTypeChosen()) {
                SelectAudioTypeDialog(requireContext(), object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {

                    }
                }).show()
            } else {
                adapter?.togglePlay()
                // autoPlaying is read after togglePlay, so it already holds the new state. The
                // icon then shows preparing, playing, or paused from it.
                if (adapter?.autoPlaying == true) {
                    if (AudioPlayer.getInstance().isPreparing) {
                        onAudioPreparing()
                    } else {
                        onAudioStart()
                    }
                } else if (adapter != null) {
                    onAudioPause()
                }
            }
        }
        faw_iv_pre?.setOnClickListener { last(true) }
        faw_iv_next?.setOnClickListener { next(true) }
        // The initial tint follows the stored flag: colorTitle for 0, colorAccent otherwise.
        if (word_single == 0) {
            faw_iv_play_single?.setImageTintList(
                ColorStateList.valueOf(
                    resources.getColor(
                        R.color.colorTitle
                    )
                )
            )
        } else {
            faw_iv_play_single?.setImageTintList(
                ColorStateList.valueOf(
                    resources.getColor(
                        R.color.colorAccent
                    )
                )
            )
        }
        // Each tap flips the flag between 0 and 1, stores it, retints the icon and shows a short
        // toast. Other values are left unchanged.
        faw_iv_play_single?.setOnClickListener {
            if (word_single == 0) {
                word_single = 1
                faw_iv_play_single?.setImageTintList(
                    ColorStateList.valueOf(
                        resources.getColor(
                            R.color.colorAccent
                        )
                    )
                )
                Toast.makeText(requireActivity(), "开启单次播放模式", Toast.LENGTH_SHORT).show()

            } else if (word_single == 1) {
                word_single = 0
                faw_iv_play_single?.setImageTintList(
                    ColorStateList.valueOf(
                        resources.getColor(
                            R.color.colorTitle
                        )
                    )
                )
                Toast.makeText(requireActivity(), "关闭单次播放模式", Toast.LENGTH_SHORT).show()

            }
        }
        // Jumps straight back to the current word with the same centring rule as onWordPosChange,
        // but with instant scrolling. A backward target below 0 is clamped to 0, for example
        // current 2 with dis 5 gives -2, so the list scrolls to 0. Following is then turned back
        // on.
        faw_iv_location?.setOnClickListener {
            val dis =
                ((recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() - (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()) / 2
            if (adapter?.currentPosition == datas.size - 2) {
                recyclerView?.scrollToPosition(adapter!!.currentPosition + 1)
            } else if (adapter!!.currentPosition >= 0 && adapter!!.currentPosition < datas.size - 1) {
                if (recyclerView!!.layoutManager?.let { (it as LinearLayoutManager).findFirstVisibleItemPosition() }!! < adapter!!.currentPosition) {
                    recyclerView?.scrollToPosition(adapter!!.currentPosition + dis)
                } else {
                    if (adapter!!.currentPosition - dis + 1 < 0) {
                        recyclerView?.scrollToPosition(0)
                    } else {
                        recyclerView?.scrollToPosition(adapter!!.currentPosition - dis + 1)
                    }
                }
            }
            faw_iv_location?.visibility = View.GONE
            autoScroll = true
        }
        presenter?.loadWords()
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onJump(index: Int) {
    }

    override fun onLoadError() {
        // The error state is set on the EmptyView; a click on its empty_iv child retries the load.
        emptyView?.setState(4)
    }

    override fun onLoadSuccess(words: List<BookWord>?) {
        if (words != null) {
            // The list is refilled in place, so the adapter keeps working on the same object.
            datas.clear()
            datas.addAll(words)
            if (adapter != null)
                // coverUrl and bookTitle are not null-checked, so a book without thumb or name
                // throws here.
                adapter!!.coverUrl = book!!.thumb!!
            if (adapter != null)
                adapter!!.bookTitle = book!!.name!!
            if (adapter != null)
                adapter!!.datas = datas
            adapter?.notifyDataSetChanged()
            // Scrolls to four rows above the current word so that some earlier words stay visible.
            adapter?.let { recyclerView?.scrollToPosition(it.currentPosition - 4) }
            // After one second the empty view switches to state 2 and the prev/next buttons and
            // scroll are updated for the new data.
            recyclerView!!.postDelayed({
                emptyView?.setState(2)
                onWordPosChange()
            }, 1000L)
        } else {
            emptyView?.setState(2)
        }
    }

    override fun onPageHide() {
        super.onPageHide()
        // A time is reported only if a show was recorded. Resetting pageShowTime to 0 stops the
        // same visit from being counted twice. Example: shown at 1000 s, hidden at 1090 s, so 90
        // is sent as the event value.
        if (pageShowTime > 0) {
            val cur: Int = (System.currentTimeMillis() / 1000).toInt()
            val dur = cur - pageShowTime
            if (dur > 0) {
                try {
                    // Errors from the analytics call are printed and swallowed so that hiding the
                    // page goes on.
                    MobclickAgent.onEventValue(
                        context,
                        "list_word_study_time",
                        null,
                        dur
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            pageShowTime = 0
        }
    }

    override fun onPageShow() {
        super.onPageShow()
        try {
            MobclickAgent.onEvent(context, "visit_list_word")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        pageShowTime = (System.currentTimeMillis() / 1000).toInt()
        // An empty list triggers a load on every show; otherwise the loaded words are shown again
        // without reloading.
        if (datas.isEmpty()) {
            emptyView?.setState(3)
            presenter?.loadWords()
        } else {
            emptyView?.setState(2)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onCreate reads back on restore.
        outState.putSerializable("book", book)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created here, after onCreateView has already started loadWords, and gets
        // the shared datas list and this fragment.
        adapter = BookWordListAdapter(requireContext(), datas, this@BookWordListFragment)
        recyclerView?.adapter = adapter
        adapter?.wordBook = book
        if (datas.isNotEmpty())
            emptyView?.setState(2)
        if (fromSave) {
            presenter?.loadWords()
        }
    }

    inner class WordItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val pos = parent.getChildAdapterPosition(view)
            // Only the last item gets a 20 dp bottom offset, which leaves space below the end of
            // the list.
            if (pos == parent.adapter!!.itemCount - 1) {
                outRect.bottom = Util.dip2px(20f)
            }
        }

    }

}
