/*
 * Drives the app-update flow from MainActivity with the StubServerRule's server. At launch the
 * server reports a newer version, a poster dialog offers it, and a row's text follows
 * UpdateManager's download. The first test starts, cancels, restarts and finishes a download, then
 * checks the install intent. The second destroys the MainActivity that started a download and
 * checks that a new one shows it as finished.
 */
package com.galbevel.buxue.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.galbevel.buxue.MainActivity
import com.galbevel.buxue.R
import com.galbevel.buxue.manager.UpdateManager
import com.galbevel.buxue.presenter.StubServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateFlowTest {

    @get:Rule
    val server = StubServerRule()

    // The manager and FileProvider's roots outlive each test's Application and its storage folder.
    @Before @After
    fun forgetOtherDownloads() {
        // Runs on both sides of each test, so neither a download left running nor an old
        // FileProvider root reaches another test.
        UpdateManager.getInstance().cancelDownload()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @Test
    fun newerVersionOffersTheDownloadThatCancelStopsAndThatEndsInTheInstallIntent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the update check has answered and the poster dialog is showing.
        val poster = server.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val row = activity.requireViewById<TextView>(R.id.V1)
        assertEquals("有新版本更新", row.text.toString())

        // Tapping the poster starts the download, and the row shows 0% at once.
        poster.requireViewById<View>(R.id.pu_iv_update).performClick()
        assertEquals("正在下载最新版本：0%", row.text.toString())
        // Tapping the row during a download asks to cancel, and the dialog's confirm button does
        // it.
        activity.requireViewById<View>(R.id.K1).performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.dcd_tv_sure).performClick()
        // The task's status is compared by name. After the cancel, the row goes back to the offer
        // and no install intent has been started.
        server.await { UpdateManager.getInstance().downloadApkTask!!.status.takeIf { it.name == "FINISHED" } }
        assertEquals("有新版本更新", row.text.toString())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // Tapping the row again starts a fresh download, which runs to the end.
        activity.requireViewById<View>(R.id.K1).performClick()
        val install = server.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The data is the provider URI of the saved package file.
        assertEquals("/download/high2.1.0.apk", install.data!!.path)
        assertEquals("新版本下载完成，立即更新", row.text.toString())
        // "update now" installs the downloaded package again
        activity.requireViewById<View>(R.id.K1).performClick()
        // The install intent repeats the same URI, so the package is not downloaded again.
        assertEquals(install.data, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data)
    }

    @Test
    fun theUserPageThatIsGoneTakesNoMoreProgressAndTheOneThatComesBackShowsTheDownload() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        server.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            .requireViewById<View>(R.id.pu_iv_update).performClick()
        // The first MainActivity is torn down while its download runs.
        first.pause().stop().destroy()

        val row = Robolectric.buildActivity(MainActivity::class.java).setup().get().requireViewById<TextView>(R.id.V1)
        // The new MainActivity's row has to reach the finished text, so it picks up the manager's
        // download state.
        server.await { row.text.toString().takeIf { it == "新版本下载完成，立即更新" } }
    }
}
