/*
 * Serves a 64 KiB file from a local HTTP server, once with a Content-Length and once chunked, and
 * drives UpdateManager.downLoadApk against it. Progress reports are gathered while the main looper
 * is advanced. The test then checks the final state, and checks that openApk starts a view intent
 * for the saved file through a content URI.
 */
package com.galbevel.buxue.manager

import android.content.Intent
import android.os.Looper
import com.galbevel.buxue.task.DownloadApkTask
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {

    @Test
    fun apkDownloadWithOrWithoutALengthReportsProgressAndEndsInTheInstallIntent() {
        val apk = ByteArray(64 * 1024) { it.toByte() }
        // 0: sent in chunks, so the app reads no content length
        for (length in listOf(apk.size.toLong(), 0L)) {
            // Port 0 lets the system choose a free port, which is read back through
            // server.address.
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/app/high-2.0.apk") { it.sendResponseHeaders(200, length); it.responseBody.use { b -> b.write(apk) } }
                start()
            }
            val progress = ArrayList<Int>()
            val manager = UpdateManager.getInstance()
            manager.downLoadApk("http://127.0.0.1:${server.address.port}/app/high-2.0.apk", "2.0", object : DownloadApkTask.OnDownloadListener {
                override fun onDownloadProgress(proress: Int) { progress.add(proress) }
                override fun onDownloadStart() {}
            })
            val deadline = System.currentTimeMillis() + 20_000
            // Stops at 100 or -1 or after 20 s; each pass advances the main looper 10 ms so posted
            // progress callbacks run.
            while (100 !in progress && -1 !in progress && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(5)
            }
            server.stop(0)

            assertEquals(100, progress.last())
            // In both modes there must be more than two reports, the first must be non-negative,
            // and none may be lower than the one before it.
            assertTrue(progress.size > 2 && progress[0] >= 0 && progress.zipWithNext().all { (a, b) -> a <= b })
            assertEquals(2, manager.downloadIngState)
            assertTrue(manager.isApkDownloaded("2.0"))
            assertTrue(manager.openApk("2.0"))
            // Robolectric records the started activity instead of launching it.
            val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("com.galbevel.buxue.high.fileprovider", install.data!!.authority)
            // The version string is appended to high to form the file name.
            assertEquals("/download/high2.0.apk", install.data!!.path)
        }
    }
}
