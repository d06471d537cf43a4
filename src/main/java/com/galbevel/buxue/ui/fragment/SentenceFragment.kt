/*
 * Shows one course either as a scrolling list of sentences or, for courses whose type is 1, as an
 * audio panel with a cover, titles and a draggable progress bar. Sentence rows come from
 * SentencePresenter through onLoadSuccess or from sentences cached on the CourseBean. They get
 * optional title and question rows and a closing footer row, then go to SentenceListAdapter, which
 * moves between sentences and reports back through onPlaySentenceListener. Audio courses play
 * through the AudioPlayer singleton, whose callbacks land in onProgressUpdateListener and drive
 * the bar, the play icons and the end-of-track behaviour. The host calls resetCourse to switch
 * courses and feeds touches to dispatchTouchEvent for dragging; the delegated play, round and
 * content modes are reapplied to each new adapter in onViewCreated.
 */
package com.galbevel.buxue.ui.fragment

import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.manager.AudioPlayer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.SentenceListAdapter
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.SentenceBean
import com.galbevel.buxue.ui.activity.CourseActivity
import com.galbevel.buxue.view.SentenceView
import com.galbevel.buxue.widget.EmptyView
import com.galbevel.buxue.widget.dialog.SelectAudioSpeedDialog
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor
import com.galbevel.buxue.presenter.SentencePresenter
import com.galbevel.buxue.util.Preference as PreferenceDelegate
import com.galbevel.buxue.util.Util as Utils

/**
 * Acts as its own SentenceView, so the presenter answers through onLoadSuccess and onLoadError.
 * Views are looked up in onCreateView, and course state arrives through resetCourse or is restored
 * in onCreate.
 */
class SentenceFragment :
    BaseFragment<SentenceView, SentencePresenter>(),
    SentenceView {

    /**
     * Rows shown by the adapter. After a load it holds optional title and question rows, the
     * sentences, then one footer row, so the last real sentence sits at datas.size - 2. It is
     * saved in onSaveInstanceState.
     */
    var datas = arrayListOf<SentenceBean>()
    /**
     * Copied in resetCourse and saved with the instance state; title and question rows are only
     * built when it is 0.
     */
    private var bookType = 0

    /**
     * Receives AudioPlayer events for audio-type courses. Every play call in this file hands this
     * object over, and its callbacks update the progress bar, the play icons and what happens when
     * the track ends.
     */
    var onProgressUpdateListener: AudioPlayer.PlayerListener =
        object : AudioPlayer.PlayerListener {
            // percent is treated as parts per thousand of total. With total 200000 and percent
            // 250, the label reads formatTime(50000)/formatTime(200000) and currentPos becomes
            // 50000.
            override fun onProgressUpdate(percent: Int, total: Long) {
                totalDuration = total
                fsm_tv_progress?.text =
                    (Utils.formatTime(percent * total / 1000) + "/" + Utils.formatTime(total))
                // The label text is refreshed before this check. While the user drags, the
                // position is left to dispatchTouchEvent, so the player does not pull the label
                // away from the finger.
                if (dragging) {
                    return
                }
                // Track width in pixels is the screen width minus 24dp on each side minus the
                // label's own width, which keeps the label inside the track. Example: a 1080px
                // screen with 72px per 24dp and a 200px label gives 1080 - 144 - 200 = 736.
                val maxWidth = Utils.getScreenWidthAndSizeInPx()[0] - Utils.dip2px(24f) * 2 - fsm_tv_progress!!.width
                // With maxWidth 736 and percent 500, the label and the filled bar move to 368px;
                // integer division truncates any remainder.
                val index = (maxWidth * percent / 1000)
                currentPos = total * percent / 1000
                (fsm_tv_progress?.layoutParams as FrameLayout.LayoutParams).leftMargin = index
                // Reassigning the same params object makes the view lay out again with the changed
                // margin.
                fsm_tv_progress?.layoutParams = fsm_tv_progress?.layoutParams
                // The filled part of the bar is kept as wide as the label's left margin.
                fsm_iv_progress?.layoutParams?.width = index
            }

            override fun onProgressUpdate(percent: Int) {
                currentPos = percent.toLong()
            }

            override fun onSucess() {
            }

            // Start, stop, error and preparing events are routed to the onAudio methods near the
            // end of the class, which swap the play icons.
            override fun onStart() {
                onAudioStart()
            }

            override fun onStop() {
                onAudioPause()
            }

            override fun onError() {
                onAudioPause()
            }

            override fun onPreparing() {
                onAudioPreparing()
            }

            // The end-of-track action depends on roundPlayMode. Mode 1 replays the same course
            // through this listener, mode 2 asks the host for the next course, and mode 0 stops;
            // for audio-type courses, mode 0 also puts the bar, label and currentPos back to zero.
            override fun onCompletion() {
                if (roundPlayMode == 1) {
                    // The fourth argument, which the seek handlers use for a start position, is 0
                    // here, so the replay begins at the start.
                    AudioPlayer.getInstance().play(courseBean!!, this, 1, 0, 0, 0)
                } else if (roundPlayMode == 2) {
                    onChangeCourseListener?.nextCourse(true, false)
                } else if (roundPlayMode == 0) {
                    val type = courseBean!!.type
                    if (type != null && type == 1) {
                        (fsm_tv_progress?.layoutParams as FrameLayout.LayoutParams).leftMargin = 0
                        fsm_tv_progress?.layoutParams = fsm_tv_progress?.layoutParams
                        fsm_iv_progress?.layoutParams?.width = 0
                        fsm_tv_progress?.text = Utils.formatTime(0) + "/" + Utils.formatTime(totalDuration)
                        currentPos = 0L
                    }
                }
            }
        }

    companion object {
        /**
         * Returns a new, empty fragment on every call; the course is supplied later through
         * resetCourse.
         */
        fun getInstance(): SentenceFragment {
            return SentenceFragment()
        }
    }

    private var recyclerView: RecyclerView? = null
    var adapter: SentenceListAdapter? = null
    var playImage: ImageView? = null
    var nextImage: ImageView? = null
    var prevImage: ImageView? = null
    var barImage: ImageView? = null
    var locationImage: ImageView? = null
    var sentenceImage: ImageView? = null
    var roundImage: ImageView? = null
    var speedImage: ImageView? = null
    var showCnImage: ImageView? = null
    /**
     * True while the playing row is on screen. When it is false, sentence changes do not move the
     * list and locationImage is shown so the user can jump back.
     */
    private var autoScroll = false
    var speedLinear: LinearLayout? = null
    var roundPlayLinear: LinearLayout? = null
    var barLinear: LinearLayout? = null
    var showCnLayout: LinearLayout? = null
    /**
     * Set by the host and passed into the adapter. It is also called directly by the last and next
     * course links and by round-play mode 2.
     */
    var onChangeCourseListener: CourseActivity.OnChangeCourseListener? = null

    //语音模式
    private var fs_music: LinearLayout? = null
    private var fsm_iv_cover: ImageView? = null
    private var fsm_tv_title_en: TextView? = null
    private var fsm_tv_title_cn: TextView? = null
    /**
     * Filled part of the progress bar; its width is kept equal to the label's left margin.
     */
    private var fsm_iv_progress: ImageView? = null
    /**
     * Label showing current/total time. Its leftMargin inside the progress frame is the thumb
     * position in pixels, and it is converted back to milliseconds while dragging.
     */
    private var fsm_tv_progress: TextView? = null
    private var fsm_iv_pre: ImageView? = null
    private var fsm_iv_next: ImageView? = null
    private var fsm_iv_play: ImageView? = null
    private var fsm_iv_round: ImageView? = null
    private var fsm_tv_last: TextView? = null
    private var fsm_tv_next: TextView? = null
    private var fsm_tv_progress_float: TextView? = null
    /**
     * Bubble that is visible only during a drag and repeats the time at the thumb.
     */
    private var fsm_ll_progress_float: LinearLayout? = null
    private var fsm_iv_speed: ImageView? = null
    /**
     * Only checked for null in dispatchTouchEvent; dragging stays off until this view has been
     * found.
     */
    private var fsm_fl_progress: FrameLayout? = null
    /**
     * Position of this course among courseCount courses; used to grey the last and next links at
     * either end.
     */
    private var courseIndex = 0
    private var courseCount = 0
    /**
     * Course currently shown. It is compared with AudioPlayer.playingCourse to decide between
     * seeking the running player and starting a new play.
     */
    private var courseBean: CourseBean? = null
    /**
     * Track length in milliseconds, taken from the progress callback or getAudioDuration. While it
     * is zero, the 15 second jumps and dragging do nothing.
     */
    var totalDuration = 0L
    /**
     * Last known playback position in milliseconds; the base for the 15 second jumps.
     */
    private var currentPos = 0L
    private var rootLayout: FrameLayout? = null
    private var emptyView: EmptyView? = null

    /**
     * Kept so onViewCreated can pass it to the adapter that onCreateView rebuilds.
     */
    var fontSizeMode = 0
    /**
     * Handed back to resetCourse from onViewCreated; resetCourse clears it once the content view
     * exists.
     */
    var fromSave = false
    /**
     * Counts automatic reloads after a failed refresh; it is reset to 0 for each new course.
     */
    private var retryTime = 0
    // 0：关闭单句播放 1：单句播放 2：单句循环播放
    var sentencePlayMode by PreferenceDelegate("sentence_play_mode", 0)
    // 0.0 是表示顺序播放,其他 1：表示循环播放,2:列表循环
    var roundPlayMode by PreferenceDelegate("round_play_mode", 0)

    //0.0 是全文显示,其他 1：只显示英文,2:显示中文
    var showContentMode by PreferenceDelegate("show_content_mode", 0)
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; getAudioDuration
     * posts its result through it.
     */
    private var handler = Handler()

    /**
     * The presenter's id and bookType are assigned in resetCourse before it sends a request for a
     * course.
     */
    override fun createPresenter(): SentencePresenter {
        return SentencePresenter(this, -1, -1)
    }

    /**
     * Restores the values written by onSaveInstanceState under the same keys. A missing list or
     * course leaves the field as it was, while missing ints read as 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.apply {
            if (getSerializable("sentences") != null) {
                datas = getSerializable("sentences") as ArrayList<SentenceBean>
            }
            if (getSerializable("course") != null) {
                courseBean = getSerializable("course") as CourseBean
            }
            courseCount = this.getInt("courseCount")
            courseIndex = this.getInt("courseIndex")
            bookType = this.getInt("bookType")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null root, inflate does not apply the layout parameters of the top element of the
        // XML.
        val view = inflater.inflate(R.layout.fragment_sentence, null)
        recyclerView = view.find<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        // Built over the current datas, which may already hold rows restored in onCreate.
        adapter = SentenceListAdapter(datas, null)

        // Called by the adapter when it moves to a sentence. It keeps the playing row near the
        // middle of the screen while autoScroll is on, and dims prev and next at the ends of the
        // list.
        onPlaySentenceListener = object :
            SentenceListAdapter.OnPlaySentenceListener {

            override fun playSentence(index: Int) {
                // Any failure in the layout queries or scrolling is swallowed, so the prev and
                // next dimming below still runs.
                try {
                    val lastVisiblePosition =
                        (recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    val visiblePosition =
                        (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // Count of rows between the first and last visible; half of it is the centring
                    // offset. Example: first 3 and last 11 give 8, so the offset is 4.
                    val visibleSize = lastVisiblePosition - visiblePosition


                    // With offset 4 and 20 rows: index 2 scrolls to 2; index 17 is past 16 and
                    // scrolls to 13; index 9 scrolls to 13 if the last visible row is at most 13,
                    // otherwise back to 5.
                    if (autoScroll) {
                        if (index < visibleSize / 2) {
                            recyclerView?.smoothScrollToPosition(index)
                        } else if (index > datas.size - visibleSize / 2) {
                            recyclerView?.smoothScrollToPosition(index - (visibleSize / 2))
                        } else if (index >= 0 && index < datas.size - 1) {
                            if ((recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() <= (index + visibleSize / 2)) {
                                recyclerView?.smoothScrollToPosition(index + visibleSize / 2)
                            } else {
                                recyclerView?.smoothScrollToPosition(index - (visibleSize / 2))
                            }
                        }
                    } else {
                        // With auto scrolling off, it is turned back on once the playing row is
                        // already visible, and the locate button is hidden.
                        if (adapter != null && (adapter!!.getPlayIndex() <= (recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
                            && (adapter!!.getPlayIndex() >= (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
                        ) {
                            autoScroll = true
                            locationImage?.visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                }
                // Alpha 0.38 marks prev as unavailable on the first row. Next is dimmed on
                // datas.size - 2, the last real row, because the final row is the footer.
                if (index == 0) {
                    prevImage?.alpha = 0.38f
                } else {
                    prevImage?.alpha = 1f
                }
                if (index == datas.size - 2) {
                    nextImage?.alpha = 0.38f
                } else {
                    nextImage?.alpha = 1f
                }
            }
        }
        // Every scroll checks whether the playing row is within the visible range. If it is, auto
        // scrolling resumes and the locate button hides; if not, auto scrolling stops and the
        // button shows.
        recyclerView?.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val lastPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (adapter != null && adapter!!.getPlayIndex() in firstPosition..lastPosition) {
                    autoScroll = true
                    locationImage?.visibility = View.GONE
                } else {
                    autoScroll = false
                    locationImage?.visibility = View.VISIBLE
                }
            }
        })
        // The listener may still be null here; onViewCreated hands it to the adapter again when it
        // shows a restored course.
        adapter?.setOnChangeCourseListener(onChangeCourseListener)
        adapter?.setOnPlaySentenceListener(onPlaySentenceListener)

        recyclerView?.adapter = adapter
        roundPlayLinear = view.find<LinearLayout>(R.id.roundPlayLinear)
        roundImage = view.find<ImageView>(R.id.roundImage)
        speedLinear = view.find<LinearLayout>(R.id.speedLinear)
        speedImage = view.find<ImageView>(R.id.speedImage)
        showCnLayout = view.find<LinearLayout>(R.id.showCnLayout)
        showCnImage = view.find<ImageView>(R.id.showCnImage)
        barLinear = view.find<LinearLayout>(R.id.barLinear)
        locationImage = view.find<ImageView>(R.id.locationImage)
        // Brings the playing row back into view and resumes auto scrolling. Example with a half
        // size of 4 and play index 9: if the first visible row is above 9, it scrolls to 13;
        // otherwise it scrolls to 9 - 4 + 1 = 6, or to 0 when that is negative. On the last real
        // row it scrolls one further, to the footer.
        locationImage?.setOnClickListener {
            val halfVisibleSize =
                ((recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() -
                        (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()) / 2
            if (adapter!!.getPlayIndex() != datas.size - 2) {
                if (adapter!!.getPlayIndex() >= 0 && adapter!!.getPlayIndex() < datas.size - 1) {
                    if ((recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() < adapter!!.getPlayIndex()) {
                        recyclerView?.scrollToPosition(adapter!!.getPlayIndex() + halfVisibleSize)
                    } else if (adapter!!.getPlayIndex() - halfVisibleSize + 1 < 0) {
                        recyclerView?.scrollToPosition(0)
                    } else {
                        recyclerView?.scrollToPosition(adapter!!.getPlayIndex() - halfVisibleSize + 1)
                    }
                }
            } else {
                recyclerView?.scrollToPosition(adapter!!.getPlayIndex() + 1)
            }
            locationImage?.visibility = View.GONE
            autoScroll = true
        }
        sentenceImage = view.find<ImageView>(R.id.sentenceImage)
        // Cycles sentencePlayMode from 0 to 1 to 2 and back to 0, passes it to the adapter and
        // shows a matching icon, tint and toast. Modes 1 and 2 share the green tint, and only mode
        // 2 uses the loop icon.
        sentenceImage?.setOnClickListener {
            sentencePlayMode += 1
            if (sentencePlayMode > 2) {
                sentencePlayMode = 0
            }
            if (sentencePlayMode == 0) {
                sentenceImage?.imageResource = R.drawable.ic_sentence_single
                sentenceImage?.imageTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.text_dark_grey))
                adapter?.setSentencePlayMode(sentencePlayMode)
                Toast.makeText(requireActivity(), "关闭单句播放", Toast.LENGTH_SHORT).show()
            } else if (sentencePlayMode == 1) {
                sentenceImage?.imageResource = R.drawable.ic_sentence_single
                sentenceImage?.imageTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.theme_green))
                adapter?.setSentencePlayMode(sentencePlayMode)
                Toast.makeText(requireActivity(), "开启单句播放", Toast.LENGTH_SHORT).show()
            } else {
                adapter?.setSentencePlayMode(sentencePlayMode)
                sentenceImage?.imageResource = R.drawable.ic_sentence_loop
                sentenceImage?.imageTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.theme_green))
                Toast.makeText(requireActivity(), "开启单句循环播放", Toast.LENGTH_SHORT).show()
            }
        }
        prevImage = view.find<ImageView>(R.id.prevImage)
        playImage = view.find<ImageView>(R.id.playImage)
        nextImage = view.find<ImageView>(R.id.nextImage)
        barImage = view.find<ImageView>(R.id.barImage)
        // Moving between sentences is left entirely to the adapter.
        nextImage?.setOnClickListener {
            adapter?.setOnClickNext()
        }
        prevImage?.setOnClickListener {
            adapter?.setOnClickPrev()
        }
        // Toggles the shared player only when it already holds this course and is prepared;
        // otherwise the adapter starts its current sentence. notifyDataSetChanged redraws the rows
        // so they show the new play state.
        playImage?.setOnClickListener {
            if (AudioPlayer.getInstance().playingCourse != null &&
                AudioPlayer.getInstance().playingCourse == courseBean &&
                AudioPlayer.getInstance().isPrepared
            ) {
                if (AudioPlayer.getInstance().isPlaying) {
                    AudioPlayer.getInstance().pause()
                } else {
                    AudioPlayer.getInstance().start()
                }
                adapter?.notifyDataSetChanged()
            } else {
                adapter?.playCurrent()
            }
        }
        // While the bar is open, rotationX 180 flips the arrow upside down; 360 turns it back when
        // the bar closes.
        barImage?.setOnClickListener {
            if (barLinear?.visibility == View.VISIBLE) {
                barLinear?.visibility = View.GONE
                barImage?.rotationX = 360f
                barImage?.imageTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.text_dark_grey))
            } else {
                barLinear?.visibility = View.VISIBLE
                barImage?.rotationX = 180f
                barImage?.imageTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.theme_green))
            }
            barImage?.scaleType = ImageView.ScaleType.FIT_END
        }
        // The dialog's callback value is ignored. The icon is chosen by reading sentenceSpeed
        // again, normal only at exactly 1.0, and the speed icons in both panels are kept in step.
        speedLinear?.setOnClickListener {
            activity?.let { activity ->
                SelectAudioSpeedDialog(activity) { _ ->
                    if (AudioPlayer.getInstance().sentenceSpeed == 1.0f) {
                        speedImage?.imageResource = R.drawable.ic_speed_normal
                        fsm_iv_speed?.imageResource = R.drawable.ic_speed_normal
                    } else {
                        speedImage?.imageResource = R.drawable.ic_speed_changed
                        fsm_iv_speed?.imageResource = R.drawable.ic_speed_changed
                    }
                }.show()
            }
        }
        // Cycles 0, 1, 2, 0. The audio panel's round button does the same, and changePlayMode
        // updates both round icons.
        roundPlayLinear?.setOnClickListener {
            roundPlayMode += 1
            if (roundPlayMode == 3) {
                roundPlayMode = 0
            }
            changePlayMode()
        }
        // Cycles the content mode 0, 1, 2, 0, applies it through changeShowMode, then reports the
        // new mode to analytics as default, en or cn.
        showCnLayout?.setOnClickListener {
            showContentMode += 1
            if (showContentMode == 3) {
                showContentMode = 0
            }
            changeShowMode()
            val map = HashMap<String, String>()
            if (showContentMode == 0) {
                map["value"] = "default"
            } else if (showContentMode == 1) {
                map["value"] = "en"
            } else if (showContentMode == 2) {
                map["value"] = "cn"
            }
            MobclickAgent.onEvent(context, "lesson_text_show", map)
        }
        rootLayout = view.find<FrameLayout>(R.id.rootLayout)
        // Added on top of the root layout in state 3. Tapping it sets state 3 again and repeats
        // the sentence request for page.
        emptyView = EmptyView(activity)
        emptyView!!.setState(3)
        emptyView?.setEmptyViewClickListener {
            emptyView?.setState(3)
            presenter?.requestCourseSentencesData(page, false)
        }
        rootLayout?.addView(emptyView)

        fs_music = view.findViewById(R.id.fs_music)
        fsm_iv_cover = view.findViewById(R.id.fsm_iv_cover)
        fsm_tv_title_en = view.findViewById(R.id.fsm_tv_title_en)
        fsm_tv_title_cn = view.findViewById(R.id.fsm_tv_title_cn)
        fsm_iv_progress = view.findViewById(R.id.fsm_iv_progress)
        fsm_tv_progress = view.findViewById(R.id.fsm_tv_progress)
        fsm_tv_progress_float = view.findViewById(R.id.fsm_tv_progress_float)
        fsm_ll_progress_float = view.findViewById(R.id.fsm_ll_progress_float)
        fsm_iv_round = view.findViewById(R.id.fsm_iv_round)
        fsm_iv_pre = view.findViewById(R.id.fsm_iv_pre)
        fsm_iv_next = view.findViewById(R.id.fsm_iv_next)
        fsm_iv_play = view.findViewById(R.id.fsm_iv_play)
        fsm_iv_speed = view.findViewById(R.id.fsm_iv_speed)
        fsm_tv_last = view.findViewById(R.id.fsm_tv_last)
        fsm_tv_next = view.findViewById(R.id.fsm_tv_next)
        fsm_fl_progress = view.findViewById(R.id.fsm_fl_progress)
        // The last and next links ask the host to switch course, passing whether the shared player
        // is playing at that moment.
        fsm_tv_last?.setOnClickListener {
            onChangeCourseListener?.lastCourse(AudioPlayer.getInstance().isPlaying, false)
        }
        fsm_tv_next?.setOnClickListener {
            onChangeCourseListener?.nextCourse(AudioPlayer.getInstance().isPlaying, false)
        }
        // 后退15秒
        fsm_iv_pre?.setOnClickListener {
            // Needs a known length and a position past zero. The target is currentPos - 15000,
            // clamped at 0: 9000 gives 0 and 40000 gives 25000.
            if (totalDuration > 0L && currentPos > 0L) {
                var position = 0L
                val prevPosition = currentPos - 15000
                if (prevPosition >= 0L) {
                    position = prevPosition
                }
                // If the player already holds this course, it seeks and resumes. Otherwise the
                // last-study values are written and this course is played from the target
                // position.
                if (AudioPlayer.getInstance().playingCourse != null &&
                    AudioPlayer.getInstance().playingCourse == courseBean
                ) {
                    AudioPlayer.getInstance().seekTo(position.toFloat())
                    AudioPlayer.getInstance().start()
                } else {
                    // Stores the book id, and stores the course id under a key built from the book
                    // type and book id, before playback starts.
                    var lastStudyBookId by PreferenceDelegate("lastStudyBookId", 0)
                    lastStudyBookId = courseBean!!.book_id!!
                    var lastStudyCourseId by PreferenceDelegate(
                        "lastStudyCourseId-" + courseBean?.book_type + "-" + courseBean?.book_id,
                        0
                    )
                    lastStudyCourseId = courseBean!!.id!!
                    AudioPlayer.getInstance().play(
                        courseBean!!,
                        onProgressUpdateListener,
                        1,
                        position.toInt(),
                        0,
                        0
                    )
                }
            }
        }
        // 快进15秒
        fsm_iv_next?.setOnClickListener {
            // The target is currentPos + 15000, capped at totalDuration. With total 200000, 190000
            // gives 200000 and 100000 gives 115000.
            if (totalDuration > 0L && currentPos < totalDuration) {
                var position = totalDuration
                val nextPosition = currentPos + 15000
                if (nextPosition <= totalDuration) {
                    position = nextPosition
                }
                if (AudioPlayer.getInstance().playingCourse != null &&
                    AudioPlayer.getInstance().playingCourse == courseBean
                ) {
                    AudioPlayer.getInstance().seekTo(position.toFloat())
                    AudioPlayer.getInstance().start()
                } else {
                    var lastStudyBookId by PreferenceDelegate("lastStudyBookId", 0)
                    lastStudyBookId = courseBean!!.book_id!!
                    var lastStudyCourseId by PreferenceDelegate(
                        "lastStudyCourseId-" + courseBean?.book_type + "-" + courseBean?.book_id,
                        0
                    )
                    lastStudyCourseId = courseBean!!.id!!
                    AudioPlayer.getInstance().play(
                        courseBean!!,
                        onProgressUpdateListener,
                        1,
                        position.toInt(),
                        0,
                        0
                    )
                }
            }
        }
        fsm_iv_round?.setOnClickListener {
            roundPlayMode += 1
            if (roundPlayMode == 3) {
                roundPlayMode = 0
            }
            changePlayMode()
        }
        fsm_iv_speed?.setOnClickListener {
            activity?.let { activity ->
                SelectAudioSpeedDialog(activity) { _ ->
                    if (AudioPlayer.getInstance().sentenceSpeed == 1.0f) {
                        speedImage?.imageResource = R.drawable.ic_speed_normal
                        fsm_iv_speed?.imageResource = R.drawable.ic_speed_normal
                    } else {
                        speedImage?.imageResource = R.drawable.ic_speed_changed
                        fsm_iv_speed?.imageResource = R.drawable.ic_speed_changed
                    }
                }.show()
            }
        }
        // Sets the initial speed icons from the player's current speed, using the same rule as the
        // dialog callbacks.
        if (AudioPlayer.getInstance().sentenceSpeed == 1.0f) {
            speedImage?.imageResource = R.drawable.ic_speed_normal
            fsm_iv_speed?.imageResource = R.drawable.ic_speed_normal
        } else {
            speedImage?.imageResource = R.drawable.ic_speed_changed
            fsm_iv_speed?.imageResource = R.drawable.ic_speed_changed
        }
        // For the course already in the player, it pauses or resumes, first rewinding to 0 when
        // the position has reached totalDuration, so a finished track starts over. For any other
        // course, it writes the last-study values and plays from 0.
        fsm_iv_play?.setOnClickListener {
            if (AudioPlayer.getInstance().playingCourse != null &&
                AudioPlayer.getInstance().playingCourse == courseBean
            ) {
                if (AudioPlayer.getInstance().isPlaying) {
                    AudioPlayer.getInstance().pause()
                } else {
                    if (AudioPlayer.getInstance().currentPosition!! >= totalDuration) {
                        AudioPlayer.getInstance().seekTo(0f)
                    }
                    AudioPlayer.getInstance().start()
                }
            } else {
                var lastStudyBookId by PreferenceDelegate("lastStudyBookId", 0)
                lastStudyBookId = courseBean!!.book_id!!
                var lastStudyCourseId by PreferenceDelegate(
                    "lastStudyCourseId-" + courseBean?.book_type + "-" + courseBean?.book_id,
                    0
                )
                lastStudyCourseId = courseBean!!.id!!
                AudioPlayer.getInstance().play(courseBean!!, onProgressUpdateListener, 1, 0, 0, 0)
            }
        }
        return view
    }

    /**
     * Handles dragging of the progress label; the caller passes touch events in and gets true
     * while a drag is in progress. It only acts once the progress frame exists and the duration is
     * known. A new gesture must start inside the label's on-screen bounds; once dragging, each
     * event is handled until up, cancel or outside ends the drag.
     */
    fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (fsm_fl_progress != null && totalDuration > 0) {
            val location: IntArray = intArrayOf(0, 0)
            fsm_tv_progress!!.getLocationOnScreen(location)
            if (!dragging) {
                if (!(event!!.x > location[0] && event!!.x < location[0] + fsm_tv_progress!!.width && event!!.y > location[1] && event!!.y < location[1] + fsm_tv_progress!!.height)) return dragging
            }
            if (event != null && event!!.action == MotionEvent.ACTION_DOWN) {
                dragging = true
                downX = event!!.x
                // Keeps the label's starting margin, so moves are applied relative to where the
                // finger went down.
                downMargin = (fsm_tv_progress!!.layoutParams as FrameLayout.LayoutParams).leftMargin
                //显示拖动View
                fsm_ll_progress_float?.visibility = View.VISIBLE
                val maxWidth = Utils.getScreenWidthAndSizeInPx()[0] - Utils.dip2px(24f) * 2 - fsm_tv_progress!!.width
                // Turns pixels back into milliseconds: a margin of 368 on a 736px track with total
                // 200000 gives 100000.
                val index =
                    ((fsm_tv_progress!!.layoutParams as FrameLayout.LayoutParams).leftMargin * totalDuration / maxWidth)
                if (fsm_tv_progress_float != null) {
                    fsm_tv_progress_float?.text = (Utils.formatTime(index) + "/" + Utils.formatTime(totalDuration))
                }
            } else if (event != null && (event!!.action == MotionEvent.ACTION_CANCEL ||
                        event!!.action == MotionEvent.ACTION_UP ||
                        event!!.action == MotionEvent.ACTION_OUTSIDE)
            ) {
                // On release, the final margin becomes a time in milliseconds. That time either
                // seeks the running player or starts this course at that position.
                dragging = false
                //隐藏拖动View
                fsm_ll_progress_float?.visibility = View.GONE
                val maxWidth = Utils.getScreenWidthAndSizeInPx()[0] - Utils.dip2px(24f) * 2 - fsm_tv_progress!!.width
                val index =
                    ((fsm_tv_progress!!.layoutParams as FrameLayout.LayoutParams).leftMargin * totalDuration / maxWidth)
                if (AudioPlayer.getInstance().playingCourse != null &&
                    AudioPlayer.getInstance().playingCourse == courseBean
                ) {
                    AudioPlayer.getInstance().seekTo(index.toFloat())
                    AudioPlayer.getInstance().start()
                } else {
                    var lastStudyBookId by PreferenceDelegate("lastStudyBookId", 0)
                    lastStudyBookId = courseBean!!.book_id!!
                    // This key is built from the fragment's bookType and the course's book id as
                    // an Int.
                    var lastStudyCourseId by PreferenceDelegate(
                        "lastStudyCourseId-" + bookType + "-" + courseBean!!.book_id!!.toInt(),
                        0
                    )
                    lastStudyCourseId = courseBean!!.id!!
                    AudioPlayer.getInstance().play(courseBean!!, onProgressUpdateListener, 1, index.toInt(), 0, 0)
                }
            } else if (event != null && event!!.action == MotionEvent.ACTION_MOVE) {
                val maxWidth = Utils.getScreenWidthAndSizeInPx()[0] - Utils.dip2px(24f) * 2 - fsm_tv_progress!!.width
                val moveWidth = event!!.x - downX
                // The new margin is the starting margin plus the finger's horizontal travel,
                // clamped to 0..maxWidth. Example: start 300 and a move of +500 on a 736px track
                // gives 736.
                var index = downMargin + moveWidth.toInt()
                if (index < 0) {
                    index = 0
                } else if (index > maxWidth) {
                    index = maxWidth
                }
                (fsm_tv_progress?.layoutParams as FrameLayout.LayoutParams).leftMargin = index
                fsm_tv_progress?.layoutParams = fsm_tv_progress?.layoutParams

                fsm_iv_progress?.layoutParams?.width = index
                fsm_iv_progress?.layoutParams = fsm_iv_progress?.layoutParams

                // The bubble sits 10dp left of the label and then 12dp right, so 2dp right in
                // total. It is then clamped so it stays fully on screen.
                var floatMargin =
                    (fsm_tv_progress!!.layoutParams as FrameLayout.LayoutParams).leftMargin - Utils.dip2px(
                        10f
                    ) + Utils.dip2px(12f)
                floatMargin = if (floatMargin < 0) {
                    0
                } else if (floatMargin > Utils.getScreenWidthAndSizeInPx()[0] - fsm_ll_progress_float!!.width) {
                    Utils.getScreenWidthAndSizeInPx()[0] - fsm_ll_progress_float!!.width
                } else {
                    floatMargin
                }
                (fsm_ll_progress_float?.layoutParams as FrameLayout.LayoutParams).leftMargin =
                    floatMargin
                fsm_ll_progress_float?.layoutParams = fsm_ll_progress_float?.layoutParams
                //拖动View随之移动
                val position =
                    ((fsm_tv_progress!!.layoutParams as FrameLayout.LayoutParams).leftMargin * totalDuration / maxWidth)
                // Both the bubble and the label show the dragged time; the player itself is not
                // moved until release.
                fsm_tv_progress_float?.text = (Utils.formatTime(position) + "/" + Utils.formatTime(totalDuration))
                fsm_tv_progress?.text = (Utils.formatTime(position) + "/" + Utils.formatTime(totalDuration))
            }
            // Returned so the caller can treat the event as consumed while a drag is in progress.
            return dragging
        }
        return false
    }

    /**
     * Reads the track length without playing it. A separate MediaPlayer prepares the url on a new
     * thread, and a positive duration becomes totalDuration, with the label showing 0/total.
     * resetCourse calls it for audio courses that are not auto-played.
     */
    fun getAudioDuration(url: String) {
        Thread(Runnable {
            val player = MediaPlayer()
            try {
                player.setDataSource(url)
                player.setOnPreparedListener {
                    if (player.duration > 0) {
                        // Posted to the main thread because the views and totalDuration are touched there.
                        // The player is released once the duration has been read.
                        handler.post(Runnable {
                            totalDuration = player.duration.toLong()
                            fsm_tv_progress?.text = Utils.formatTime((0)) + "/" + Utils.formatTime((totalDuration))
                            player.release()
                        })
                    } else {
                        player.release()
                    }
                }
                // prepare() blocks this worker thread. An exception from setDataSource or prepare
                // releases the player and leaves totalDuration unchanged.
                player.prepare()
            } catch (e: Exception) {
                player.release()
            }
        }).start()
    }

    /**
     * Builds the rows from a fetched sentence list, shows them, and starts playback only for a
     * refresh request.
     */
    override fun onLoadSuccess(t: List<SentenceBean>?, refresh: Boolean) {
        emptyView?.setState(2)
        if (t != null) {
            datas.clear()
            datas.addAll(t)
            // For book type 0, a question row (sentenceType 2) and then a title row (sentenceType
            // 1) are inserted at the front, each only if the course has the matching start value.
            // Both go to index 0, so the final order is title, question, sentences.
            if (bookType == 0 && courseBean?.questionSatrt != null) {
                val questionSentence =
                    SentenceBean(
                        -1,
                        courseBean?.id,
                        courseBean?.en_question,
                        courseBean?.cn_question,
                        courseBean?.am_question_start,
                        courseBean?.en_question_start,
                        -1,
                        courseBean?.am_question_start
                    )
                questionSentence.sentenceType = 2
                questionSentence.am_audio_end_time = courseBean?.am_question_end
                questionSentence.en_audio_end_time = courseBean?.en_question_end
                datas.add(0, questionSentence)
            }
            if (bookType == 0 && courseBean?.titleStart != null) {
                val sentence =
                    SentenceBean(
                        -1,
                        courseBean?.id,
                        "Lesson " + courseBean?.no + " " + courseBean?.en_title,
                        courseBean?.cn_title,
                        courseBean?.am_title_start,
                        courseBean?.en_title_start,
                        -2,
                        courseBean?.am_title_start
                    )
                sentence.sentenceType = 1
                sentence.am_audio_end_time = courseBean?.am_title_end
                sentence.en_audio_end_time = courseBean?.en_title_end
                datas.add(0, sentence)
            }
            // The course keeps a copy of the rows without the footer, so resetCourse can show them
            // again without a new request.
            courseBean?.sentences = arrayListOf()
            courseBean?.sentences?.addAll(datas)
            // The footer row has every constructor field null. Example: 10 sentences plus a title
            // and a question give 12 rows, and 13 with the footer, so the last real row is at
            // index 11.
            val sentence =
                SentenceBean(null, null, null, null, null, null, null, null)
            sentence.isFooter = true
            datas.add(sentence)

            // The play index restarts at 0 on every load.
            adapter?.setPlayIndex(0)
            adapter?.setDatas(datas)
            adapter?.notifyDataSetChanged()
            if (refresh) {
                adapter?.startPlay(0)
            }
            if (adapter != null && adapter!!.getPlayIndex() == datas.size - 2) {
                recyclerView?.smoothScrollToPosition(adapter!!.getPlayIndex() + 2)
            } else if (adapter != null) {
                // A failed scroll to the play index is ignored.
                try {
                    recyclerView?.smoothScrollToPosition(adapter!!.getPlayIndex())
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * A failed refresh is retried while retryTime is below 2, so at most two retries per course.
     * After that, or for a load that is not a refresh, error state 4 is shown only when page is 1.
     */
    override fun onLoadError(refresh: Boolean) {
        if (refresh && retryTime < 2) {
            retryTime += 1
            presenter?.requestCourseSentencesData(page, refresh)
        } else {
            if (page == 1) {
                emptyView?.setState(4)
            }
        }
    }

    /**
     * Stored as well as passed on, so onViewCreated can apply it to a rebuilt adapter.
     */
    fun changeFontSizeMode(value: Int) {
        this.fontSizeMode = value
        adapter?.setFontSizeMode(value)
    }

    /**
     * Passes roundPlayMode to the adapter and swaps both round icons, with one toast per mode. Any
     * value other than 0 or 1 is handled like 2.
     */
    fun changePlayMode() {
        adapter?.setRoundPlayMode(roundPlayMode)
        if (roundPlayMode == 0) {
            fsm_iv_round?.imageResource = R.drawable.ic_round_order
            roundImage?.imageResource = R.drawable.ic_round_order
            Toast.makeText(requireActivity(), "本篇顺序播放", Toast.LENGTH_SHORT).show()

        } else if (roundPlayMode == 1) {
            fsm_iv_round?.imageResource = R.drawable.ic_round_lesson
            roundImage?.imageResource = R.drawable.ic_round_lesson
            Toast.makeText(requireActivity(), "本篇循环播放", Toast.LENGTH_SHORT).show()
        } else {
            fsm_iv_round?.imageResource = R.drawable.ic_round_book
            roundImage?.imageResource = R.drawable.ic_round_book
            Toast.makeText(requireActivity(), "本册循环播放", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Passes showContentMode to the adapter and picks the icon; any value other than 0 or 1 gets
     * the cn icon.
     */
    fun changeShowMode() {
        adapter?.setShowContentMode(showContentMode)
        if (showContentMode == 0) {
            showCnImage?.imageResource = R.drawable.ic_show_all
        } else if (showContentMode == 1) {
            showCnImage?.imageResource = R.drawable.ic_show_en
        } else {
            showCnImage?.imageResource = R.drawable.ic_show_cn
        }
    }

    override fun onPageShow() {
        super.onPageShow()
        MobclickAgent.onEvent(context, "visit_text_study")
        // Records the time in whole seconds for onPageHide.
        showTime = (System.currentTimeMillis() / 1000).toInt()
    }

    /**
     * 0 means no visit is being timed; onPageHide only reports when it is positive.
     */
    private var showTime = 0
    override fun onPageHide() {
        super.onPageHide()
        if (showTime > 0) {
            // Study time in seconds, reported only when at least one second has passed. showTime
            // is then cleared, so a second hide reports nothing.
            val time = (System.currentTimeMillis() / 1000).toInt() - showTime
            if (time > 0) {
                MobclickAgent.onEventValue(
                    activity,
                    "lesson_text_study_time",
                    null,
                    time
                )
            }
            showTime = 0
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //正在拖动 true是 false否
    var dragging = false

    //按下时的x坐标
    var downX = 0f

    //root原始点left距离
    var downMargin = 0

    /**
     * Passed to every sentence request; onLoadError only shows the error state when it is 1.
     */
    var page = 1

    /**
     * These keys must stay in step with the ones read in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("sentences", datas)
        outState.putSerializable("course", courseBean)
        outState.putInt("courseCount",courseCount)
        outState.putInt("courseIndex",courseIndex)
        outState.putInt("bookType",bookType)
    }
    /**
     * Reapplies the delegated modes to the adapter and the icons, then restores the course view.
     * With a course and rows, it shows the sentence list directly. With an audio-type course, it
     * shows the audio panel. With only a course, it hands over to resetCourse, using fromSave.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter?.setFontSizeMode(fontSizeMode)
        adapter?.setRoundPlayMode(roundPlayMode)
        adapter?.setShowContentMode(showContentMode)
        adapter?.setSentencePlayMode(sentencePlayMode)
        if (roundPlayMode == 0) {
            roundImage?.imageResource = R.drawable.ic_round_order
            fsm_iv_round?.imageResource = R.drawable.ic_round_order
        } else if (roundPlayMode == 1) {
            roundImage?.imageResource = R.drawable.ic_round_lesson
            fsm_iv_round?.imageResource = R.drawable.ic_round_lesson
        } else {
            roundImage?.imageResource = R.drawable.ic_round_book
            fsm_iv_round?.imageResource = R.drawable.ic_round_book
        }
        if (showContentMode == 0) {
            showCnImage?.imageResource = R.drawable.ic_show_all
        } else if (showContentMode == 1) {
            showCnImage?.imageResource = R.drawable.ic_show_en
        } else {
            showCnImage?.imageResource = R.drawable.ic_show_cn
        }
        if (sentencePlayMode == 0) {
            sentenceImage?.imageResource = R.drawable.ic_sentence_single
            sentenceImage?.imageTintList =
                ColorStateList.valueOf(resources.getColor(R.color.text_dark_grey))
        } else if (sentencePlayMode == 1) {
            sentenceImage?.imageResource = R.drawable.ic_sentence_single
            sentenceImage?.imageTintList =
                ColorStateList.valueOf(resources.getColor(R.color.theme_green))
        } else {
            sentenceImage?.imageResource = R.drawable.ic_sentence_loop
            sentenceImage?.imageTintList =
                ColorStateList.valueOf(resources.getColor(R.color.theme_green))
        }

        // Rows restored in onCreate are shown without a new request.
        if (courseBean != null && datas.size > 0) {
            fs_music?.visibility = View.GONE
            this.view?.findViewById<FrameLayout>(R.id.fs_content)?.visibility = View.VISIBLE
            emptyView?.setState(2)

            if (datas.size <= 0) {
                datas.clear()
                datas.addAll(courseBean!!.sentences!!)
                val sentence =
                    SentenceBean(null, null, null, null, null, null, null, null)
                sentence.isFooter = true
                datas.add(sentence)
            }
            // The adapter is rebuilt in onCreateView, so course count, index, course and listener
            // are handed to it again here.
            adapter?.setCourseCount(courseCount)
            adapter?.setCourseIndex(courseIndex)
            adapter?.setPlayIndex(0)
            adapter?.setDatas(datas)
            adapter?.setCourseBean(courseBean)
            adapter?.setOnChangeCourseListener(onChangeCourseListener)
            adapter?.notifyDataSetChanged()

            if (adapter != null && adapter!!.getPlayIndex() == datas.size - 2) {
                recyclerView?.smoothScrollToPosition(adapter!!.getPlayIndex() + 2)
            } else if (adapter != null) {
                try {
                    recyclerView?.smoothScrollToPosition(adapter!!.getPlayIndex())
                } catch (e: Exception) {
                }

            }
        } else {
            // Audio course: the same panel setup as in resetCourse, but it neither starts playback
            // nor fetches the duration. The label is filled only if totalDuration is already
            // known.
            if (courseBean != null && courseBean!!.type != null && courseBean!!.type!! == 1) {
                emptyView?.setState(2)

                fs_music?.visibility = View.VISIBLE
                this.view?.findViewById<FrameLayout>(R.id.fs_content)?.visibility = View.GONE

                // Last is greyed at the first course, and next at the last one (courseIndex >=
                // courseCount - 1); for example, index 4 of 5 greys next.
                if (courseIndex <= 0) {
                    fsm_tv_last?.textColor = resources.getColor(R.color.text_light_grey, requireContext().theme)
                } else {
                    fsm_tv_last?.textColor = resources.getColor(R.color.theme_green, requireContext().theme)
                }
                if (courseIndex >= courseCount - 1) {
                    fsm_tv_next?.textColor = resources.getColor(R.color.text_light_grey, requireContext().theme)
                } else {
                    fsm_tv_next?.textColor = resources.getColor(R.color.theme_green, requireContext().theme)
                }
                if (activity != null) {
                    // The cover is loaded with 4dp rounded corners.
                    val roundedCorners = RoundedCorners(requireActivity().dip(4))
                    val option = RequestOptions.bitmapTransform(roundedCorners)
                    Glide.with(requireActivity())
                        .load(courseBean?.book_cover)
                        .apply(option)
                        .into(fsm_iv_cover!!)
                }
                fsm_tv_title_en?.text = courseBean!!.en_title
                fsm_tv_title_cn?.text = courseBean!!.cn_title
                if (totalDuration > 0L) {
                    fsm_tv_progress?.text = Utils.formatTime(0) + "/" + Utils.formatTime(totalDuration)
                }
            } else if (courseBean != null) {
                resetCourse(
                    courseBean!!,
                    false,
                    courseIndex,
                    courseCount,
                    fromSave,
                    bookType
                )
            }
        }
    }

    /**
     * Switches the fragment to a course or shows it again. It returns early when it is the same
     * course and rows exist, a load is running, or the course is audio-type, unless fromSave is
     * true. Otherwise it resets state and shows the course either as an audio panel (type 1) or as
     * sentence rows, taken from the course's cache or from a new request.
     */
    fun resetCourse(
        courseBean: CourseBean?,
        autoPlay: Boolean,
        courseIndex: Int,
        courseCount: Int,
        fromSave: Boolean,
        bookType: Int
    ) {
        if (this.courseBean == courseBean &&
            (datas.isNotEmpty() || (presenter != null && (presenter as SentencePresenter).isLoading) ||
                    (courseBean != null && courseBean!!.type != null && courseBean!!.type!! == 1))
        ) {
            if (!fromSave) return
        }
        totalDuration = 0L
        this.courseBean = courseBean
        this.courseIndex = courseIndex
        this.courseCount = courseCount
        this.retryTime = 0
        this.fromSave = fromSave
        this.bookType = bookType
        // fromSave is kept only while the content view is not there yet, so onViewCreated can pass
        // it back in; once the view exists, it is cleared.
        if (view?.findViewById<FrameLayout>(R.id.fs_content) != null) {
            this.fromSave = false
        }
        // Resets the bar, the label and currentPos to zero. Then it either starts playback when
        // autoPlay is set or only fetches the duration in the background.
        if (courseBean != null && courseBean!!.type != null && courseBean!!.type!! == 1) {
            currentPos = 0L
            emptyView?.setState(2)
            fs_music?.visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.fs_content)?.visibility = View.GONE
            (fsm_tv_progress?.layoutParams as FrameLayout.LayoutParams?)?.leftMargin = 0
            fsm_tv_progress?.layoutParams = fsm_tv_progress?.layoutParams
            fsm_iv_progress?.layoutParams?.width = 0
            fsm_tv_progress?.text = (Utils.formatTime(0) + "/" + Utils.formatTime(totalDuration))
            if (autoPlay) {
                // Writes the same last-study values as the audio panel's play button before
                // starting playback.
                var lastStudyBookId by PreferenceDelegate("lastStudyBookId", 0)
                lastStudyBookId = courseBean!!.book_id!!
                var lastStudyCourseId by PreferenceDelegate(
                    "lastStudyCourseId-" + courseBean!!.book_type + "-" + courseBean!!.book_id,
                    0
                )
                lastStudyCourseId = courseBean!!.id!!
                AudioPlayer.getInstance().play(courseBean, onProgressUpdateListener, 1, 0, 0, 0)
            } else {
                getAudioDuration(courseBean!!.audioUrl!!)
            }

            if (courseIndex <= 0) {
                fsm_tv_last?.textColor = resources.getColor(R.color.text_light_grey, requireContext().theme)
            } else {
                fsm_tv_last?.textColor = resources.getColor(R.color.theme_green, requireContext().theme)
            }
            if (courseIndex >= courseCount - 1) {
                fsm_tv_next?.textColor = resources.getColor(R.color.text_light_grey, requireContext().theme)
            } else {
                fsm_tv_next?.textColor = resources.getColor(R.color.theme_green, requireContext().theme)
            }
            if (activity != null && fsm_iv_cover != null) {
                val roundedCorners = RoundedCorners(requireActivity().dip(4))
                val option = RequestOptions.bitmapTransform(roundedCorners)
                Glide.with(requireActivity())
                    .load(courseBean?.book_cover)
                    .apply(option)
                    .into(fsm_iv_cover!!)
            }
            fsm_tv_title_en?.text = this.courseBean!!.en_title
            fsm_tv_title_cn?.text = this.courseBean!!.cn_title
        } else {
            fs_music?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.fs_content)?.visibility =
                View.VISIBLE
            // The presenter gets the course id and book type before any request below.
            if (presenter != null) {
                presenter?.id = courseBean?.id!!
            }
            presenter?.bookType = bookType
            adapter?.setCourseBean(courseBean)
            adapter?.setCourseIndex(courseIndex)
            adapter?.setCourseCount(courseCount)
            adapter?.setLastStart(courseBean?.lastStart)
            adapter?.setPlayIndex(0)

            // Cached rows already include any title and question rows, so only the footer is
            // added.
            if (courseBean?.sentences != null && !courseBean?.sentences!!.isEmpty()) {
                emptyView?.setState(2)
                datas.clear()
                datas.addAll(courseBean!!.sentences!!)
                val sentence =
                    SentenceBean(null, null, null, null, null, null, null, null)
                sentence.isFooter = true
                datas.add(sentence)
                adapter?.setPlayIndex(0)
                adapter?.setDatas(datas)
                adapter?.notifyDataSetChanged()
                if (autoPlay) {
                    adapter?.startPlay(0)
                }
                if (adapter != null && adapter!!.getPlayIndex() == datas.size - 2) {
                    recyclerView?.smoothScrollToPosition(adapter!!.getPlayIndex() + 2)
                } else if (adapter != null) {
                    try {
                        recyclerView?.smoothScrollToPosition(adapter!!.getPlayIndex())
                    } catch (e: Exception) {
                    }
                }
                return
            }
            // With no cached rows, it requests page from the presenter, pauses the shared player
            // and clears the list until onLoadSuccess fills it. autoPlay becomes the request's
            // refresh flag, which decides both whether playback starts and whether a failure is
            // retried.
            presenter?.requestCourseSentencesData(page, autoPlay)
            AudioPlayer.getInstance().pause()
            datas.clear()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Called from the player listener. It clears the loading spin on both play buttons, shows the
     * pause icon and redraws the rows.
     */
    fun onAudioStart() {
        playImage?.clearAnimation()
        playImage?.imageResource = R.drawable.ic_audio_pause
        adapter?.notifyDataSetChanged()

        fsm_iv_play?.clearAnimation()
        fsm_iv_play?.imageResource = R.drawable.ic_audio_pause
    }

    /**
     * Makes the same icon change as onAudioPause.
     */
    fun onAudioStopped() {
        playImage?.clearAnimation()
        playImage?.imageResource = R.drawable.ic_audio_play
        adapter?.notifyDataSetChanged()

        fsm_iv_play?.clearAnimation()
        fsm_iv_play?.imageResource = R.drawable.ic_audio_play

    }

    fun onAudioPause() {
        playImage?.clearAnimation()
        playImage?.imageResource = R.drawable.ic_audio_play
        adapter?.notifyDataSetChanged()

        fsm_iv_play?.clearAnimation()
        fsm_iv_play?.imageResource = R.drawable.ic_audio_play
    }

    /**
     * Both play buttons show the loading icon and share one rotate animation. The linear
     * interpolator keeps the spin at a constant speed.
     */
    fun onAudioPreparing() {
        playImage?.clearAnimation()
        playImage?.imageResource = R.drawable.ic_audio_loading
        val loadAnimation =
            AnimationUtils.loadAnimation(
                App.getInstance().applicationContext,
                R.anim.anim_rotate_loading
            )
        loadAnimation.interpolator = LinearInterpolator()
        playImage?.startAnimation(loadAnimation)

        fsm_iv_play?.clearAnimation()
        fsm_iv_play?.imageResource = R.drawable.ic_audio_loading
        fsm_iv_play?.startAnimation(loadAnimation)
    }

    /**
     * Assigned in onCreateView and handed to the adapter there.
     */
    var onPlaySentenceListener: SentenceListAdapter.OnPlaySentenceListener? = null
}
