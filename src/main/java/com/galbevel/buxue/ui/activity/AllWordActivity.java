/*
 * Shows every word of one book as a single list, with a lesson header row followed by that
 * lesson's word rows. The book id comes from the intent and is used to build the presenter, and
 * initData starts the request. onLoadSuccess flattens the lesson groups into datas, and
 * onLoadError switches the placeholder to its error state. The adapter and the activity share the
 * datas list, so rows change only through clear and addAll on it, followed by a notify.
 */
package com.galbevel.buxue.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.buxue.adapter.AllWordListAdapter;
import com.galbevel.buxue.bean.WordBean;
import com.galbevel.buxue.bean.WordGroupBean;
import com.galbevel.buxue.presenter.AllWordPresenter;
import com.galbevel.buxue.ui.activity.ui.AllWordActivityUI;
import com.galbevel.buxue.view.AllWordView;
import com.galbevel.buxue.widget.EmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoContextKt;

public final class AllWordActivity extends BaseActivity<AllWordView, AllWordPresenter> implements AllWordView {
    private AllWordListAdapter adapter;
    /**
     * Read from the intent in dealIntent and passed to the presenter in createPresenter.
     */
    private Integer bookId;
    private ArrayList<AllWordBean> datas = new ArrayList<>();
    private AllWordActivityUI ui;

    /**
     * One list row: type 0 is a lesson header that uses the lesson fields, and type 1 is a word
     * row that uses word. The fields a row does not use keep their defaults.
     */
    public static final class AllWordBean implements Serializable {
        private int lessonId;
        private int lesson_no;
        private String lesson_title;
        private int type;
        private WordBean word;

        public final int getLessonId() {
            return this.lessonId;
        }

        public final int getLesson_no() {
            return this.lesson_no;
        }

        public final String getLesson_title() {
            return this.lesson_title;
        }

        public final int getType() {
            return this.type;
        }

        public final WordBean getWord() {
            return this.word;
        }

        public final void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }

        public final void setLesson_no(int lesson_no) {
            this.lesson_no = lesson_no;
        }

        public final void setLesson_title(String lesson_title) {
            this.lesson_title = lesson_title;
        }

        public final void setType(int type) {
            this.type = type;
        }

        public final void setWord(WordBean word) {
            this.word = word;
        }
    }


    @Override
    public AllWordPresenter createPresenter() {
        Integer bookId = this.bookId;
        // Throws if dealIntent has not yet set bookId, so dealIntent must run before the presenter
        // is created.
        Intrinsics.checkNotNull(bookId);
        return new AllWordPresenter(this, bookId.intValue(), 0);
    }


    @Override
    public void dealIntent() {
        super.dealIntent();
        // getIntExtra returns -1 when the extra is absent, so bookId is never null after this; an
        // absent id reaches the presenter as -1.
        this.bookId = Integer.valueOf(getIntent().getIntExtra("bookId", -1));
    }

    public final AllWordListAdapter getAdapter() {
        return this.adapter;
    }

    public final Integer getBookId() {
        return this.bookId;
    }

    public final ArrayList<AllWordBean> getDatas() {
        return this.datas;
    }

    public final AllWordActivityUI getUi() {
        return this.ui;
    }


    @Override
    public void initData() {
        super.initData();
        AllWordPresenter presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        // The request starts before the adapter exists. onLoadSuccess skips a null adapter but
        // still fills datas, and the adapter built next wraps that same list.
        presenter.requestCourseWordsData();
        this.adapter = new AllWordListAdapter(this.datas, null, 0);
        AllWordActivityUI allWordActivityUI = this.ui;
        if (allWordActivityUI != null) {
            RecyclerView recycler = allWordActivityUI.getRecycler();
            if (recycler != null) {
                recycler.setAdapter(this.adapter);
            }
        }
    }


    @Override
    public void initView() {
        super.initView();
        initEmptyView();
        // State 3 is set before the first request and before each retry; onLoadError sets 4 and
        // onLoadSuccess sets 2.
        getEmptyView().setState(3);
        getEmptyView().setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public final void onclick(View view) {
                // A tap on the error state loads the book again.
                getEmptyView().setState(3);
                getPresenter().requestCourseWordsData();
            }
        });
    }

    @Override
    public void onLoadError() {
        getEmptyView().setState(4);
    }

    @Override
    public void onLoadSuccess(List<WordGroupBean> list) {
        // A null list (the server refused, e.g. an unknown book) leaves the current rows unchanged
        // and shows the error state; an empty list clears them.
        if (list == null) {
            onLoadError();
        } else {
            getEmptyView().setState(2);
            // Flatten the groups: a header row (type 0) per lesson, followed by its word rows (type 1)
            ArrayList<AllWordBean> rows = new ArrayList<>();
            for (WordGroupBean wordGroupBean : list) {
                // A header row carries the lesson title and number (the adapter shows "Lesson N" for
                // book type 0); lessonId stays 0.
                AllWordBean header = new AllWordBean();
                header.setType(0);
                header.setLesson_title(wordGroupBean.getTitle());
                header.setLesson_no(wordGroupBean.getLesson_no());
                rows.add(header);
                List<WordBean> words = wordGroupBean.getList();
                if (words != null) {
                    Iterator<WordBean> it = words.iterator();
                    while (it.hasNext()) {
                        AllWordBean wordRow = new AllWordBean();
                        wordRow.setType(1);
                        wordRow.setWord(it.next());
                        rows.add(wordRow);
                    }
                }
            }
            // Clearing and refilling the existing list, rather than assigning rows, keeps the list
            // object the adapter holds. Example: a lesson with three words and a lesson with none
            // give header, word, word, word, header, which is five rows.
            ArrayList<AllWordBean> oldRows = this.datas;
            Intrinsics.checkNotNull(oldRows);
            oldRows.clear();
            ArrayList<AllWordBean> datas = this.datas;
            Intrinsics.checkNotNull(datas);
            CollectionsKt.addAll(datas, rows);
            AllWordListAdapter adapter = this.adapter;
            if (adapter != null) {
                // Passes the same list again, then notifyDataSetChanged redraws every row, since
                // the positions and row types may all have changed.
                adapter.setWords(this.datas);
            }
            AllWordListAdapter adapter2 = this.adapter;
            if (adapter2 != null) {
                adapter2.notifyDataSetChanged();
            }
        }
    }

    public final void setAdapter(AllWordListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    @Override
    public void setContentView() {
        this.ui = new AllWordActivityUI();
        // Builds the views in code and makes them the content; ui, and so its recycler, stays null
        // until this runs, which is why initData checks both.
        AnkoContextKt.setContentView(this.ui, this);
    }

    public final void setDatas(ArrayList<AllWordBean> datas) {
        // Replaces only this field; nothing here passes the new list to the adapter until the next
        // onLoadSuccess calls setWords.
        Intrinsics.checkNotNullParameter(datas, "<set-?>");
        this.datas = datas;
    }

    public final void setUi(AllWordActivityUI ui) {
        this.ui = ui;
    }
}
