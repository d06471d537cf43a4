/*
 * Opens PhoneticExamResultActivity under Robolectric on two answered phonetic questions, starting
 * at position 1, and checks how the shown page marks each choice. question packs a word, its
 * choices, the right choice counted from 1 and the chosen one counted from 0, as the expected
 * marks below require. page reads the shown page back as drawable resources and answer texts.
 * After moving the pager, the main looper must be idled before reading, so that the posted view
 * work has run.
 */
package com.galbevel.buxue.ui.phonetic

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.ExamAnswer
import com.galbevel.buxue.bean.ExamQuestion
import com.galbevel.buxue.bean.PhoneticExamEntity
import com.galbevel.buxue.ui.activity.PhoneticExamResultActivity
import com.galbevel.buxue.widget.PhoneticExamResultView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneticExamResultActivityTest {

    private fun question(type: Int, word: String?, choices: List<String>, right: Int, chosen: Int) = PhoneticExamEntity(
        type,
        ExamQuestion().apply { title = "选出音标"; this.word = word },
        ExamAnswer().apply { this.choices = choices; this.right = listOf(right); answers = arrayListOf(chosen) })

    /** The background of each choice row, and the two answer lines, of the page shown. */
    private fun page(activity: PhoneticExamResultActivity): List<Any> {
        val pager = activity.findViewById<ViewPager>(R.id.exam_result_pager)!!
        // Climbs two parents up from the type label to reach the PhoneticExamResultView of the
        // current fragment, so a change in that layout's nesting breaks this cast.
        val view = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(pager.currentItem).view!!.findViewById<View>(R.id.vpe_tv_type)!!.parent.parent as PhoneticExamResultView
        val choices = view.findViewById<RecyclerView>(R.id.vpe_recycler_choices)!!
        // The shadow's createdFromResId gives the drawable resource that each row background was
        // made from, in row order.
        val rows = (0 until choices.childCount).map { shadowOf(choices.getChildAt(it).background).createdFromResId }
        return rows + view.findViewById<TextView>(R.id.vper_tv_right_answer)!!.text.toString() +
            view.findViewById<TextView>(R.id.vper_tv_my_answer)!!.text.toString()
    }

    @Test
    fun opensAtTheChosenQuestionAndMarksEachAnswer() {
        val data = arrayListOf(
            question(2, "see", listOf("ɪ", "iː"), 2, 1),
            question(2, "sit", listOf("ɪ", "iː", "e"), 1, 2))
        val intent = Intent(RuntimeEnvironment.getApplication(), PhoneticExamResultActivity::class.java)
            .putExtra("data", data).putExtra("position", 1)
        val activity = Robolectric.buildActivity(PhoneticExamResultActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val pager = activity.findViewById<ViewPager>(R.id.exam_result_pager)!!
        assertEquals(1, pager.currentItem)
        // Second question: right=1 marks row 0 right and reads A, chosen=2 marks row 2 wrong and
        // reads C, and row 1 stays normal.
        assertEquals(listOf(R.drawable.bg_answer_right, R.drawable.bg_answer_normal, R.drawable.bg_answer_wrong,
            "正确答案: A", "你的答案: C"), page(activity))

        pager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        // First question: right=2 and chosen=1 both point at row 1, so it is marked right, nothing
        // is marked wrong, and both lines read B.
        assertEquals(listOf(R.drawable.bg_answer_normal, R.drawable.bg_answer_right, "正确答案: B", "你的答案: B"), page(activity))
    }
}
