/*
 * Checks that local state survives a simulated restart: login details and search history kept in
 * preferences, and objects SerializeManager writes to exam-cache files. restart clears a class's
 * static instance field, so the next getInstance() builds a new object that can only recover what
 * reached storage. The tests treat saves as finishing later, so they poll the file on disk before
 * dropping the instance.
 */
package com.galbevel.buxue.manager

import com.galbevel.buxue.bean.LoginBean
import com.galbevel.buxue.util.SerializePathUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectOutputStream
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    /** Drops a singleton, as a restart of the app does. */
    private fun restart(cls: Class<*>) {
        // The class must declare a static field named instance, or getDeclaredField throws.
        cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun preferencesAndSearchHistorySurviveARestart() {
        restart(SearchHistoryManager::class.java) // an earlier test class's instance holds that test's preferences
        AccountManager.setUserInfo(LoginBean(7, "token-7"))
        AccountManager.setName("Lin")
        val history = SearchHistoryManager.getInstance()
        // The repeated apple must neither add a second entry nor move the first, as the expected
        // [apple, book] shows.
        listOf("apple", "book", "apple").forEach { history.addSearchHistory(it) }
        // Written out here because the restart below discards the in-memory list.
        history.saveSearchHistory()

        restart(SearchHistoryManager::class.java)

        assertEquals(listOf("apple", "book"), SearchHistoryManager.getInstance().getSearchHistory())
        assertTrue(AccountManager.isUserLogin())
        assertEquals(7, AccountManager.getUserId())
        assertEquals("Lin", AccountManager.getName())
        AccountManager.clearUserInfo()
        assertFalse(AccountManager.isUserLogin())
        assertTrue(AccountManager.isVipExpired())
    }

    data class Answers(val examId: Int, val chosen: List<Int>) : Serializable

    @Test
    fun examCacheSavesAndReadsBackAnObjectAfterARestart() {
        val path = SerializePathUtil.getWordExamPath(RuntimeEnvironment.getApplication(), 42)
        SerializeManager.getInstance().save(path, Answers(42, listOf(1, 3)))
        val deadline = System.currentTimeMillis() + 5000
        // Polls up to 5 s for the file to gain bytes; the extra 100 ms lets a write that is
        // already under way finish.
        while (File(path).length() == 0L && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(100)

        restart(SerializeManager::class.java)

        // Equality is the data class's, so examId and the chosen list must both come back from
        // disk unchanged.
        assertEquals(Answers(42, listOf(1, 3)), SerializeManager.getInstance().read(path))
    }

    @Test
    fun quickSavesToOnePathLeaveTheLastOnDisk() {
        val path = SerializePathUtil.getWordExamPath(RuntimeEnvironment.getApplication(), 43)
        // A long answer list and a short one, saved one after the other as fast as answers come.
        val long = Answers(43, List(100_000) { it % 4 })
        // Five rounds alternate a 100,000-entry list with a one-entry list, so the final save
        // holds listOf(4).
        repeat(5) {
            SerializeManager.getInstance().save(path, long)
            SerializeManager.getInstance().save(path, Answers(43, listOf(it)))
        }
        // The expected file content is exactly the standard Java serialization of that final
        // object.
        val last = ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(Answers(43, listOf(4))) } }.toByteArray()
        val onDisk = { File(path).takeIf { it.exists() }?.readBytes() ?: ByteArray(0) }
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for an exact match; the 200 ms pause and recheck catch an earlier long
        // write that lands last.
        while (!onDisk().contentEquals(last) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(200)
        assertTrue(onDisk().contentEquals(last))

        restart(SerializeManager::class.java)
        assertEquals(Answers(43, listOf(4)), SerializeManager.getInstance().read(path))
    }
}
