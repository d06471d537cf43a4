/*
 * Retrofit turns each method into an HTTP request against ApiClient's base URL. GET arguments
 * become query parameters, FormUrlEncoded POST arguments become form fields, and Gson decodes the
 * body into the declared type. Every reply except accessToken's is wrapped in BaseResponse. A
 * method only builds a Call, and nothing is sent until a model enqueues it.
 */
package com.galbevel.buxue.net

import com.galbevel.buxue.bean.AppUpdateBean
import com.galbevel.buxue.bean.BookBean
import com.galbevel.buxue.bean.BookGroupbean
import com.galbevel.buxue.bean.BookWord
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.bean.CourseListBean
import com.galbevel.buxue.bean.DailySentenceBean
import com.galbevel.buxue.bean.EssenceGroupBean
import com.galbevel.buxue.bean.ExamEntity
import com.galbevel.buxue.bean.IrregularWordGroup
import com.galbevel.buxue.bean.LoginBean
import com.galbevel.buxue.bean.OrderBean
import com.galbevel.buxue.bean.PhoneticPractiseEntity
import com.galbevel.buxue.bean.PlatformWordInfo
import com.galbevel.buxue.bean.SentenceBean
import com.galbevel.buxue.bean.SentenceExamEntity
import com.galbevel.buxue.bean.TranslateWordBean
import com.galbevel.buxue.bean.UserInfo
import com.galbevel.buxue.bean.WordBean
import com.galbevel.buxue.bean.WordExamEntity
import com.galbevel.buxue.bean.WordGroupBean
import com.galbevel.buxue.bean.WordInfo
import com.galbevel.buxue.net.bean.ConfigBean
import com.galbevel.buxue.net.bean.CourseInfoBean
import com.galbevel.buxue.net.bean.WeChatAccessTokenBean
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.net.response.AliPayOrderResponse
import com.galbevel.buxue.net.response.VipProductResponse
import com.galbevel.buxue.net.response.WxOrderResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's server, one method per call the models make. Lists are paged by page (from 1).
 */
interface ApiService {
    /**
     * Sends book_id and book_type as queries, for example book/words?book_id=5&book_type=2, and
     * decodes a list of word groups.
     */
    @GET("book/words")
    fun loadBookWords(@Query("book_id") bookId: Int, @Query("book_type") bookType: Int): Call<BaseResponse<List<WordGroupBean>>>

    /**
     * The three paged lesson calls share book_id and page; only hs_lessons decodes CourseListBean
     * units instead of CourseBean items.
     */
    @GET("book/lessons")
    fun loadLessons(@Query("book_id") bookId: Int, @Query("page") page: Int): Call<BaseResponse<List<CourseBean>>>

    @GET("book/hs_lessons")
    fun loadHSLessons(@Query("book_id") bookId: Int, @Query("page") page: Int): Call<BaseResponse<List<CourseListBean>>>

    @GET("book/essence_lessons")
    fun loadEssenceLessons(@Query("book_id") bookId: Int, @Query("page") page: Int): Call<BaseResponse<List<CourseBean>>>

    @GET("lesson/list")
    fun getLessonList(@Query("book_id") bookId: Int, @Query("book_type") bookType: Int): Call<BaseResponse<List<CourseBean>>>

    /**
     * Keyed by lesson_id rather than book_id, with the book type beside it.
     */
    @GET("lesson/info")
    fun getCourseInfo(@Query("lesson_id") id: Int, @Query("book_type") bookType: Int): Call<BaseResponse<CourseInfoBean>>

    @GET("lesson/sentences")
    fun loadSentences(@Query("lesson_id") id: Int, @Query("page") page: Int, @Query("book_type") bookType: Int): Call<BaseResponse<List<SentenceBean>>>

    /**
     * lesson_ids is one comma-joined string built by WordModel, so the words of several lessons
     * come back in one paged list.
     */
    @GET("lesson/words")
    fun loadLessonWords(@Query("lesson_ids") ids: String, @Query("page") page: Int, @Query("book_type") bookType: Int): Call<BaseResponse<List<WordBean>>>

    /**
     * Form POST: the correction text, its lesson and its book type travel in the request body, not
     * the URL.
     */
    @FormUrlEncoded
    @POST("lesson/correct")
    fun correct(@Field("content") content: String, @Field("lesson_id") lessonId: Int, @Field("book_type") bookType: Int): Call<BaseResponse<String>>

    /**
     * Takes the same word argument as word/info below, but decodes a WordInfo rather than a
     * TranslateWordBean.
     */
    @GET("word/search")
    fun searchWord(@Query("word") word: String): Call<BaseResponse<WordInfo>>

    @GET("word/info")
    fun wordInfo(@Query("word") word: String): Call<BaseResponse<TranslateWordBean>>

    /**
     * The whole word list goes as one query value; NumDateModel and PhoneticStudyModel hand the
     * reply to wildcard or Object callbacks through raw casts.
     */
    @GET("word/audio")
    fun getWordUrl(@Query("words") words: String): Call<BaseResponse<List<String>>>

    @GET("word/irregular")
    fun getIrregularWords(): Call<BaseResponse<List<IrregularWordGroup>>>

    /**
     * Takes only book_id; unlike book/words, it sends no book_type.
     */
    @GET("wordbook/words")
    fun loadWordBookWords(@Query("book_id") bookId: Int): Call<BaseResponse<List<BookWord>>>

    @GET("platform/list")
    fun loadPlatform(): Call<BaseResponse<List<String>>>

    @GET("platform/word")
    fun loadPlatformWord(@Query("type") type: String, @Query("word") word: String): Call<BaseResponse<PlatformWordInfo>>

    /**
     * Each exam call takes a single id; the three differ only in path and item type.
     */
    @GET("exam/word")
    fun getWordExam(@Query("id") id: Int): Call<BaseResponse<List<WordExamEntity>>>

    @GET("exam/phonetic")
    fun getPhoneticExam(@Query("id") id: Int): Call<BaseResponse<List<ExamEntity>>>

    @GET("exam/sentence")
    fun getSentenceExam(@Query("id") id: Int): Call<BaseResponse<List<SentenceExamEntity>>>

    /**
     * Declared as ArrayList, not List, so the Call's type matches PhoneticPractiseModel's callback
     * exactly.
     */
    @GET("phonetic/practise")
    fun getPractiseInfo(@Query("id") id: Int): Call<BaseResponse<ArrayList<PhoneticPractiseEntity>>>

    @GET("phonetic/video")
    fun getPhoneticInfo(@Query("id") id: Int): Call<BaseResponse<String>>

    /**
     * The home calls take no arguments; the list calls declare ArrayList to match RecommendModel's
     * callback types.
     */
    @GET("home/daily_sentence")
    fun getDailySentence(): Call<BaseResponse<DailySentenceBean>>

    @GET("home/groups")
    fun getGroupList(): Call<BaseResponse<ArrayList<BookGroupbean>>>

    @GET("home/recommend")
    fun getRecommend(): Call<BaseResponse<ArrayList<BookBean>>>

    @GET("home/essence")
    fun getEssence(): Call<BaseResponse<ArrayList<EssenceGroupBean>>>

    @GET("questions")
    fun getQuestions(): Call<BaseResponse<List<ExamEntity>>>

    @FormUrlEncoded
    @POST("feedback")
    fun feedback(@Field("content") content: String, @Field("contact") contact: String): Call<BaseResponse<String>>

    @FormUrlEncoded
    @POST("order/feedback")
    fun orderFeedback(@Field("order_no") orderNo: String, @Field("content") content: String, @Field("contact") contact: String): Call<BaseResponse<String>>

    /**
     * LoginActivity sends login_type 3 for WeChat, and expires_time 0 when WeChat reported no
     * expiry.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("login_type") loginType: Int, @Field("access_token") accessToken: String,
              @Field("openid") openId: String, @Field("expires_time") expiresTime: Long): Call<BaseResponse<LoginBean>>

    @GET("user/info")
    fun getUserInfo(@Query("token") token: String): Call<BaseResponse<UserInfo>>

    /**
     * BaseResponse<Any> lets Gson decode whatever data holds into generic maps, lists or
     * primitives.
     */
    @FormUrlEncoded
    @POST("user/cancel")
    fun cancel(@Field("token") token: String): Call<BaseResponse<Any>>

    /**
     * The payload is wrapped twice: BaseResponse's data is a VipProductResponse that holds
     * product_list.
     */
    @GET("vip/products")
    fun getVipProduct(): Call<BaseResponse<VipProductResponse>>

    /**
     * Both order calls post the product id with the user's token. In the reply, WeChat's params
     * decode to a WxPayOrder and Alipay's to a plain string.
     */
    @FormUrlEncoded
    @POST("order/wechat")
    fun payByWechat(@Field("pid") pid: String, @Field("token") token: String): Call<BaseResponse<WxOrderResponse>>

    @FormUrlEncoded
    @POST("order/alipay")
    fun payByAlipay(@Field("pid") pid: String, @Field("token") token: String): Call<BaseResponse<AliPayOrderResponse>>

    /**
     * Finds an order by order_no alone; no token goes with it.
     */
    @GET("order/query")
    fun getWxOrder(@Query("order_no") orderNo: String): Call<BaseResponse<OrderBean>>

    @GET("order/list")
    fun getOrderList(@Query("token") token: String): Call<BaseResponse<ArrayList<OrderBean>>>

    @GET("app/version")
    fun getNewVersion(): Call<BaseResponse<AppUpdateBean>>

    @GET("app/config")
    fun getAppConfig(): Call<BaseResponse<ConfigBean>>

    /**
     * The relative path resolves against ApiClient's base URL like every other call, so this token
     * exchange goes to the app's server. Its reply is not wrapped in BaseResponse.
     */
    @GET("sns/oauth2/access_token")
    fun accessToken(@Query("code") code: String): Call<WeChatAccessTokenBean>
}
