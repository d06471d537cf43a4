package com.galbevel.buxue.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galbevel.buxue.MainActivity
import com.galbevel.buxue.R
import com.galbevel.buxue.ui.activity.FeedbackActivity
import com.galbevel.buxue.ui.activity.LoginActivity
import com.galbevel.buxue.ui.activity.QuestionsActivity
import com.galbevel.buxue.ui.activity.SettingsActivity
import com.galbevel.buxue.ui.activity.ThemeActivity
import com.galbevel.buxue.ui.activity.UserProActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserPageTest {

    @Test
    fun signedOutUserPageOpensItsScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("登录/注册", activity.requireViewById<TextView>(R.id.m4).text.toString())

        for ((row, screen) in listOf(
            R.id.L1 to LoginActivity::class.java, R.id.C1 to FeedbackActivity::class.java,
            R.id.F1 to QuestionsActivity::class.java,
            R.id.J1 to ThemeActivity::class.java, R.id.i4 to SettingsActivity::class.java,
            R.id.M1 to UserProActivity::class.java,
        )) {
            activity.requireViewById<View>(row).performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
