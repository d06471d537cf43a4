package com.galbevel.buxue.ui

import com.galbevel.buxue.net.ApiClient
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/**
 * The lesson tests' server on this machine: each path answers the JSON given for it (a
 * BaseResponse), the others 404; the base-URL setting points the app at it.
 */
class LessonServer(private val answers: Map<String, String>) {
    val asked = mutableListOf<String>()
    /**
     * Port 0 takes any free port; a backlog of 0 takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val path = ex.requestURI.path
            // The handler runs on the server's thread while the test reads asked, hence the lock.
            synchronized(asked) { asked.add(ex.requestURI.toString()) }
            // Keys are prefixes of the whole URI, query included. With overlapping keys, the first
            // one in the map's order wins.
            val answer = answers.entries.firstOrNull { ex.requestURI.toString().startsWith(it.key) }?.value
            val body = (answer ?: "").toByteArray()
            // -1 means no body at all; HttpServer would read a length of 0 as a chunked reply.
            ex.sendResponseHeaders(if (answer == null) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) ex.responseBody.use { it.write(body) } else ex.close()
        }
        start()
    }

    init {
        // Set once the server is started, since the port is known only then.
        System.setProperty(ApiClient.BASE_URL_KEY, "http://127.0.0.1:${server.address.port}/")
    }

    fun stop() {
        server.stop(0)
        // Cleared so later tests don't reach a stopped server.
        System.clearProperty(ApiClient.BASE_URL_KEY)
    }

    companion object {
        /** Runs the main looper until the condition holds (replies come on other threads). */
        fun until(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 5000
            while (!condition() && System.currentTimeMillis() < end) {
                // Replies are posted to the main looper from other threads, so it is idled on
                // every pass; the sleep lets those threads run. The loop gives up after 5 s.
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
                Thread.sleep(10)
            }
            // One last idle runs what the final reply posted.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }

        fun ok(data: String) = """{"code":0,"msg":"ok","data":$data}"""
    }
}
