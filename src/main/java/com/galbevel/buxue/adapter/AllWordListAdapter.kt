/*
 * Shows a list that mixes lesson header rows (type 0) and word rows (type 1), and plays each
 * word's audio through the shared AudioPlayer, for one word or on through the list. Taps and the
 * next, previous and toggle calls all go through startPlayback. The adapter is the player's
 * listener, so onCompletion decides whether to repeat the row, move on with playNext or stop,
 * after a delay posted on a Handler. currentPos, autoPlay, playingSingle, playCount and
 * playRunnable hold the playback state, and nearly every change is followed by
 * notifyDataSetChanged so that bindWord redraws the highlight and the audio icons. The book, study
 * book id, audio prefix and tag should be set before auto play starts, because startPlayback reads
 * them.
 */
package com.galbevel.buxue.adapter

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.ui.activity.AllWordActivity.AllWordBean
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.bean.LastStudyBean
import com.galbevel.buxue.bean.WordBean
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.manager.StudyRecorder
import com.galbevel.buxue.ui.fragment.AllWordFragment
import com.galbevel.buxue.util.Util
import com.galbevel.buxue.util.Preference as PreferenceDelegate
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * datas holds the rows, and each row's type selects the holder. fragment may be null, and then its
 * callbacks are skipped. bookType selects the word's audio URL and phonetic. It also sets the
 * header text (0 gives "Lesson n", anything else the lesson title) and the count saved with the
 * study record (1 gives unitCount, anything else courseCount).
 */
class AllWordListAdapter(
    private var datas: ArrayList<AllWordBean>,
    private val fragment: AllWordFragment?,
    private val bookType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DialogInterface.OnDismissListener, AudioPlayer.PlayerListener {

    /**
     * Index of the highlighted or playing row. startPlayback refuses positions below 1, so row 0
     * never plays, and the default points at the first row that can.
     */
    var currentPos = 1
    private var selectedPos = -1
    /**
     * audioPrefix and audioTag are only passed on to AudioPlayer.playAuto.
     */
    private var audioPrefix: String = ""
    private var audioTag: String = ""
    /**
     * Created on the thread that builds the adapter and bound to that thread's looper. Every
     * delayed repeat or advance is posted here and removed from here.
     */
    private val handler = Handler()
    /**
     * Extra plays per word: a word plays roundTime + 1 times, so 2 means three plays. The value
     * 100 disables the limit, because every stop check also requires roundTime != 100.
     */
    private var roundTime: Int by PreferenceDelegate("word_round", 0)
    /**
     * Sets the pause between plays in onCompletion: 1, 2 and 3 give 2000, 4000 and 8000 ms, and
     * any other value gives 500 ms.
     */
    private var pauseLevel: Int by PreferenceDelegate("word_time", 1)
    /**
     * When this is 1, onCompletion stops all playback once the current word has played its rounds,
     * instead of moving on to the next word.
     */
    private var word_single: Int by PreferenceDelegate("word_single", 0)
    // widest room for a word plus its inline phonetic before the phonetic moves to its own line
    private var itemMaxWidth = Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(80f)
    /**
     * Written to the lastStudyBookId preference on every startPlayback call and passed to
     * playAuto.
     */
    private var studyBookId = 0
    /**
     * True while playback moves through the list by itself. The click handler and onCompletion
     * pick their behaviour by this flag.
     */
    private var autoPlay = false
    private var listMode = 0
    /**
     * 0, 1, or anything else for the largest sizes in bindWord.
     */
    private var fontSizeLevel = 0
    /**
     * Completed plays of the current row, checked against roundTime + 1. It is reset whenever the
     * row changes or a new play mode starts.
     */
    private var playCount = 0
    /**
     * True while one tapped word repeats on its own, without moving on.
     */
    private var playingSingle = false
    private var book: BookBean? = null
    /**
     * The delayed step that onCompletion scheduled. It is removed before any new start or stop, so
     * a stale step cannot restart audio.
     */
    private var playRunnable: Runnable? = null

    /**
     * createWordHolder passes all six views, but the properties are nullable, so binding goes
     * through safe calls.
     */
    inner class WordViewHolder(
        view: View,
        val titleTv: TextView?,
        val cnTv: TextView?,
        val audioIcon: ImageView?,
        val phoneticTv: TextView?,
        val phoneticAltTv: TextView?,
        val phoneticLayout: LinearLayout?
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Set on every bind, because the holder is recycled. The click listener reads it to know
         * which row was tapped.
         */
        private var bindPosition: Int = 0

        init {
            view.layoutParams =
                RecyclerView.LayoutParams(matchParent, wrapContent)
            // A row without audio ignores the tap. Otherwise any pending step is dropped, and any
            // current play is stopped and its count cleared. Tapping the row that is already
            // current then works as a stop, and auto play ends. Tapping a different row keeps the
            // current mode: during auto play, the list jumps to that row and keeps going.
            view.setOnClickListener {
                val wordBean = datas[bindPosition].word
                if (TextUtils.isEmpty(wordBean?.getAudioUrl(bookType))) {
                    return@setOnClickListener
                }
                if (playRunnable != null) {
                    handler.removeCallbacks(playRunnable!!)
                }
                if (playingSingle || autoPlay) {
                    playingSingle = false
                    playCount = 0
                    AudioPlayer.getInstance().stop()

                    if (currentPos == bindPosition) {
                        autoPlay = false
                        return@setOnClickListener
                    }
                }

                // Outside auto play, the tap starts a fresh single play, counted from zero.
                if (!autoPlay) {
                    playCount = 0
                    playingSingle = true
                }
                startPlayback(bindPosition, autoPlay)
                // Reads the state after startPlayback has run. The fragment is told about the
                // click only in auto mode, and only when the player is not already busy with this
                // row. Both paths record the same analytics event.
                if (!TextUtils.isEmpty(datas[bindPosition].word?.getAudioUrl(bookType))) {
                    if (currentPos == bindPosition && (AudioPlayer.getInstance().isPlaying || AudioPlayer.getInstance()
                            .isPreparing)
                    ) {
                        MobclickAgent.onEvent(view.context, "click_word_single")
                        return@setOnClickListener
                    } else if (bindPosition >= 1 && bindPosition < datas.size) {
                        if (datas[bindPosition].word?.getAudioUrl(bookType) != null) {
                            if (autoPlay) {
                                fragment?.onItemPlayClick()
                            }
                        }
                    }
                }
                MobclickAgent.onEvent(view.context, "click_word_single")
            }
        }

        fun setPosition(position: Int) {
            bindPosition = position
        }
    }

    /**
     * Holds the single text view of a lesson header row.
     */
    class TitleViewHolder(view: View, val titleTv: TextView) : RecyclerView.ViewHolder(view)

    /**
     * Starts playing the row at position, in auto mode or single mode, or pauses it when that row
     * is already playing. In auto mode, a row without audio is passed over through playNext, which
     * calls back here with the next row. A run of such rows therefore recurses once per row.
     */
    private fun startPlayback(position: Int, auto: Boolean) {
        /**
         * The local delegated property writes the preference on assignment, so the study book is
         * recorded on every call, even when nothing ends up playing.
         */
        var lastStudyBookId: Int by PreferenceDelegate("lastStudyBookId", 0)
        lastStudyBookId = studyBookId
        /**
         * Inside run, this is the runnable itself, so only the pending step is removed.
         */
        playRunnable?.run { handler.removeCallbacks(this) }
        if (auto) {
            playingSingle = false
        }
        val wordBean = datas.getOrNull(position)?.word
        /**
         * A word with no audio is skipped during auto play by moving on to the next row; a single
         * play simply does nothing. A position past the last row (an empty list, or the step over
         * a lesson header on the last row) counts as such a row, so auto play ends there.
         */
        if (TextUtils.isEmpty(wordBean?.getAudioUrl(bookType))) {
            if (auto) {
                currentPos = position
                playNext(true)
            }
            return
        }
        // tapping the word that is already playing pauses it
        if ((currentPos == position) &&
            (AudioPlayer.getInstance().isPlaying || AudioPlayer.getInstance().isPreparing)
        ) {
            AudioPlayer.getInstance().pause()
            autoPlay = false
            playingSingle = false
            notifyDataSetChanged()
            return
        }

        /**
         * Row 0 and positions past the end never play. The audio check repeats here because the
         * pause branch above returns before it.
         */
        if ((position < 1) || (position >= datas.size)) {
            return
        }
        if (datas[position].word?.getAudioUrl(bookType) == null) {
            return
        }
        currentPos = position
        /**
         * Both branches save the same last-study record from the current book. Only single mode
         * tells the fragment that the current position changed.
         */
        if (auto) {
            autoPlay = true
            AudioPlayer.getInstance().playAuto(
                datas[position].word?.getAudioUrl(bookType)!!, this, 0, audioPrefix,
                position == 1, position >= datas.size, studyBookId, audioTag
            )
            val recorder = StudyRecorder.instance()
            if (recorder != null) {
                recorder.save(
                    LastStudyBean(
                        book?.name,
                        book?.subtitle,
                        book?.id,
                        book?.thumb,
                        if (bookType == 1) book?.unitCount else book?.courseCount,
                        bookType
                    )
                )
            }
        } else {
            autoPlay = false
            playingSingle = true
            AudioPlayer.getInstance().play(
                datas[position].word?.getAudioUrl(bookType)!!, this,
                1, 0, 1
            )
            fragment?.onCurrentPosChange()
            val recorder = StudyRecorder.instance()
            if (recorder != null) {
                recorder.save(
                    LastStudyBean(
                        book?.name,
                        book?.subtitle,
                        book?.id,
                        book?.thumb,
                        if (bookType == 1) book?.unitCount else book?.courseCount,
                        bookType
                    )
                )
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Book type 0 shows the lesson number. Any other type shows the row's lesson title.
     */
    fun bindTitle(holder: TitleViewHolder, i: Int) {
        holder.titleTv.text = if (bookType == 0) {
            "Lesson ${datas.get(i).lesson_no}"
        } else {
            datas[i].lesson_title
        }
    }

    /**
     * Rebuilds every visible property of a recycled word row. It works in four steps: text sizes,
     * text and phonetic placement, styling for listMode, and the audio icon. Font sizes come first
     * because the width check below measures with the text sizes just set.
     */
    fun bindWord(holder: WordViewHolder, i: Int) {
        when (fontSizeLevel) {
            0 -> {
                holder.titleTv?.textSize = 14f
                holder.phoneticTv?.textSize = 12f
                holder.phoneticAltTv?.textSize = 12f
            }
            1 -> {
                holder.titleTv?.textSize = 17f
                holder.phoneticTv?.textSize = 14f
                holder.phoneticAltTv?.textSize = 14f
            }
            else -> {
                holder.titleTv?.textSize = 20f
                holder.phoneticTv?.textSize = 16f
                holder.phoneticAltTv?.textSize = 16f
            }
        }

        val wordBean = datas[i].word
        holder.titleTv?.text = wordBean?.en_content
        var hasTwoLine = false
        // A row with no phonetic clears both phonetic texts, so text from the holder's last row
        // does not show.
        if (wordBean != null && wordBean.getPhonetic(bookType)?.isNotEmpty() == true) {
            holder.phoneticTv?.text = "[" + wordBean.getPhonetic(bookType) + "]"
            holder.phoneticAltTv?.text = "[" + wordBean.getPhonetic(bookType) + "]"
            // The 6 dp matches phoneticTv's left margin. If the word, the gap and the bracketed
            // phonetic are wider than itemMaxWidth, the phonetic moves to the line below. For
            // example, on a 360 dp screen the limit is 280 dp, so a 200 dp word with an 80 dp
            // phonetic (286 dp in all) takes two lines.
            if ((holder.titleTv!!.paint!!.measureText(wordBean.en_content) + Util.dip2px(6f) + holder.phoneticTv!!.paint!!.measureText(
                    "[" + wordBean.getPhonetic(bookType) + "]"
                )) > itemMaxWidth
            ) {
                holder.phoneticTv?.visibility = View.GONE
                holder.phoneticAltTv?.visibility = View.VISIBLE
                hasTwoLine = true
            } else {
                holder.phoneticTv?.visibility = View.VISIBLE
                holder.phoneticAltTv?.visibility = View.GONE
            }
        } else {
            holder.phoneticTv?.text = ""
            holder.phoneticAltTv?.text = ""
            holder.phoneticTv?.visibility = View.VISIBLE
            holder.phoneticAltTv?.visibility = View.GONE
        }
        holder.cnTv?.text = wordBean?.cn_content

        holder.setPosition(i)
        holder.titleTv?.backgroundColor = 0
        holder.phoneticTv?.setTextColor(
            holder.itemView.context.resources.getColor(
                R.color.subTitleColor
            )
        )
        holder.phoneticAltTv?.setTextColor(
            holder.itemView.context.resources.getColor(
                R.color.subTitleColor
            )
        )
        // Mode 0 shows the word, phonetic and meaning. Mode 1 hides the meaning. Mode 2 shows only
        // the meaning, bold and larger, and colours the current row's meaning. Mode 3 makes all
        // text fully transparent (colour 0) and colours the blocks behind it instead, with
        // colorPrimary on the current row and colorPrimaryTran on the others.
        when (listMode) {
            0 -> {
                holder.phoneticLayout?.backgroundColor = 0
                holder.phoneticAltTv?.backgroundColor = 0
                when (fontSizeLevel) {
                    0 -> holder.cnTv?.textSize = 12f
                    1 -> holder.cnTv?.textSize = 14f
                    2 -> holder.cnTv?.textSize = 16f
                }
                holder.cnTv?.typeface = Typeface.DEFAULT
                holder.cnTv?.setTextColor(
                    holder.itemView.context.resources.getColor(
                    R.color.subTitleColor
                ))
                holder.cnTv?.backgroundColor = 0
                holder.phoneticLayout?.visibility = View.VISIBLE
                // Restores the second phonetic line that an earlier bind in mode 2 may have
                // hidden. The width check above has already set it for this row.
                if (hasTwoLine) {
                    holder.phoneticAltTv?.visibility = View.VISIBLE
                }
                holder.cnTv?.visibility = View.VISIBLE
                (holder.cnTv?.getLayoutParams() as LinearLayout.LayoutParams).topMargin = Util.dip2px(2F)
                if (currentPos == i) {
                    holder.titleTv?.setTextColor(
                        holder.titleTv!!.context!!.resources!!.getColor(
                            R.color
                                .colorPrimary
                    ))
                } else {
                    holder.titleTv?.setTextColor(
                        holder.itemView.context.resources.getColor(
                        R.color.textColor
                    ))
                }
            }
            1 -> {
                holder.phoneticLayout?.backgroundColor = 0
                holder.phoneticAltTv?.backgroundColor = 0
                when (fontSizeLevel) {
                    0 -> holder.cnTv?.textSize = 12f
                    1 -> holder.cnTv?.textSize = 14f
                    2 -> holder.cnTv?.textSize = 16f
                }
                holder.cnTv?.typeface = Typeface.DEFAULT
                holder.cnTv?.setTextColor(
                    holder.itemView.context.resources.getColor(
                        R.color.subTitleColor
                ))
                holder.cnTv?.backgroundColor = 0
                holder.phoneticLayout?.visibility = View.VISIBLE
                if (hasTwoLine) {
                    holder.phoneticAltTv?.visibility = View.VISIBLE
                }
                holder.cnTv?.visibility = View.GONE
                (holder.cnTv?.getLayoutParams() as LinearLayout.LayoutParams).topMargin = Util.dip2px(0F)
                if (currentPos == i) {
                    holder.titleTv?.setTextColor(
                        holder.titleTv!!.context!!.resources!!.getColor(
                            R.color
                                .colorPrimary
                    ))
                } else {
                    holder.titleTv?.setTextColor(
                        holder.itemView.context.resources.getColor(
                            R.color.textColor
                    ))
                }
            }
            2 -> {
                holder.phoneticLayout?.backgroundColor = 0
                holder.phoneticAltTv?.backgroundColor = 0
                when (fontSizeLevel) {
                    0 -> holder.cnTv?.textSize = 14f
                    1 -> holder.cnTv?.textSize = 17f
                    2 -> holder.cnTv?.textSize = 20f
                }
                holder.cnTv?.typeface = Typeface.DEFAULT_BOLD
                if (currentPos == i) {
                    holder.cnTv?.setTextColor(
                        holder.itemView.context.resources.getColor(
                            R.color
                                .colorPrimary
                    ))
                } else {
                    holder.cnTv?.setTextColor(
                        holder.itemView.context.resources.getColor(
                            R.color.textColor
                    ))
                }
                holder.cnTv?.backgroundColor = 0
                holder.phoneticLayout?.visibility = View.GONE
                holder.phoneticAltTv?.visibility = View.GONE
                holder.cnTv?.visibility = View.VISIBLE
                (holder.cnTv?.getLayoutParams() as LinearLayout.LayoutParams).topMargin = Util.dip2px(0F)
            }
            3 -> {
                (holder.cnTv?.getLayoutParams() as LinearLayout.LayoutParams).topMargin = Util.dip2px(2F)
                when (fontSizeLevel) {
                    0 -> holder.cnTv?.textSize = 12f
                    1 -> holder.cnTv?.textSize = 14f
                    2 -> holder.cnTv?.textSize = 16f
                }
                holder.cnTv?.typeface = Typeface.DEFAULT
                if (i == currentPos) {
                    holder.cnTv?.backgroundColor =
                        holder.itemView.context.resources.getColor(
                            R.color
                                .colorPrimary
                    )
                    holder.phoneticLayout?.backgroundColor =
                        holder.itemView.context.resources.getColor(
                            R.color.colorPrimary
                    )

                    holder.phoneticAltTv?.backgroundColor =
                        holder.itemView.context.resources.getColor(
                            R.color.colorPrimary
                    )
                } else {
                    holder.cnTv?.backgroundColor =
                        holder.itemView.context.resources.getColor(R.color.colorPrimaryTran)
                    holder.phoneticLayout?.backgroundColor =
                        holder.itemView.context.resources.getColor(
                            R.color.colorPrimaryTran
                    )

                    holder.phoneticAltTv?.backgroundColor =
                        holder.itemView.context.resources.getColor(
                            R.color.colorPrimaryTran
                    )
                }
                holder.cnTv?.setTextColor(0)
                holder.titleTv?.setTextColor(0)
                holder.phoneticTv?.setTextColor(0)
                holder.phoneticAltTv?.setTextColor(0)
                holder.phoneticLayout?.visibility = View.VISIBLE
                holder.cnTv?.visibility = View.VISIBLE
            }
        }

        // INVISIBLE, not GONE, keeps the icon's 24 dp slot, so rows with and without audio stay
        // aligned.
        if (TextUtils.isEmpty(datas[i].word?.getAudioUrl(bookType))) {
            holder.audioIcon?.visibility = View.INVISIBLE
        } else {
            holder.audioIcon?.visibility = View.VISIBLE
            // The playing icon appears only on the row whose audio URL matches the player's
            // current URL. A loading spinner appears while that URL is still being prepared; the
            // other icons stop its rotation, since holders are reused.
            if ((autoPlay || AudioPlayer.getInstance().isPlaying || playingSingle)
                    && (datas[i].word?.getAudioUrl(bookType)) != null &&
                    (datas[i].word?.getAudioUrl(bookType).equals(AudioPlayer.getInstance().currentUrl))
            ) {
                holder.audioIcon?.clearAnimation()
                Glide.with(App.appContext().applicationContext)
                        .load(holder.itemView.resources.getDrawable(R.drawable.ic_audio_playing))
                        .into(holder.audioIcon!!)
            } else if (AudioPlayer.getInstance().isPreparing && (datas[i].word?.getAudioUrl(bookType)) != null &&
                    (datas[i].word?.getAudioUrl(bookType).equals(AudioPlayer.getInstance().currentUrl))
            ) {
                holder.audioIcon?.setImageResource(R.drawable.ic_audio_progress)
                val animation = AnimationUtils.loadAnimation(App.appContext().applicationContext, R.anim.audio_rotate)
                animation.interpolator = LinearInterpolator()
                holder.audioIcon?.startAnimation(animation)
            } else {
                holder.audioIcon?.clearAnimation()
                holder.audioIcon?.setImageResource(R.drawable.ic_list_audio)
            }
        }
    }

    /**
     * Read only when startPlayback saves the last-study record.
     */
    fun setBook(book: BookBean?) {
        this.book = book
    }

    fun setStudyBookId(bookId: Int) {
        this.studyBookId = bookId
    }

    fun setAudioTag(tag: String) {
       this.audioTag = tag
    }

    /**
     * Does not redraw. The caller must notify the adapter after replacing the rows.
     */
    fun setWords(words: ArrayList<AllWordBean>) {
        this.datas = words
    }

    fun setAudioPrefix(prefix: String) {
        this.audioPrefix = prefix
    }

    fun setAutoPlay(auto: Boolean) {
        this.autoPlay = auto
    }

    fun setPlayCount(count: Int) {
        this.playCount = count
    }

    fun setPlayingSingle(single: Boolean) {
        this.playingSingle = single
    }

    /**
     * Does not redraw, unlike setFontSizeLevel. The caller must notify the adapter.
     */
    fun setListMode(mode: Int) {
        this.listMode = mode
    }

    /**
     * Ends auto and single play and drops a pending replay, so nothing starts again after the stop.
     */
    fun stopPlayback() {
        AudioPlayer.getInstance().stop()
        playRunnable?.run { handler.removeCallbacks(this) }
        autoPlay = false
        playingSingle = false
    }

    fun setFontSizeLevel(level: Int) {
        this.fontSizeLevel = level
        notifyDataSetChanged()
    }

    /**
     * Headers count as rows, so positions here include them.
     */
    override fun getItemCount() = datas.size

    /**
     * 0 is a header and 1 is a word. Any other type gets a header holder in onCreateViewHolder,
     * but onBindViewHolder leaves it unbound.
     */
    override fun getItemViewType(position: Int): Int {
        return datas[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (getItemViewType(i) == 0) {
            bindTitle(holder as TitleViewHolder, i)
        } else if (getItemViewType(i) == 1) {
            bindWord(holder as WordViewHolder, i)
        }
    }

    fun getBookType(): Int {
        return bookType
    }

    fun getWords(): ArrayList<AllWordBean> {
        return datas
    }

    fun getFragment(): AllWordFragment? {
        return fragment
    }

    /**
     * Lets other code remove or post steps on the same queue that onCompletion uses.
     */
    fun getHandler(): Handler {
        return handler
    }

    val isAutoPlay: Boolean
        get() = autoPlay

    fun isPlayingSingle(): Boolean {
        return playingSingle
    }

    /**
     * Called when a clip ends. It first drops any pending step. Then it either stops, or schedules
     * a repeat or an advance after the pause set by pauseLevel.
     */
    override fun onCompletion() {
        if (playRunnable != null) {
            handler.removeCallbacks(playRunnable!!)
        }
        // playCount does not yet include this play, so the + 1 counts it. With roundTime 1, the
        // first completion gives 1 >= 2 and play continues. The second gives 2 >= 2, and
        // everything stops and the fragment is told.
        if (word_single == 1 &&
                (playCount + 1) >= (roundTime + 1) && roundTime != 100) {
            AudioPlayer.getInstance().stop()

            autoPlay = false
            playingSingle = false
            fragment?.onAudioStopped()
            return
        }

        // pause before the next play: 500 ms, or 2^n seconds for a setting of 1..3
        var delayMillis = 500L
        if (pauseLevel > 0 && pauseLevel <= 3) {
            delayMillis = (1000 * Math.pow(2.toDouble(), pauseLevel.toDouble())).toLong()
        }
        // In auto mode, the count rises only when the delayed step runs. With roundTime 0 and
        // pauseLevel 1, playNext runs 2000 ms after the clip ends.
        playRunnable = if (autoPlay) {
            object : Runnable {
                override fun run() {
                    // When both modes were turned off during the delay and nothing is playing, the
                    // step does nothing, so a stop made in the meantime holds.
                    if (!autoPlay && !playingSingle &&
                            !AudioPlayer.getInstance().isPlaying) {
                        return
                    }
                    playCount ++
                    if (autoPlay) {
                        if (playCount >= (roundTime + 1) && roundTime != 100) {
                            playNext(true)
                        } else {
                            startPlayback(currentPos, true)
                        }
                    } else {
                        if (playCount >= (roundTime + 1) && roundTime != 100) {
                            notifyDataSetChanged()
                        } else {
                            startPlayback(currentPos, false)
                        }
                    }
                }
            }
        } else {
            // Single mode counts the play at once, so with roundTime 0 the word stops after its
            // first play.
            playCount ++
            if (playCount >= (roundTime + 1) && roundTime != 100) {
                playingSingle = false
                AudioPlayer.getInstance().stop()

                fragment?.onAudioStopped()
                notifyDataSetChanged()
                return
            } else {
                object : Runnable {
                    override fun run() {
                        if (!autoPlay && !playingSingle &&
                                !AudioPlayer.getInstance().isPlaying) {
                            return
                        }
                        startPlayback(currentPos, false)
                    }
                }
            }
        }
        // Nothing is posted when a stop branch above has already returned.
        playRunnable?.let { handler.postDelayed(it, delayMillis) }
        notifyDataSetChanged()
    }

    /**
     * Unknown view types fall back to a header holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                createTitleHolder(parent)
            }
            1 -> {
                createWordHolder(parent)
            }
            else -> createTitleHolder(parent)
        }
    }

    /**
     * Clears selectedPos and redraws.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        selectedPos = -1
        notifyDataSetChanged()
    }

    /**
     * Clears both modes and the count, so that no icon shows as playing and auto play does not
     * move on after a failed clip.
     */
    override fun onError() {
        autoPlay = false
        playCount = 0
        playingSingle = false
        notifyDataSetChanged()
    }

    /**
     * Redraws so that bindWord can show the loading spinner on the row being prepared.
     */
    override fun onPreparing() {
        notifyDataSetChanged()
    }

    override fun onProgressUpdate(progress: Int) {
    }

    override fun onProgressUpdate(progress: Int, duration: Long) {
    }

    /**
     * onStart and onStop redraw so the playing icon moves onto or off the current row.
     */
    override fun onStart() {
        notifyDataSetChanged()
    }

    override fun onStop() {
        notifyDataSetChanged()
    }

    override fun onSucess() {
    }

    /**
     * Builds a word row with Anko: the audio icon on the left, then a column holding the word with
     * its inline phonetic, a hidden second phonetic line, and the meaning. The DSL lambdas run
     * before this returns, so the lateinit locals are set by the time the holder is created.
     */
    private fun createWordHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        lateinit var titleTv: TextView
        lateinit var cnTv: TextView
        lateinit var audioIcon: ImageView
        lateinit var phoneticTv: TextView
        lateinit var phoneticAltTv: TextView
        lateinit var phoneticLayout: LinearLayout
        val itemView = parent.context.linearLayout {
            background = resources.getDrawable(R.drawable.bg_word)
            orientation = LinearLayout.HORIZONTAL
            leftPadding = dip(16)
            rightPadding = dip(8)

            audioIcon = imageView {
                imageResource = R.drawable.ic_list_audio
            }.lparams(dip(24), dip(24)) {
                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                rightMargin = dip(12)
            }
            audioIcon.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.audioIconColor))
            verticalLayout {
                phoneticLayout = linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    titleTv = textView {
                        textSize = 14f
                        textColor = resources.getColor(R.color.textColor)
                    }.lparams(wrapContent, wrapContent)
                    titleTv.paint?.setFakeBoldText(true)

                    phoneticTv = textView {
                        textSize = 12f
                        textColor = resources.getColor(R.color.subTitleColor)

                    }.lparams {
                        leftMargin = dip(6)
                    }
                    // Both phonetic views use the bundled phonetic font, so the width measured in
                    // bindWord reflects that font.
                    phoneticTv.typeface = Typeface.createFromAsset(parent.context.assets, "Kingsoft-Phonetic.ttf")
                }.lparams(wrapContent, wrapContent)

                phoneticAltTv = textView {
                    textSize = 12f
                    textColor = resources.getColor(R.color.subTitleColor)

                }.lparams {
                    topMargin = dip(2)
                }
                phoneticAltTv.typeface = Typeface.createFromAsset(parent.context.assets, "Kingsoft-Phonetic.ttf")
                // Hidden until bindWord finds that the inline phonetic does not fit.
                phoneticAltTv.visibility = View.GONE

                cnTv = textView {
                    textSize = 12f
                    textColor = resources.getColor(R.color.subTitleColor)
                }.lparams {
                    topMargin = dip(2)
                }
            }.lparams(wrapContent, wrapContent) {
                width = matchParent
                height = wrapContent
                gravity = Gravity.CENTER_VERTICAL
            }
        }
        return WordViewHolder(itemView, titleTv, cnTv, audioIcon, phoneticTv, phoneticAltTv, phoneticLayout)
    }

    /**
     * The DSL block runs at once, so titleTv is set before the non-null assertion.
     */
    private fun createTitleHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        var titleTv: TextView? = null
        val itemView = parent.context.frameLayout {
            titleTv = textView {
                textSize = 12f
                textColor = resources.getColor(R.color.colorPrimary)
                backgroundResource = R.drawable.bg_index_title
                leftPadding = dip(11)
                topPadding = dip(2)
                bottomPadding = dip(3)
            }.lparams {
                leftMargin = context.dip(16)
                topMargin = context.dip(16)
                bottomMargin = context.dip(8)
            }
        }
        return TitleViewHolder(itemView, titleTv!!)
    }

    fun getPlayRunnable(): Runnable? {
        return playRunnable
    }

    fun getListMode(): Int {
        return listMode
    }

    /**
     * Moves to the nearest earlier row that has audio. It steps back over headers and over words
     * with no audio URL, and does nothing if it runs past row 0. For example, with currentPos 5, a
     * header at row 4 and a word with audio at row 3, it lands on row 3. In auto mode it plays
     * that row. Otherwise it only moves the highlight.
     */
    fun seekPrevious(auto: Boolean) {
        var tempPos = currentPos -1
        if (tempPos >= 1) {
            playCount = 0
            // step back over lesson headers and words without audio
            do {
                if (datas[tempPos].type == 0 || datas[tempPos].word?.getAudioUrl(bookType).isNullOrEmpty()) {
                    tempPos --
                } else {
                    break
                }
            } while (tempPos >= 0)

            if (tempPos < 0) {
                return
            }
            if (auto) {
                startPlayback(tempPos, true)
            } else {
                currentPos = tempPos
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Advances one row, or two when the next row is a header. This assumes at most one header
     * between words. At the last row, auto play ends and the fragment is told that audio stopped.
     * An auto step that lands past the end, or on a word with no audio, is handled by
     * startPlayback.
     */
    fun playNext(auto: Boolean) {
        if ((currentPos + 1) < datas.size) {
            playCount = 0
            if (datas[currentPos + 1].type == 0) {
                if (auto) {
                    startPlayback(currentPos + 2, true)
                } else {
                    currentPos += 2
                    notifyDataSetChanged()
                }
            } else {
                if (auto) {
                    startPlayback(currentPos + 1, true)
                } else {
                    currentPos ++
                    notifyDataSetChanged()
                }
            }
        } else {
            autoPlay = false
            notifyDataSetChanged()
            fragment?.onAudioStopped()
        }
    }

    /**
     * While auto play runs, this cancels the pending step and pauses the player. Otherwise it
     * starts auto play again from currentPos with a fresh count.
     */
    fun togglePlay() {
        if (autoPlay) {
            if (playRunnable != null) {
                handler.removeCallbacks(playRunnable!!)
            }
            autoPlay = false
            playingSingle = false
            AudioPlayer.getInstance().pause()
        } else {
            playCount = 0
            startPlayback(currentPos, true)
        }
    }
}
