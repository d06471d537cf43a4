package com.galbevel.buxue.ui.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.buxue.bean.WordBean;
import com.galbevel.buxue.bean.WordGroupBean;
import com.galbevel.buxue.ui.activity.ui.AllWordActivityUI;
import com.galbevel.buxue.view.AllWordView;

import f.o.g_2;
import f.r.d.h_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.anko.i_2;

public final class AllWordActivity extends BaseActivity<AllWordView, com.galbevel.buxue.l.a_2> implements AllWordView {
    private com.galbevel.buxue.h.a_2 adapter;
    private Integer bookId;
    private ArrayList<AllWordBean> datas = new ArrayList<>();
    private AllWordActivityUI ui;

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
    public com.galbevel.buxue.l.a_2 createPresenter() {
        Integer num = this.bookId;
        // bookId is set in dealIntent, so dealIntent must run before the presenter is created or
        // this check fails.
        h_2.a(num);
        return new com.galbevel.buxue.l.a_2(this, num.intValue(), 0);
    }


    @Override
    public void dealIntent() {
        super.dealIntent();
        // A missing "bookId" extra becomes -1 rather than null, so the presenter always receives a
        // number.
        this.bookId = Integer.valueOf(getIntent().getIntExtra("bookId", -1));
    }

    public final com.galbevel.buxue.h.a_2 getAdapter() {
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
        com.galbevel.buxue.l.a_2 presenter = getPresenter();
        h_2.a(presenter);
        // Loading starts before the adapter exists; onLoadSuccess skips the adapter while it is
        // null, so a result arriving that early is kept in datas without a refresh.
        presenter.a(com.galbevel.buxue.i.b_2.a(this));
        // The adapter is built over the same datas list that onLoadSuccess refills, so clearing
        // and refilling it in place keeps them in sync.
        this.adapter = new com.galbevel.buxue.h.a_2(this.datas, null, 0);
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
    }

    @Override
    public void onLoadError() {
    }

    @Override
    public void onLoadSuccess(List<WordGroupBean> list) {
        // A null list leaves the current rows unchanged; an empty list clears them.
        if (list != null) {
            // Flatten the groups: a header row (type 0) per lesson, followed by its word rows (type 1)
            ArrayList arrayList = new ArrayList();
            for (WordGroupBean wordGroupBean : list) {
                // A header row carries only the lesson title; lessonId and lesson_no stay 0.
                AllWordBean allWordBean = new AllWordBean();
                allWordBean.setType(0);
                allWordBean.setLesson_title(wordGroupBean.getTitle());
                arrayList.add(allWordBean);
                List<WordBean> list2 = wordGroupBean.getList();
                // A lesson with a null word list still gets its header row, with no word rows
                // beneath it.
                if (list2 != null) {
                    Iterator<WordBean> it = list2.iterator();
                    while (it.hasNext()) {
                        AllWordBean allWordBean2 = new AllWordBean();
                        allWordBean2.setType(1);
                        allWordBean2.setWord(it.next());
                        arrayList.add(allWordBean2);
                    }
                }
            }
            ArrayList<AllWordBean> arrayList2 = this.datas;
            h_2.a(arrayList2);
            // Rows are replaced, never appended, so repeated loads do not duplicate content. Two
            // lessons with 3 and 2 words give 2 + 5 = 7 rows.
            arrayList2.clear();
            ArrayList<AllWordBean> arrayList3 = this.datas;
            h_2.a(arrayList3);
            g_2.a((Collection) arrayList3, (Iterable) arrayList);
            com.galbevel.buxue.h.a_2 adapter = this.adapter;
            if (adapter != null) {
                adapter.a(this.datas);
            }
            com.galbevel.buxue.h.a_2 adapter2 = this.adapter;
            if (adapter2 != null) {
                adapter2.notifyDataSetChanged();
            }
        }
    }

    public final void setAdapter(com.galbevel.buxue.h.a_2 adapter) {
        this.adapter = adapter;
    }

    public final void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    @Override
    public void setContentView() {
        this.ui = new AllWordActivityUI();
        AllWordActivityUI allWordActivityUI = this.ui;
        h_2.a(allWordActivityUI);
        i_2.a(allWordActivityUI, this);
    }

    public final void setDatas(ArrayList<AllWordBean> datas) {
        h_2.c(datas, "<set-?>");
        this.datas = datas;
    }

    public final void setUi(AllWordActivityUI ui) {
        this.ui = ui;
    }
}
