/*
 * Exercises the word lookup, exam and feedback presenters against StubServer, each time waiting
 * through StubServerRule.await for a view callback to store a non-null result. The lookup test
 * checks that an inflected form resolves to its headword and that an unknown word gives a success
 * with no entry. Error statuses come from a base URL prefix that answers 404, and feedback is
 * checked by reading what the server recorded.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.PlatformWordInfo
import com.galbevel.buxue.bean.SentenceExamEntity
import com.galbevel.buxue.bean.WordExamEntity
import com.galbevel.buxue.bean.WordInfo
import com.galbevel.buxue.net.ApiClient
import com.galbevel.buxue.view.FeedbackView
import com.galbevel.buxue.view.SearchWordView
import com.galbevel.buxue.view.SentenceExamView
import com.galbevel.buxue.view.WordPlatformView
import com.galbevel.buxue.view.WordExamView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Word lookup, exams and feedback: presenter → model → ApiClient → stand-in server → view. */
@RunWith(RobolectricTestRunner::class)
class WordPresentersTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun aWordFormIsLookedUpUnderItsHeadwordAndAnUnknownWordGivesNoEntry() {
        val results = mutableListOf<Any>()
        val presenter = SearchWordPresenter(object : SearchWordView {
            override fun onSearchError() { results.add("error") }
            // A null entry is stored as none so await can finish on it.
            override fun onSearchSuccess(info: WordInfo?) { results.add(info ?: "none") }
        })
        // The capitalised past form must resolve to the headword go.
        presenter.searchWord("Went")
        val info = stub.await { results.firstOrNull() } as WordInfo
        assertEquals("go", info.base!!.word)
        // single requires exactly one exchange entry with that name.
        assertEquals("gone", info.ec!!.exchange!!.single { it.name == "过去分词" }.word)

        presenter.searchWord("xyzzy")
        assertEquals("none", stub.await { results.getOrNull(1) })
    }

    @Test
    fun anErrorStatusReachesTheDictionariesFailureCallbacks() {
        System.setProperty(ApiClient.BASE_URL_KEY, stub.server.baseUrl() + "gone/") // every call answers 404
        val results = mutableListOf<String>()
        val presenter = PlatformWordPresenter(object : WordPlatformView {
            override fun onLoadPlatformFailed() { results.add("platforms failed") }
            override fun onLoadPlatformSuccess(platforms: List<*>) { results.add("platforms") }
            override fun onLoadWordFailed() { results.add("word failed") }
            override fun onLoadWordSuccess(info: PlatformWordInfo?, word: String) { results.add("word") }
        })
        presenter.requestPlatform()
        // Both the platform list and the word request must reach their failure callbacks, in call
        // order.
        assertEquals("platforms failed", stub.await { results.firstOrNull() })
        presenter.requestWord("uk", "went")
        assertEquals("word failed", stub.await { results.getOrNull(1) })
    }

    @Test
    fun wordAndSentenceExamsArriveAsTheirEntities() {
        var words: List<WordExamEntity>? = null
        WordExamPresenter(object : WordExamView {
            override fun onLoadSuccess(datas: MutableList<WordExamEntity>?) { words = datas }
            override fun onLoadError() {}
        }).loadExam(1)
        // Exam entries keep the server's order, with types 1, 2 and 3.
        assertEquals(listOf(1, 2, 3), stub.await { words }.map { it.type })
        // The third entry's right answers are the list [2].
        assertEquals(listOf(2), words!![2].a!!.right)

        var sentences: List<SentenceExamEntity>? = null
        SentenceExamPresenter(object : SentenceExamView {
            override fun onLoadSuccess(data: MutableList<SentenceExamEntity>?) { sentences = data }
            override fun onLoadError() {}
        }).loadData(1)
        // The blank in the sentence keeps its empty b tags.
        assertEquals("She <b></b> a new book.", stub.await { sentences }[0].q!!.sentence)
    }

    @Test
    fun feedbackIsKeptByTheServer() {
        var sent = false
        FeedbackPresenter(object : FeedbackView {
            override fun onLoadSuccess() { sent = true }
            override fun onLoadError() {}
        }).feedback("The word list is slow", "me@example.org")
        // takeIf keeps await waiting until onLoadSuccess sets sent.
        stub.await { sent.takeIf { it } }
        val feedback = stub.server.feedbacks().single()
        assertEquals("The word list is slow", feedback["content"].asString)
        // The server must store a JSON null order_no for this feedback, since none is given.
        assertTrue(feedback["order_no"].isJsonNull)
    }
}
