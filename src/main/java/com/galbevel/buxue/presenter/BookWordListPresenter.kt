/*
 * Presenter that asks BookWordListModel for the words of the word book with the given id and
 * reports the outcome to its view. Replies arrive on the main thread through ApiClient's executor.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.bean.BookWord
import com.galbevel.buxue.model.BookWordListModel
import com.galbevel.buxue.net.data.BaseResponse
import com.galbevel.buxue.view.BookWordListView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookWordListPresenter(view: BookWordListView, bookId: Int) : BasePresenter<BookWordListView>() {

    /**
     * Nullable, and each callback checks it before use.
     */
    var mView: BookWordListView? = view
    var bookId = bookId
    private val model: BookWordListModel by lazy { BookWordListModel() }

    /** The words of the word book; a failed request reaches onLoadError. */
    fun loadWords() {
        model.loadWords(object : Callback<BaseResponse<List<BookWord>>> {
            override fun onResponse(call: Call<BaseResponse<List<BookWord>>>?, response: Response<BaseResponse<List<BookWord>>>?) {
                mView?.let {
                    // Any HTTP response lands here, including an error without a body; in that
                    // case the view receives null data and has to handle it.
                    it.onLoadSuccess(response?.body()?.data)
                }
            }

            override fun onFailure(call: Call<BaseResponse<List<BookWord>>>?, t: Throwable?) {
                mView?.let {
                    it.onLoadError()
                }
                // The stack trace is printed after the view is told, whether or not a view is
                // attached.
                t?.printStackTrace()
            }
        }, bookId)
    }
}
