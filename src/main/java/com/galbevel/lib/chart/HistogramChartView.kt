/*
 * Draws a bar chart: setData stores the entries and asks for a redraw, and onDraw gives each entry
 * an equal slot of the width, a bar in the middle half of that slot scaled against the largest
 * number, and the entry's title centred in a text band under the bars.
 */
package com.galbevel.lib.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Bar chart of study time: one bar per entry, its height against the largest number, with the
 * entry's title under the bar.
 */
class HistogramChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var data: List<DataBean> = emptyList()
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2E7D32") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#616161")
        textAlign = Paint.Align.CENTER
        textSize = 10 * resources.displayMetrics.scaledDensity
    }

    fun setData(data: List<DataBean>) {
        this.data = data
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.isEmpty()) return
        // The floor of 1 keeps the division below from being by zero when every number is 0; such
        // entries get bars of zero height.
        val max = data.maxOf { it.number }.coerceAtLeast(1)
        val slot = width.toFloat() / data.size
        val bottom = height - textPaint.textSize * 1.5f
        data.forEachIndexed { i, bean ->
            val left = slot * i + slot / 4
            // Bar height is proportional to number over max, e.g. bottom 300, number 5 and max 10
            // give top 150.
            val top = bottom - (bottom * bean.number / max)
            canvas.drawRect(left, top, left + slot / 2, bottom, barPaint)
            canvas.drawText(bean.title, slot * i + slot / 2, height - textPaint.textSize / 3, textPaint)
        }
    }
}
