/*
 * Covers the book and lesson presenters: each test calls a presenter, waits through
 * StubServerRule.await for the view callback to leave a non-null result, and checks the data
 * StubServer sent back. Failure paths are reached by stopping the server or by pointing the base
 * URL at a prefix that answers 404. Some tests also read what the server recorded, such as an
 * error report, to check what the presenter sent.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.bean.BookGroupbean
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.CourseListBean
import com.galbevel.buxue.bean.DailySentenceBean
import com.galbevel.buxue.bean.EssenceGroupBean
import com.galbevel.buxue.bean.SentenceBean
import com.galbevel.buxue.bean.WordBean
import com.galbevel.buxue.bean.WordGroupBean
import com.galbevel.buxue.net.ApiClient
import com.galbevel.buxue.net.bean.CourseInfoBean
import com.galbevel.buxue.view.AllWordView
import com.galbevel.buxue.view.CorrectView
import com.galbevel.buxue.view.CourseListView
import com.galbevel.buxue.view.CourseView
import com.galbevel.buxue.view.RecommendView
import com.galbevel.buxue.view.SentenceView
import com.galbevel.buxue.view.WordView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** Books and lessons: presenter → model → ApiClient → stand-in server → view callback. */
@RunWith(RobolectricTestRunner::class)
class LessonPresentersTest {
    @get:Rule
    val stub = StubServerRule()

    /**
     * Maps every outcome to a non-null value, an empty list for null data and error for failure,
     * so await can stop on any of them.
     */
    private fun allWordView(onResult: (Any) -> Unit) = object : AllWordView {
        override fun onLoadSuccess(data: MutableList<WordGroupBean>?) = onResult(data ?: emptyList<WordGroupBean>())
        override fun onLoadError() = onResult("error")
    }

    @Test
    fun bookWordsComeGroupedByLessonWithTheirSounds() {
        var result: Any? = null
        AllWordPresenter(allWordView { result = it }, 1, 0).requestCourseWordsData()
        @Suppress("UNCHECKED_CAST")
        val groups = stub.await { result } as List<WordGroupBean>

        // Groups must arrive in lesson order 1, 2, 3.
        assertEquals(listOf(1, 2, 3), groups.map { it.lesson_no })
        // The second word of the first lesson.
        val bag = groups[0].list!![1]
        assertEquals("bag" to "n. 包；袋", bag.en_content to bag.cn_content)
        // The audio URL is really fetched, and its first four bytes must be the RIFF container
        // signature.
        val sound = URL(bag.getAudioUrl(0)).openStream().use { it.readBytes() }
        assertEquals("RIFF", String(sound, 0, 4))
    }

    @Test
    fun aStoppedServerReachesOnLoadError() {
        // With the server stopped the request cannot connect, which must end in onLoadError.
        stub.server.stop()
        var result: Any? = null
        AllWordPresenter(allWordView { result = it }, 1, 0).requestCourseWordsData()
        assertEquals("error", stub.await { result })
    }

    @Test
    fun aHighSchoolBookListsItsLessonsByUnit() {
        var units: List<CourseListBean>? = null
        CourseListPresenter(object : CourseListView {
            override fun onLoadSuccess(data: MutableList<CourseBean>?) {}
            override fun onLoadHSSuccess(data: MutableList<CourseListBean>?) { units = data }
            override fun onLoadEssenceSuccess(data: MutableList<CourseBean>?) {}
            override fun onLoadError() {}
        }, 3, 1).requestCourseData(null)
        val result = stub.await { units }
        assertEquals(listOf("Unit 1 Friends", "Unit 2 Travel"), result.map { it.title })
        // Lessons inside the first unit keep their ids, 301 then 302.
        assertEquals(listOf(301, 302), result[0].list!!.map { it.id })
    }

    @Test
    fun lessonSentencesFollowTheSpokenTitleAndQuestion() {
        var result: Pair<List<SentenceBean>, Boolean>? = null
        val presenter = SentencePresenter(object : SentenceView {
            override fun onLoadSuccess(t: MutableList<SentenceBean>?, play: Boolean) { result = t!! to play }
            override fun onLoadError(play: Boolean) {}
        }, 101, 0)
        // The true flag must come back unchanged as the play argument of onLoadSuccess.
        presenter.requestCourseSentencesData(1, true)
        val (sentences, play) = stub.await { result }

        assertEquals(true, play)
        // isLoading must already be false once the result is delivered.
        assertFalse(presenter.isLoading)
        assertEquals(listOf("Good morning, Tom.", "Good morning, Anna.", "Is this your bag?", "Yes, it is. Thank you."),
            sentences.map { it.en_content })
        // The second sentence's audio window runs from 6000 to 8000.
        assertEquals(6000 to 8000, sentences[1].en_audio_start_time to sentences[1].en_audio_end_time)
    }

    @Test
    fun aLessonsWordsComePageByPage() {
        val pages = mutableListOf<List<*>>()
        val presenter = WordPresenter(object : WordView {
            override fun onLoadSuccess(words: List<*>?) { pages.add(words!!) }
            override fun onLoadError() {}
        }, 101, 0)
        presenter.requestCourseWordsData(1)
        // filterIsInstance counts only WordBean items, since the view receives a list of unknown
        // element type.
        assertEquals(3, stub.await { pages.firstOrNull() }.filterIsInstance<WordBean>().size)
        // The lesson's three words fill one page, so the second is empty.
        presenter.requestCourseWordsData(2)
        // Page 2 must be an empty list rather than an error or null.
        assertEquals(emptyList<Any>(), stub.await { pages.getOrNull(1) })
    }

    @Test
    fun courseInfoNamesTheNextLessonUntilTheBookEnds() {
        val infos = mutableListOf<CourseInfoBean?>()
        val presenter = CoursePresenter(object : CourseView {
            override fun loadCourseInfoFailed() {}
            override fun loadCourseInfoSuccess(bean: CourseInfoBean?, autoPlay: Boolean) { infos.add(bean) }
        })
        presenter.getCourseInfo(101, true, 0)
        // Lesson 101 names 102 as next, while 103 must have no next lesson.
        assertEquals(102, stub.await { infos.firstOrNull() }.next_lesson!!.id)
        presenter.getCourseInfo(103, true, 0)
        assertNull(stub.await { infos.getOrNull(1) }.next_lesson)
    }

    @Test
    fun anErrorReportIsKeptAndTheLessonsAreListed() {
        var lessons: List<CourseBean>? = null
        var sent = false
        val presenter = CorrectPresenter(object : CorrectView {
            override fun onLoadSuccess() { sent = true }
            override fun onLoadError() {}
            override fun onLoadLessonSuccess(datas: MutableList<CourseBean>?) { lessons = datas }
            override fun onLoadLessonFailed() {}
        })
        presenter.getLessonList(3, 1)
        // Lesson titles must come in the server's order.
        assertEquals(listOf("A good friend", "Letters", "A trip"), stub.await { lessons }.map { it.en_title })

        presenter.correct("Lesson 2: 'letter' is misspelt", 302, 1)
        // takeIf keeps await waiting until onLoadSuccess sets sent.
        stub.await { sent.takeIf { it } }
        val report = stub.server.reports().single()
        // The server must hold exactly one report, with the lesson id and text passed to correct.
        assertEquals(302 to "Lesson 2: 'letter' is misspelt", report["lesson_id"].asInt to report["content"].asString)
    }

    @Test
    fun anErrorStatusReachesTheFailureCallbacks() {
        System.setProperty(ApiClient.BASE_URL_KEY, stub.server.baseUrl() + "gone/") // every call answers 404
        val results = mutableListOf<String>()
        RecommendPresenter(object : RecommendView {
            override fun onDailySentenceSuccess(bean: DailySentenceBean?) { results.add("daily sentence") }
            override fun onDailySentenceFailed() { results.add("daily sentence failed") }
            override fun onGroupListSuccess(groups: ArrayList<BookGroupbean>?) {}
            override fun onGroupListFailed() {}
            override fun onRecommendSuccess(books: ArrayList<BookBean>?) {}
            override fun onRecommendFailed() {}
            override fun onEssenceSuccess(groups: ArrayList<EssenceGroupBean>?) {}
            override fun onEssenceFailed() {}
        }).requestDailySentence()
        // Each request must reach its own failure callback; results index 0 and 1 track the two
        // presenters in call order.
        assertEquals("daily sentence failed", stub.await { results.firstOrNull() })

        CorrectPresenter(object : CorrectView {
            override fun onLoadSuccess() {}
            override fun onLoadError() {}
            override fun onLoadLessonSuccess(datas: MutableList<CourseBean>?) { results.add("lessons") }
            override fun onLoadLessonFailed() { results.add("lessons failed") }
        }).getLessonList(3, 1)
        assertEquals("lessons failed", stub.await { results.getOrNull(1) })
    }
}
