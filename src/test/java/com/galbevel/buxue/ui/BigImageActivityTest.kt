/*
 * Opens BigImageActivity with a DailySentenceBean in the "data" extra and checks that both
 * sentences and a day label are shown.
 */
package com.galbevel.buxue.ui

import android.content.Intent
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.DailySentenceBean
import com.galbevel.buxue.ui.activity.BigImageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BigImageActivityTest {

    @Test
    fun dailySentenceIsShownOverItsPicture() {
        val sentence = DailySentenceBean().apply {
            // Only the texts are checked, so nothing waits for the picture at this address to
            // load.
            en_sentence = "Every day is a new beginning."; cn_sentence = "每一天都是新的开始。"; background_img = "http://127.0.0.1:9/day.jpg"
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), BigImageActivity::class.java).putExtra("data", sentence)
        val activity = Robolectric.buildActivity(BigImageActivity::class.java, intent).setup().get()
        assertEquals("Every day is a new beginning.", activity.findViewById<TextView>(R.id.bi_tv_en_sentence)!!.text.toString())
        assertEquals("每一天都是新的开始。", activity.findViewById<TextView>(R.id.bi_tv_cn_sentence)!!.text.toString())
        // Only the length of the day text is checked, not its value.
        assertEquals(2, activity.findViewById<TextView>(R.id.bi_tv_day)!!.text.length)
    }
}
