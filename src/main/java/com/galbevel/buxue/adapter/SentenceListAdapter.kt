package com.galbevel.buxue.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.SentenceBean
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.manager.longClickTranslateTextView
import com.galbevel.buxue.ui.activity.CourseActivity
import com.galbevel.buxue.widget.LongClickTranslateTextView
import com.galbevel.buxue.widget.dialog.WordTranslateDialog
import org.jetbrains.anko.dip

/**
 * The sentences of a lesson, read aloud from the lesson's recording. The sentence being read is
 * marked and followed as the player's position moves; a tap reads a sentence; a long press on a
 * word translates it. Sentence play mode: 0 read on, 1 stop after the sentence, 2 repeat it.
 * Round play mode at the end of the recording: 0 stop, 1 repeat the lesson, 2 go to the next one.
 * The last row is the footer with the previous/next lesson buttons.
 */
class SentenceListAdapter(private var datas: ArrayList<SentenceBean>, private var courseBean: CourseBean?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnPlaySentenceListener {
        fun playSentence(index: Int)
    }

    private var playIndex = 0
    private var sentencePlayMode = 0
    private var roundPlayMode = 0
    private var showContentMode = 0
    private var fontSizeMode = 0
    private var courseIndex = 0
    private var courseCount = 0
    private var lastStart: Int? = null
    private var onChangeCourseListener: CourseActivity.OnChangeCourseListener? = null
    private var onPlaySentenceListener: OnPlaySentenceListener? = null

    /** Follows the player: moves the mark with the position and applies the play modes. */
    val playerListener = object : AudioPlayer.PlayerListener {
        override fun onProgressUpdate(mills: Int) {
            onPosition(mills)
        }

        override fun onProgressUpdate(progress: Int, total: Long) {}
        override fun onPreparing() {}
        override fun onStart() {}
        override fun onStop() {}
        override fun onError() {}
        override fun onSucess() {}

        override fun onCompletion() {
            if (roundPlayMode == 1) {
                startPlay(0)
            } else if (roundPlayMode == 2) {
                onChangeCourseListener?.nextCourse(true, false)
            }
        }
    }

    fun getPlayIndex(): Int = playIndex

    fun setPlayIndex(index: Int) {
        playIndex = index
    }

    fun setDatas(datas: ArrayList<SentenceBean>) {
        this.datas = datas
    }

    fun setCourseBean(courseBean: CourseBean?) {
        this.courseBean = courseBean
    }

    fun setCourseIndex(index: Int) {
        courseIndex = index
    }

    fun setCourseCount(count: Int) {
        courseCount = count
    }

    fun setLastStart(lastStart: Int?) {
        this.lastStart = lastStart
    }

    fun setOnChangeCourseListener(listener: CourseActivity.OnChangeCourseListener?) {
        onChangeCourseListener = listener
    }

    fun setOnPlaySentenceListener(listener: OnPlaySentenceListener?) {
        onPlaySentenceListener = listener
    }

    fun setSentencePlayMode(mode: Int) {
        sentencePlayMode = mode
    }

    fun setRoundPlayMode(mode: Int) {
        roundPlayMode = mode
    }

    fun setShowContentMode(mode: Int) {
        showContentMode = mode
        notifyDataSetChanged()
    }

    fun setFontSizeMode(mode: Int) {
        fontSizeMode = mode
        notifyDataSetChanged()
    }

    fun setOnClickNext() {
        if (playIndex < sentenceCount() - 1) startPlay(playIndex + 1)
    }

    fun setOnClickPrev() {
        if (playIndex > 0) startPlay(playIndex - 1)
    }

    fun playCurrent() {
        startPlay(playIndex)
    }

    /** Reads sentence index from its start to its end in the lesson's recording. */
    fun startPlay(index: Int) {
        val course = courseBean ?: return
        if (index < 0 || index >= sentenceCount()) return
        moveTo(index)
        AudioPlayer.getInstance().play(course, playerListener, 1, startOf(index) ?: 0, endOf(index) ?: Int.MAX_VALUE, 0)
    }

    private fun sentenceCount() = datas.count { !it.isFooter }

    private fun moveTo(index: Int) {
        if (index == playIndex) return
        playIndex = index
        notifyDataSetChanged()
        onPlaySentenceListener?.playSentence(index)
    }

    /** The accent chosen in the app (1 American) picks which recording's times are read. */
    private fun startOf(index: Int): Int? {
        val s = datas[index]
        return (if (App.language() == 1) s.am_audio_start_time else s.en_audio_start_time) ?: s.start_time
    }

    /** A sentence ends where its end time says, else where the next one starts (lastStart for the last). */
    private fun endOf(index: Int): Int? {
        val s = datas[index]
        val end = if (App.language() == 1) s.am_audio_end_time else s.en_audio_end_time
        return end ?: if (index + 1 < sentenceCount()) startOf(index + 1) else lastStart
    }

    fun onPosition(mills: Int) {
        if (playIndex < 0 || playIndex >= sentenceCount()) return
        val end = endOf(playIndex)
        if (end != null && mills >= end && sentencePlayMode != 0) {
            if (sentencePlayMode == 1) AudioPlayer.getInstance().pause() else startPlay(playIndex)
            return
        }
        var index = -1
        for (i in 0 until sentenceCount()) {
            val start = startOf(i)
            if (start != null && start <= mills) index = i
        }
        if (index >= 0) moveTo(index)
    }

    override fun getItemCount(): Int = datas.size

    override fun getItemViewType(position: Int): Int = if (datas[position].isFooter) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ctx = parent.context
        val row = LinearLayout(ctx)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (viewType == 1) {
            row.orientation = LinearLayout.HORIZONTAL
            row.setPadding(ctx.dip(16), ctx.dip(24), ctx.dip(16), ctx.dip(48))
            val last = footerButton(row, "学习上一课")
            val next = footerButton(row, "学习下一课")
            last.setOnClickListener { if (courseIndex > 0) onChangeCourseListener?.lastCourse(false, true) }
            next.setOnClickListener { if (courseIndex < courseCount - 1) onChangeCourseListener?.nextCourse(false, true) }
            return FooterViewHolder(row, last, next)
        }
        row.orientation = LinearLayout.VERTICAL
        row.setPadding(ctx.dip(16), ctx.dip(10), ctx.dip(16), ctx.dip(10))
        val en = row.longClickTranslateTextView {}
        val cn = TextView(ctx)
        row.addView(cn)
        return SentenceViewHolder(row, en, cn)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val res = holder.itemView.resources
        val active = res.getColor(R.color.theme_green)
        val normal = res.getColor(R.color.text_dark_grey)
        val disabled = res.getColor(R.color.text_light_grey)
        if (holder is FooterViewHolder) {
            holder.last.setTextColor(if (courseIndex > 0) active else disabled)
            holder.next.setTextColor(if (courseIndex < courseCount - 1) active else disabled)
            return
        }
        holder as SentenceViewHolder
        val sentence = datas[position]
        val enSize = floatArrayOf(17f, 20f, 23f)[fontSizeMode.coerceIn(0, 2)]
        holder.en.setTextSize(TypedValue.COMPLEX_UNIT_SP, enSize)
        holder.cn.setTextSize(TypedValue.COMPLEX_UNIT_SP, enSize - 3f)
        holder.en.setTypeface(null, if (sentence.sentenceType == 1) Typeface.BOLD else Typeface.NORMAL)
        holder.en.setTextColor(if (position == playIndex) active else normal)
        holder.cn.setTextColor(if (position == playIndex) active else normal)
        holder.en.visibility = if (showContentMode == 2) View.GONE else View.VISIBLE
        holder.cn.visibility = if (showContentMode == 1) View.GONE else View.VISIBLE
        holder.en.text = selectedText(sentence)
        holder.cn.text = sentence.cn_content
        holder.itemView.setOnClickListener { startPlay(holder.adapterPosition) }
        holder.en.onWordLongClick = { word ->
            sentence.selectText = word
            notifyItemChanged(holder.adapterPosition)
            WordTranslateDialog(holder.itemView.context, { notifyDataSetChanged() }, sentence).show(word)
        }
    }

    /** The English text, with the word being translated marked. */
    private fun selectedText(sentence: SentenceBean): CharSequence? {
        val text = sentence.en_content ?: return null
        val select = sentence.selectText ?: return text
        val start = Regex("\\b" + Regex.escape(select) + "\\b").find(text)?.range?.first ?: return text
        val span = SpannableString(text)
        span.setSpan(BackgroundColorSpan(0xFFC8E6C9.toInt()), start, start + select.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    class SentenceViewHolder(view: View, val en: LongClickTranslateTextView, val cn: TextView) : RecyclerView.ViewHolder(view)

    class FooterViewHolder(view: View, val last: TextView, val next: TextView) : RecyclerView.ViewHolder(view)
}

/** A previous/next-lesson button taking an equal share of the lesson footer row. */
internal fun footerButton(row: LinearLayout, text: String, topPaddingDp: Int = 12): TextView {
    val button = TextView(row.context)
    button.text = text
    button.gravity = Gravity.CENTER
    button.setPadding(0, row.context.dip(topPaddingDp), 0, row.context.dip(12))
    row.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    return button
}
