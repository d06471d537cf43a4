/*
 * Checks the lesson notification that AudioNotifyManager posts: updateRemoteViews shows it under
 * id 100 with the lesson number and book name, each of its four clickable views sends one
 * broadcast, and cancel removes it. A receiver registered for the five App actions records every
 * broadcast's action in arrival order, so the test can compare the sequence with the clicks.
 */
package com.galbevel.buxue.manager

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.CourseBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioNotifyManagerTest {

    @Test
    fun theLessonNotificationsButtonsBroadcastToThePlayersScreens() {
        val app = RuntimeEnvironment.getApplication()
        val heard = ArrayList<String>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { heard.add(intent!!.action!!) }
        }
        val filter = IntentFilter().apply {
            listOf(App.getACTION_PRV(), App.getACTION_PLAY(), App.getACTION_PAUSE(), App.getACTION_NEXT(), App.getOPEN_APP()).forEach { addAction(it) }
        }
        // Not exported, so only this app's broadcasts reach the receiver.
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        val course = CourseBean().apply { no = 12; book_name = "New Concept 2"; book_id = 1; current_index = 3; course_count = 96 }

        AudioNotifyManager.getInstance().updateRemoteViews(course)
        // Runs pending main-looper work before the notification is read.
        shadowOf(Looper.getMainLooper()).idle()

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100)
        // Inflates the RemoteViews into real views so their texts can be read and their clicks
        // performed.
        val views = notification.contentView.apply(app, FrameLayout(app))
        assertEquals("Lesson 12", views.findViewById<TextView>(R.id.nap_tv_title)!!.text.toString())
        assertEquals("New Concept 2", views.findViewById<TextView>(R.id.nap_tv_description)!!.text.toString())
        listOf(R.id.nap_iv_last, R.id.nap_iv_play, R.id.nap_iv_next, R.id.nap_root).forEach { views.findViewById<android.view.View>(it)!!.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // Clicking last, play, next and the root gives PRV, PLAY, NEXT and OPEN_APP in that order;
        // PAUSE is not among them.
        assertEquals(listOf(App.getACTION_PRV(), App.getACTION_PLAY(), App.getACTION_NEXT(), App.getOPEN_APP()), heard)

        AudioNotifyManager.getInstance().cancel()
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }
}
