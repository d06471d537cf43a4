/*
 * Checks two start-up paths under Robolectric: the manifest's launcher intent resolves to
 * MainActivity, which builds with its pager and a shown window, and SplashPresenter's config
 * request passes an HTTP error from a local LessonServer to the view's error callback.
 */
package com.galbevel.buxue

import com.galbevel.buxue.net.bean.ConfigBean
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.presenter.SplashPresenter
import com.galbevel.buxue.ui.LessonServer
import com.galbevel.buxue.view.SplashView
import retrofit2.HttpException
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherFromTheManifestOpensMainActivity() {
        val context = RuntimeEnvironment.getApplication()
        // The running application must be the App singleton itself.
        assertTrue(App.getInstance() === context)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertNotNull(activity.findViewById(R.id.main_vp))
        assertTrue(activity.window.decorView.isShown)
    }

    @Test
    fun aConfigErrorStatusReachesTheConfigErrorPath() {
        val server = LessonServer(emptyMap()) // every call answers 404 with no body
        try {
            var error: Throwable? = null
            SplashPresenter(object : SplashView {
                override fun onConfigSucc(response: BaseResponse<ConfigBean>, code: Int) {}
                override fun onCofigError(t: Throwable) { error = t }
            }).requestAppConfig()
            // Waits for the asynchronous request to reach onCofigError; the error must be
            // Retrofit's HttpException carrying 404.
            LessonServer.until { error != null }
            assertEquals(404, (error as HttpException).code())
        } finally {
            // Stops the server even when an assertion fails, so later tests do not find it
            // running.
            server.stop()
        }
    }
}
