/*
 * Shows a book's word entries in a RecyclerView and plays their audio, either one tapped entry
 * repeated on its own or an auto play that walks down the list. The audio goes through the shared
 * AudioPlayer instance with this adapter as listener, so each player callback updates the play
 * state here and redraws the rows. onCompletion decides whether to stop, replay or advance, and
 * posts that step on handler after a pause whose length comes from preferences. currentPosition,
 * autoPlaying, playingSingle, repeatCount and pendingRunnable are shared by the play methods, the
 * callbacks and the row click handler. playAudioAt removes the waiting step before each new play,
 * so an old step does not fire after playback changes.
 */
package com.galbevel.buxue.adapter

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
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
import com.galbevel.buxue.bean.BookWord
import com.galbevel.buxue.bean.WordBookBean
import com.galbevel.buxue.ui.fragment.BookWordListFragment
import com.galbevel.buxue.widget.dialog.SelectAudioTypeDialog
import com.umeng.analytics.MobclickAgent
import java.util.ArrayList
import com.galbevel.buxue.util.Util
import com.galbevel.buxue.util.Preference
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.internals.AnkoInternals
import com.galbevel.buxue.manager.AudioPlayer
import kotlin.math.pow

/**
 * Doubles as the AudioPlayer listener and as a dialog dismiss listener, so player events and
 * closing dialogs both end in a redraw of the list.
 */
class BookWordListAdapter(var context: Context, var datas: ArrayList<BookWord>, var fragment: BookWordListFragment?) : RecyclerView.Adapter<BookWordListAdapter.WordViewHolder>(), AudioPlayer.PlayerListener, DialogInterface.OnDismissListener {
    /**
     * -1 means no row is selected; onDismiss puts it back to -1.
     */
    var selectedPosition = -1
    var bookTitle = ""
    var coverUrl = ""
    /**
     * Index into datas of the highlighted entry, the one that play and replay act on; only this
     * class moves it, through playNext, playPrevious and playAudioAt.
     */
    var currentPosition = 0
        private set
    /**
     * Runs the delayed replay or advance steps that onCompletion posts, on the looper of the
     * thread that built the adapter.
     */
    var handler = Handler()
    var autoPlaying = false
    var repeatCount = 0  //已重复播放的次数
    /**
     * Extra plays per entry, kept in preferences: an entry sounds roundTime + 1 times, so 0 plays
     * it once and 2 plays it three times; the value 100 lifts the limit, and the entry repeats
     * until stopped or moved.
     */
    private var roundTime by Preference("word_round", 0)  //循环次数
    var wordBook: WordBookBean? = null
    /**
     * True while a tapped entry repeats on its own, outside auto play.
     */
    var playingSingle = false
    private var bookId = 0
    private var itemWidth = Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(80f)
    /**
     * Pause between plays: levels 1 to 3 wait 2^level seconds (2, 4 or 8 s); any other value waits
     * 500 ms.
     */
    private var pauseLevel by Preference("word_time", 1)
    /**
     * When 1, onCompletion checks the repeat limit before scheduling anything and, once the limit
     * is reached, stops playback outright, even in auto play, instead of moving on.
     */
    private var word_single by Preference("word_single", 0)
    /**
     * Picks the row style in onBindViewHolder: 0 shows word and translation, 1 the word only, 2
     * the translation only in bold, and 3 coloured blocks with all text transparent.
     */
    var displayMode: Int = 0
    /**
     * 0 and 1 select the small and middle text sizes; any other value gives the word row its
     * largest sizes, while the translation size is set only for 0, 1 and 2.
     */
    private var fontSizeLevel: Int = 0
    /**
     * The one delayed step waiting on handler; playAudioAt, stopPlay, the pause in togglePlay and
     * the row click remove it before they act.
     */
    var pendingRunnable: Runnable? = null

    /**
     * Steps back to the nearest earlier entry that has audio, passing over type 0 rows and rows
     * without audio. For example, at 5, with row 4 of type 0 and row 3 without audio, it lands on
     * 2. With auto it plays that entry in auto mode; otherwise it only moves the highlight.
     */
    fun playPrevious(auto: Boolean) {
        // Does nothing when currentPosition is 0 or 1.
        if (currentPosition - 1 < 1) {
            return
        }
        // A new entry starts its repeat count from zero.
        repeatCount = 0
        var previous = 0
        var find = false

        for (i in currentPosition - 1 downTo 0) {
            if (datas[i].type == 0) continue
            if (datas[i].audioUrl == null) continue
            if (datas[i].audioUrl!!.isEmpty()) continue
            previous = i
            find = true
            break
        }

        // With no earlier playable entry, position and playback stay as they are.
        if (!find) return
        if (auto) playAudioAt(previous, true)
        else {
            currentPosition = previous
            notifyDataSetChanged()
        }

    }

    /**
     * Moves one entry forward, or two when the next row is a type 0 row; only that one row is
     * stepped over, and the row after it is not checked for its type. With auto it plays the
     * target in auto mode, which passes over entries without audio; otherwise it only moves the
     * highlight.
     */
    fun playNext(auto: Boolean) {
        if (currentPosition + 1 < datas.size) {
            repeatCount = 0
            // type 为 0 的条目不是单词，跳过
            if (datas[currentPosition + 1].type == 0) {
                // The next entry may be a non-word row at the end of the list, so currentPosition
                // + 2 can equal datas.size; playAudioAt then ends auto play.
                if (auto) playAudioAt(currentPosition + 2, true)
                else {
                    currentPosition++
                    currentPosition++
                    notifyDataSetChanged()
                }
            } else {
                if (auto) playAudioAt(currentPosition + 1, true)
                else {
                    currentPosition++
                    notifyDataSetChanged()
                }
            }

        } else {
            // At the last entry auto play ends, and the fragment is told that the audio stopped.
            autoPlaying = false
            notifyDataSetChanged()
            fragment?.onAudioStopped()
        }
    }

    /**
     * A player error ends both auto play and single repeat, so the next tap or toggle starts
     * fresh.
     */
    override fun onError() {
        autoPlaying = false
        repeatCount = 0
        playingSingle = false
        notifyDataSetChanged()
    }

    /**
     * Redraws so the matching row shows the spinning loading icon; onStart and onStop redraw in
     * the same way for the stop and play icons.
     */
    override fun onPreparing() {
        notifyDataSetChanged()
    }

    /**
     * Decides what follows a finished play: stop, replay the same entry, or move on after the
     * pauseLevel delay. For example, with roundTime 1 in auto play, the first completion posts a
     * step that raises repeatCount to 1 and replays. The second posts one that raises it to 2,
     * which reaches roundTime + 1, so playNext runs.
     */
    override fun onCompletion() {
        // Removes any step still waiting, so only the one posted below remains.
        pendingRunnable?.let { handler.removeCallbacks(it) }

        // word_single 为 1 时：按用户设置的播放次数播放
        if (word_single == 1) {
            // repeatCount counts the replays already done, so with roundTime 2 this stops on the
            // third completion, when repeatCount is 2.
            if (repeatCount + 1 >= roundTime + 1 && roundTime != 100) {
                // 播放次数已达上限，停止
                AudioPlayer.getInstance().stop()
                autoPlaying = false
                playingSingle = false
                fragment?.onAudioStopped()
                return
            }
        }

        val delay = if (pauseLevel > 0 && pauseLevel <= 3)
            (2.0.pow(pauseLevel) * 1000).toLong()
        else
            500L

        // In auto play the count rises only when the step runs, after the pause; in single play it
        // rises now, so reaching the limit stops at once without waiting.
        pendingRunnable = if (autoPlaying) {
            Runnable {
                // Returns when playback was paused or stopped during the pause, so a step left
                // behind does not restart the audio.
                if (!autoPlaying && !playingSingle && !AudioPlayer.getInstance().isPlaying) return@Runnable
                repeatCount++
                if (autoPlaying) {
                    if (repeatCount >= roundTime + 1 && roundTime != 100) {
                        playNext(autoPlaying)
                        return@Runnable
                    }
                    playAudioAt(currentPosition, true)
                } else {
                    // Auto play was turned off during the pause while single play stayed on: at
                    // the limit it only redraws, otherwise it replays in single mode.
                    if (repeatCount >= roundTime + 1 && roundTime != 100) {
                        notifyDataSetChanged()
                        return@Runnable
                    }
                    playAudioAt(currentPosition, false)
                }
            }
        } else {
            // For example, with roundTime 0 the first completion raises repeatCount to 1, which
            // reaches the limit, so a single tap plays the entry once.
            repeatCount++
            if (repeatCount >= roundTime + 1 && roundTime != 100) {
                playingSingle = false
                AudioPlayer.getInstance().stop()
                fragment?.onAudioStopped()
                notifyDataSetChanged()
                return
            }
            Runnable {
                if (!autoPlaying && !playingSingle && !AudioPlayer.getInstance().isPlaying) return@Runnable
                playAudioAt(currentPosition, false)
            }
        }
        // The step runs after delay, which is 4000 ms for pauseLevel 2.
        handler.postDelayed(pendingRunnable!!, delay)
        notifyDataSetChanged()
    }

    override fun onStart() {
        notifyDataSetChanged()
    }

    override fun onStop() {
        notifyDataSetChanged()
    }

    override fun onSucess() {
    }

    override fun onProgressUpdate(current: Int) {

    }

    override fun onProgressUpdate(current: Int, duration: Long) {

    }

    /**
     * Styles a row from fontSizeLevel and displayMode, then sets its audio icon from the player
     * state. Rows are recycled, so each pass resets the text, visibility and colours it relies on.
     */
    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        when (fontSizeLevel) {
            0 -> {
                holder.titleTv?.setTextSize(14f)
                holder.phoneticTv?.textSize = 12f
                holder.detailTv?.textSize = 12f
            }
            1 -> {
                holder.titleTv?.setTextSize(17f)
                holder.phoneticTv?.textSize = 14f
                holder.detailTv?.textSize = 14f
            }
            else -> {
                holder.titleTv?.setTextSize(20f)
                holder.phoneticTv?.textSize = 16f
                holder.detailTv?.textSize = 16f
            }
        }

        val word = datas[position]
        holder.titleTv?.text = word.word
        // Phonetic and detail text are cleared and the detail line is hidden on every bind, so
        // nothing from a recycled row stays visible.
        holder.phoneticTv?.text = ""
        holder.detailTv?.text = ""
        holder.phoneticTv?.visibility = View.VISIBLE
        holder.detailTv?.visibility = View.GONE

        holder.transTv?.text = word.trans
        holder.wordPosition = position
        // Restores default colours before the mode branch, since a recycled row may still carry
        // mode 3's transparent text.
        holder.titleTv?.let { it.backgroundColor = Color.TRANSPARENT }
        holder.phoneticTv?.let { it.textColor = holder.itemView.context.resources.getColor(R.color.quesiton_text) }
        holder.detailTv?.let { it.textColor = holder.itemView.context.resources.getColor(R.color.quesiton_text) }
        when (displayMode) {
            0 -> {
                holder.layoutContainer?.let { it.backgroundColor = Color.TRANSPARENT }
                holder.detailTv?.let { it.backgroundColor = Color.TRANSPARENT }

                when (fontSizeLevel) {
                    0 -> holder.transTv?.textSize = 12f
                    1 -> holder.transTv?.textSize = 14f
                    2 -> holder.transTv?.textSize = 16f
                }
                holder.transTv?.typeface = Typeface.DEFAULT
                holder.transTv?.let { it.textColor = holder.itemView.context.resources.getColor(R.color.quesiton_text) }
                holder.transTv?.let { it.backgroundColor = Color.TRANSPARENT }
                holder.layoutContainer?.visibility = View.VISIBLE
                holder.transTv?.visibility = View.VISIBLE
                val layoutParams = holder.transTv?.layoutParams as LinearLayout.LayoutParams
                layoutParams.topMargin = Util.dip2px(2f)
                // The current entry's word is drawn in main_color and the others in black_333.
                if (currentPosition != position)
                    holder.titleTv?.let { it.textColor = holder.itemView.context.resources.getColor(R.color.black_333) }
                else
                    holder.titleTv?.let { it.textColor = holder.titleTv!!.context!!.resources!!.getColor(R.color.main_color) }

            }
            1 -> {
                holder.layoutContainer?.let { it.backgroundColor = Color.TRANSPARENT }
                holder.detailTv?.let { it.backgroundColor = Color.TRANSPARENT }

                when (fontSizeLevel) {
                    0 -> holder.transTv?.textSize = 12f
                    1 -> holder.transTv?.textSize = 14f
                    2 -> holder.transTv?.textSize = 16f
                }
                holder.transTv?.typeface = Typeface.DEFAULT
                holder.transTv?.let { it.textColor = holder.itemView.context.resources.getColor(R.color.quesiton_text) }
                holder.transTv?.let { it.backgroundColor = Color.TRANSPARENT }
                holder.layoutContainer?.visibility = View.VISIBLE
                // Word only: the translation takes no space.
                holder.transTv?.visibility = View.GONE
                val layoutParams = holder.transTv?.layoutParams as LinearLayout.LayoutParams
                layoutParams.topMargin = Util.dip2px(0f)
                if (currentPosition != position)
                    holder.titleTv?.let { it.textColor = holder.itemView.context.resources.getColor(R.color.black_333) }
                else
                    holder.titleTv?.let { it.textColor = holder.titleTv!!.context!!.resources!!.getColor(R.color.main_color) }
            }
            2 -> {
                holder.layoutContainer?.let { it.backgroundColor = Color.TRANSPARENT }
                holder.detailTv?.let { it.backgroundColor = Color.TRANSPARENT }

                when (fontSizeLevel) {
                    0 -> holder.transTv?.textSize = 14f
                    1 -> holder.transTv?.textSize = 17f
                    2 -> holder.transTv?.textSize = 20f
                }
                holder.transTv?.typeface = Typeface.DEFAULT_BOLD
                if (currentPosition == position)
                    holder.transTv?.let { it.textColor = holder.itemView.context.resources.getColor(R.color.main_color) }
                else
                    holder.transTv?.let { it.textColor = holder.itemView.context.resources.getColor(R.color.black_333) }
                holder.transTv?.let { it.backgroundColor = Color.TRANSPARENT }
                // Hides the row that holds word and phonetic, leaving the bold translation as the
                // only text, highlighted when current.
                holder.layoutContainer?.visibility = View.GONE
                holder.detailTv?.visibility = View.GONE
                holder.transTv?.visibility = View.VISIBLE
                val layoutParams = holder.transTv?.layoutParams as LinearLayout.LayoutParams
                layoutParams.topMargin = Util.dip2px(0f)
            }
            // Rows become coloured blocks, main_color for the current entry and white for the
            // rest. The text views stay laid out but transparent, so the blocks keep the size of
            // the text.
            3 -> {
                val layoutParams = holder.transTv?.layoutParams as LinearLayout.LayoutParams
                layoutParams.topMargin = Util.dip2px(2f)
                when (fontSizeLevel) {
                    0 -> holder.transTv?.textSize = 12f
                    1 -> holder.transTv?.textSize = 14f
                    2 -> holder.transTv?.textSize = 16f
                }
                holder.transTv?.typeface = Typeface.DEFAULT
                if (position == currentPosition) {
                    holder.transTv?.let { it.backgroundColor = holder.itemView.context.resources.getColor(R.color.main_color) }
                    holder.layoutContainer?.let { it.backgroundColor = holder.itemView.context.resources.getColor(R.color.main_color) }
                    holder.detailTv?.let { it.backgroundColor = holder.itemView.context.resources.getColor(R.color.main_color) }
                } else {
                    holder.transTv?.let { it.backgroundColor = holder.itemView.context.resources.getColor(R.color.white) }
                    holder.layoutContainer?.let { it.backgroundColor = holder.itemView.context.resources.getColor(R.color.white) }
                    holder.detailTv?.let { it.backgroundColor = holder.itemView.context.resources.getColor(R.color.white) }
                }
                // 文字透明，只显示色块
                holder.transTv?.let { it.textColor = Color.TRANSPARENT }
                holder.titleTv?.let { it.textColor = Color.TRANSPARENT }
                holder.phoneticTv?.let { it.textColor = Color.TRANSPARENT }
                holder.detailTv?.let { it.textColor = Color.TRANSPARENT }
                holder.layoutContainer?.visibility = View.VISIBLE
                holder.transTv?.visibility = View.VISIBLE
            }
        }
        // INVISIBLE keeps the icon's space, so the text lines up with the rows that have audio.
        if (TextUtils.isEmpty(word.audioUrl)) {
            holder.audioIcon?.visibility = View.INVISIBLE
        } else {
            holder.audioIcon?.visibility = View.VISIBLE
            // Rows are matched to the player by URL, so every row whose audioUrl equals the
            // player's current URL shows the stop icon while any play flag is set.
            if ((autoPlaying || AudioPlayer.getInstance().isPlaying || playingSingle) && datas[position].audioUrl != null && datas[position].audioUrl.equals(AudioPlayer.getInstance().currentUrl)) {
                // The loading icon's rotation is stopped here and below, since rows are recycled.
                holder.audioIcon?.clearAnimation()
                Glide.with(App.getInstance().applicationContext).load(holder.itemView.resources.getDrawable(R.drawable.word_stop)).into(holder.audioIcon!!)
            } else if (AudioPlayer.getInstance().isPreparing && datas[position].audioUrl != null && datas[position].audioUrl.equals(AudioPlayer.getInstance().currentUrl)) {
                // While preparing, a row with a matching URL shows the loading icon spinning at
                // constant speed.
                holder.audioIcon?.let { it.imageResource = R.drawable.sm_load }
                val animation = AnimationUtils.loadAnimation(
                    App.getInstance().applicationContext,
                    R.anim.rotate_refresh
                )
                animation.interpolator = LinearInterpolator()
                holder.audioIcon?.startAnimation(animation)
            } else {
                // Idle rows stop any spin left over from a recycled row and show the play icon.
                holder.audioIcon?.clearAnimation()
                holder.audioIcon?.let { it.imageResource = R.drawable.word_play }
            }
        }
    }

    /**
     * Clears the selection and redraws when a dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    /**
     * Central play step for both modes: records the book as last studied, removes the waiting
     * step, then plays, pauses or passes over the entry at pos.
     */
    private fun playAudioAt(pos: Int, auto: Boolean) {
        // Local delegated to the "lastStudyBookId" preference, so the assignment below writes
        // bookId to preferences on every call.
        var lastStudyBookId by Preference("lastStudyBookId", 0)
        lastStudyBookId = bookId
        pendingRunnable?.let { handler.removeCallbacks(it) }
        if (auto) playingSingle = false
        // In auto mode an entry with no audio is skipped by making it current and moving on, so a
        // run of entries without audio is passed over one after another. A pos past the end (an
        // empty list, or the step over a non-word row at the end) counts as such an entry, so auto
        // play ends there.
        if (TextUtils.isEmpty(datas.getOrNull(pos)?.audioUrl)) {
            if (auto) {
                currentPosition = pos
                playNext(true)
            }
        } else {
            // Acting on the current entry while the player is busy works as a pause and ends both
            // auto play and single repeat.
            if (currentPosition == pos && (AudioPlayer.getInstance().isPlaying || AudioPlayer.getInstance().isPreparing)) {
                AudioPlayer.getInstance().pause()
                autoPlaying = false
                playingSingle = false
            } else {
                // Guards the index and a null URL before the entry becomes current.
                if (pos < 0 || pos >= datas.size || datas[pos].audioUrl == null) {
                    return
                }
                currentPosition = pos

                if (auto) {
                    autoPlaying = true
                    // Auto mode hands the book title, id and cover to playAuto, with this adapter
                    // as listener.
                    AudioPlayer.getInstance().playAuto(datas[pos].audioUrl!!, this, 0, bookTitle, pos == 1, pos >= datas.size, bookId, coverUrl)
                } else {
                    autoPlaying = false
                    playingSingle = true

                    // Single mode plays the entry with this adapter as listener, then tells the
                    // fragment that the current position changed.
                    AudioPlayer.getInstance().play(
                        datas[pos].audioUrl!!, this, 1, 0, 1
                    )
                    fragment?.onCurrentPosChange()
                }
            }
            // Redraws so the highlight and the icons follow the new state.
            notifyDataSetChanged()
        }
    }

    /**
     * Builds a row in code: a horizontal root holding the audio icon and a vertical text column.
     * The column holds a row with word and phonetic, then the detail line, then the translation.
     */
    private fun createWordViewHolder(parent: ViewGroup): WordViewHolder {
        val context = parent.context
        val root = _LinearLayout(AnkoInternals.wrapContextIfNeeded(context, 0))
        root.background = root.resources.getDrawable(R.drawable.bg_word)
        root.orientation = LinearLayout.HORIZONTAL
        root.leftPadding = root.context.dip(16)
        root.rightPadding = root.context.dip(8)

        val audioIcon = ImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(root), 0))
        audioIcon.imageResource = R.drawable.word_play
        AnkoInternals.addView(root, audioIcon)
        val iconParams = LinearLayout.LayoutParams(root.context.dip(24), root.context.dip(24))
        iconParams.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        iconParams.rightMargin = root.context.dip(12)
        audioIcon.layoutParams = iconParams
        // Tints whatever drawable is later loaded into the icon with audioIconColor.
        audioIcon.imageTintList = ColorStateList.valueOf(root.resources.getColor(R.color.audioIconColor))

        val textContainer = _LinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(root), 0)).apply { orientation = LinearLayout.VERTICAL }

        val titleRow = _LinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(textContainer), 0))
        titleRow.orientation = LinearLayout.HORIZONTAL

        val titleTv = TextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(titleRow), 0))
        titleTv.textSize = 14f
        titleTv.textColor = titleTv.resources.getColor(R.color.black_333)
        AnkoInternals.addView(titleRow, titleTv)
        titleTv.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
        // Fake bold draws the word heavier without a bold typeface.
        titleTv.paint?.isFakeBoldText = true

        val phoneticTv = TextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(titleRow), 0))
        phoneticTv.textSize = 12f
        phoneticTv.textColor = phoneticTv.resources.getColor(R.color.quesiton_text)
        AnkoInternals.addView(titleRow, phoneticTv)
        val phoneticParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        phoneticParams.leftMargin = titleRow.context.dip(6)
        phoneticTv.layoutParams = phoneticParams
        // Phonetic and detail text use a font read from the app assets, loaded once for each
        // created row.
        phoneticTv.typeface = Typeface.createFromAsset(context.assets, "Kingsoft-Phonetic.ttf")

        AnkoInternals.addView(textContainer, titleRow)
        titleRow.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)

        val detailTv = TextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(textContainer), 0))
        detailTv.textSize = 12f
        detailTv.textColor = detailTv.resources.getColor(R.color.quesiton_text)
        AnkoInternals.addView(textContainer, detailTv)
        val detailParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        detailParams.topMargin = textContainer.context.dip(2)
        detailTv.layoutParams = detailParams
        detailTv.typeface = Typeface.createFromAsset(context.assets, "Kingsoft-Phonetic.ttf")
        detailTv.visibility = View.GONE

        val transTv = TextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(textContainer), 0))
        transTv.textSize = 12f
        transTv.textColor = transTv.resources.getColor(R.color.quesiton_text)
        AnkoInternals.addView(textContainer, transTv)
        val transParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        transParams.topMargin = textContainer.context.dip(2)
        transTv.layoutParams = transParams

        AnkoInternals.addView(root, textContainer)
        val containerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        containerParams.width = matchParent
        containerParams.height = wrapContent
        containerParams.gravity = Gravity.CENTER_VERTICAL
        textContainer.layoutParams = containerParams

        AnkoInternals.addView(context, root)
        // titleRow goes in as layoutContainer, so display mode 2 hides word and phonetic together
        // by hiding that row.
        return WordViewHolder(root, titleTv, transTv, audioIcon, phoneticTv, detailTv, titleRow)
    }

    /**
     * viewType is ignored, so every view type gets the same row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        return createWordViewHolder(parent)
    }

    /**
     * Returns the entry type, so rows of different types are recycled in separate pools; a null
     * type throws.
     */
    override fun getItemViewType(position: Int): Int {
        return datas[position].type!!
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * Play and pause for auto play; until an audio type is chosen, it only shows the selection
     * dialog.
     */
    fun togglePlay() {
        if (!App.isAudioTypeChosen()) {
            SelectAudioTypeDialog(context) { }.show()
            return
        }
        // Pauses rather than stops, and removes the waiting step so no replay or advance follows.
        if (autoPlaying) {
            pendingRunnable?.let { handler.removeCallbacks(it) }
            autoPlaying = false
            playingSingle = false
            AudioPlayer.getInstance().pause()
        } else {
            // Starts auto play from the highlighted entry with a fresh repeat count; if that entry
            // has no audio, play moves forward past it.
            repeatCount = 0
            playAudioAt(currentPosition, true)
        }
    }

    /**
     * Stops the player and clears both play flags and the waiting step; the highlight stays where
     * it is.
     */
    fun stopPlay() {
        AudioPlayer.getInstance().stop()
        pendingRunnable?.let { handler.removeCallbacks(it) }
        autoPlaying = false
        playingSingle = false
    }

    /**
     * Row holder, declared inner so its click handler reads and changes the adapter's play state
     * directly.
     */
    inner class WordViewHolder(
        view: View,
        var titleTv: TextView?,
        var transTv: TextView?,
        var audioIcon: ImageView?,
        var phoneticTv: TextView?,
        var detailTv: TextView?,
        var layoutContainer: LinearLayout?
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Index of the bound entry, set in onBindViewHolder; the click handler uses it in place of
         * the adapter position.
         */
        var wordPosition = 0

        init {
            view.layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            // A tap on the row that is playing stops everything. During single play, a tap on
            // another row switches to it; during auto play, auto play carries on from the tapped
            // row.
            view.setOnClickListener {
                if (!App.isAudioTypeChosen()) {
                    SelectAudioTypeDialog(context) { }.show()
                    return@setOnClickListener
                }
                // Rows without audio ignore taps.
                if (TextUtils.isEmpty(datas[wordPosition].audioUrl)) {
                    return@setOnClickListener
                }
                if (pendingRunnable != null) {
                    handler.removeCallbacks(pendingRunnable!!)
                }
                // Stops the current audio before switching; a tap on the current row ends here and
                // works as a stop.
                if (playingSingle || autoPlaying) {
                    playingSingle = false
                    repeatCount = 0
                    AudioPlayer.getInstance().stop()
                    if (currentPosition == wordPosition) {
                        autoPlaying = false
                        return@setOnClickListener
                    }
                }
                // Outside auto play, the tapped entry starts a single repeat from a count of zero.
                if (!autoPlaying) {
                    repeatCount = 0
                    playingSingle = true
                }
                // Passing autoPlaying keeps auto play running from the tapped row when it was on.
                playAudioAt(wordPosition, autoPlaying)
                if (!TextUtils.isEmpty(datas[wordPosition].audioUrl)) {
                    // If the tapped row's playback is already under way, the tap is logged as a
                    // single-word click and handling ends.
                    if (currentPosition == wordPosition && (AudioPlayer.getInstance().isPlaying || AudioPlayer.getInstance().isPreparing)) {

                        MobclickAgent.onEvent(view.context, "click_word_single")
                        return@setOnClickListener
                    }
                    // Otherwise, during auto play and for an index of 1 or more, the fragment is
                    // told of the item play click.
                    if (wordPosition >= 1 && wordPosition < datas.size && datas[wordPosition].audioUrl != null && autoPlaying) {
                        fragment?.onItemPlayClick()
                    }
                }


                // Logs the same analytics event on the remaining paths.
                MobclickAgent.onEvent(view.context, "click_word_single")
            }

        }
    }
}
