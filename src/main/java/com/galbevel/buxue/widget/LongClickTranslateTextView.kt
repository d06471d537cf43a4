package com.galbevel.buxue.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/**
 * A sentence's English text: a long press picks the word under the finger and hands it to
 * onWordLongClick (letters, apostrophes and inner hyphens make a word).
 */
class LongClickTranslateTextView(context: Context) : AppCompatTextView(context) {

    var onWordLongClick: ((word: String) -> Unit)? = null
    private var downX = 0f
    private var downY = 0f

    init {
        // Returning false when no word is under the finger leaves the long press unhandled.
        setOnLongClickListener {
            val word = wordAt(downX, downY)
            if (word != null) onWordLongClick?.invoke(word)
            word != null
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the DOWN point is kept: the long press fires while the finger is still at that
        // spot.
        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
        }
        return super.onTouchEvent(event)
    }

    /** The word at a point of this view, or null when the point is not on a word. */
    fun wordAt(x: Float, y: Float): String? {
        val text = text?.toString() ?: return null
        if (text.isEmpty()) return null
        // Before layout exists, offset 0 is used, which picks the first word.
        val offset = if (layout != null) getOffsetForPosition(x, y) else 0
        return wordAt(text, offset)
    }

    companion object {
        private fun isWordChar(c: Char) = c.isLetter() || c == '\'' || c == '-'

        /**
         * text must be non-empty, since coerceIn(0, -1) throws.
         */
        fun wordAt(text: String, offset: Int): String? {
            var pos = offset.coerceIn(0, text.length - 1)
            if (!isWordChar(text[pos]) && pos > 0 && isWordChar(text[pos - 1])) pos--
            if (!isWordChar(text[pos])) return null
            // Apostrophes and hyphens at either end are trimmed. A run made only of them yields
            // null.
            var start = pos
            var end = pos
            while (start > 0 && isWordChar(text[start - 1])) start--
            while (end < text.length - 1 && isWordChar(text[end + 1])) end++
            return text.substring(start, end + 1).trim('\'', '-').ifEmpty { null }
        }
    }
}
