package com.galbevel.buxue.presenter

import android.os.Looper
import com.galbevel.buxue.net.ApiClient
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import server.StubServer

/**
 * Runs the stand-in server for one test and points the base-URL setting at it; await idles the
 * main looper until a view callback has delivered its result.
 */
class StubServerRule : ExternalResource() {
    /**
     * Set in before(). Tests read it for its URL and for what it received.
     */
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start(0)
        // The API base URL comes from this system property. Setting it per test points every
        // request at this server.
        System.setProperty(ApiClient.BASE_URL_KEY, server.baseUrl())
    }

    override fun after() {
        server.stop()
        // Cleared so a test's override (such as the "gone/" path) does not carry over.
        System.clearProperty(ApiClient.BASE_URL_KEY)
    }

    /**
     * Returns the first non-null value of result, idling the main looper on each pass so posted
     * callbacks run. null means "not yet", so callers map false to null. Fails after 5 s.
     */
    fun <T : Any> await(result: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no view callback within 5 s")
    }
}
