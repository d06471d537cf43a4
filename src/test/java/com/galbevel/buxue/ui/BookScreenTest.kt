package com.galbevel.buxue.ui

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.activity.BookActivity
import com.galbevel.buxue.ui.fragment.AllWordFragment
import com.galbevel.buxue.ui.fragment.CourseListFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The book page on the stand-in server: header, lesson tab, all-words tab, font size, share. */
@RunWith(RobolectricTestRunner::class)
class BookScreenTest {
    @get:Rule
    val stub = StubServerRule()

    private fun open(): BookActivity {
        val book = BookBean(id = 1, bookType = 0, name = "Starter English", subtitle = "First steps", thumb = "x", courseCount = 3)
        val intent = Intent(RuntimeEnvironment.getApplication(), BookActivity::class.java).putExtra("book", book)
        return Robolectric.buildActivity(BookActivity::class.java, intent).setup().get()
    }

    @Test
    fun theBookPageListsItsLessonsAndItsWordsByLesson() {
        val activity = open()
        assertEquals("Starter English", activity.findViewById<TextView>(R.id.ab_tv_title).text.toString())
        assertEquals("First steps", activity.findViewById<TextView>(R.id.ab_tv_desc).text.toString())
        val lessons = activity.fragmentContainers[0] as CourseListFragment
        stub.await { if (lessons.datas.size == 3) true else null }
        assertEquals("At the park", lessons.datas[2].course!!.en_title)

        activity.findViewById<ViewPager>(R.id.ab_vp_book).currentItem = 1
        val words = activity.fragmentContainers[1] as AllWordFragment
        stub.await { if (words.datas.isNotEmpty()) true else null }
        assertEquals(listOf(0, 1, 1, 1, 0), words.datas.take(5).map { it.type })
        assertEquals("bag", words.datas[2].word!!.en_content)
        assertEquals(3, words.lessons.size)

        words.onJump(2)
        words.adapter!!.currentPos = 1
        words.next(false)
        assertEquals(2, words.adapter!!.currentPos)
        words.adapter!!.setListMode(2)
        assertEquals(2, words.adapter!!.getListMode())
    }

    @Test
    fun theFontSizeCyclesAndIsKeptAndShareOpensAChooser() {
        val activity = open()
        activity.findViewById<ImageView>(R.id.ab_iv_font).performClick()
        assertEquals(1, activity.fontSizeMode)
        assertEquals(1, open().fontSizeMode)

        activity.findViewById<ImageView>(R.id.ab_iv_share).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }
}
