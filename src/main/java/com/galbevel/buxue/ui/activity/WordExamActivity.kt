/*
 * Runs a word-practice exam: the question list comes from saved instance state, from a serialized
 * local cache read on an IO thread, or from the presenter, and each WordExamEntity becomes one
 * WordExamFragment page in the ViewPager. The shared fields data, fragmentContainers, startTime
 * and savePos are rebuilt together by initData, onGetLocalExamSuccess and onLoadSuccess. The next
 * button moves on only once the current entity is answered. On the last page it submits: elapsed
 * time is stored on the first entity, the result layout replaces the exam, and the list is written
 * back to the cache. An exam found fully answered later therefore opens straight on the result
 * page.
 */
package com.galbevel.buxue.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.PageAdapter
import com.galbevel.buxue.bean.WordExamEntity
import com.galbevel.buxue.ui.fragment.WordExamFragment
import com.galbevel.buxue.view.WordExamView
import com.galbevel.buxue.widget.EmptyView
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.act_exam.*
import com.galbevel.buxue.presenter.WordExamPresenter
import io.reactivex.schedulers.Schedulers
import com.galbevel.buxue.util.SerializePathUtil
import com.galbevel.buxue.util.Util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import com.galbevel.buxue.manager.SerializeManager
import java.io.Serializable

/**
 * Implements WordExamView, so the presenter reports back through onLoadSuccess and onLoadError
 * after loadExam.
 */
class WordExamActivity : BaseActivity<WordExamView, WordExamPresenter>(), WordExamView {
    private var adapter: PageAdapter<Fragment>? = null
    //当前试卷ID
    private var examId: Int = 0

    //当前试卷本地数据
    private var data: ArrayList<WordExamEntity>? = null
    private var fragmentContainers: ArrayList<Fragment>? = null
    /**
     * Right-hand gap in pixels between result circles in the six-column grid; computed in initData
     * and read by MyItemDecoration.
     */
    private var resultCircleSpan: Int = 0
    /**
     * Millisecond timestamp when the current attempt began; 0 means not started yet, and
     * submitting turns it into the elapsed time.
     */
    private var startTime: Long = 0
    //保存的页面位置，-1 表示显示结果页
    var savePos = 0

    /**
     * 检查整套题是否已经终止
     */
    private fun isExamFinished(): Boolean {
        // The return false inside the inline forEach exits isExamFinished itself. A null list and
        // an empty list both count as finished.
        return data?.let { datas ->
            datas.forEach { entity ->
                if (!entity.isAnswered) return false
            }
            true
        } ?: true
    }


    /**
     * 获取本地缓存
     */
    private fun onGetLocalExamSuccess(cached: Serializable?) {
        // Any value that is not a list, including null from the newExam path or a failed read,
        // falls back to a presenter load. The cast assumes every element is a WordExamEntity.
        if (cached is MutableList<*>) {
            fragmentContainers?.clear()
            data = ArrayList<WordExamEntity>().apply {
                addAll(cached as MutableList<WordExamEntity>)
            }
            data?.forEach {
                fragmentContainers?.add(WordExamFragment.getInstance(it))
            }
            adapter = PageAdapter(supportFragmentManager, fragmentContainers)
            viewPager.adapter = adapter
            tvProgress.text = "1/${fragmentContainers?.size}"

            // A cached exam with every question answered goes straight to the result page;
            // otherwise timing restarts from now.
            if (isExamFinished()) {
                examLayout.visibility = View.GONE
                resultLayout.visibility = View.VISIBLE
                examBottom.visibility = View.GONE
                updateResult()
            } else {
                startTime = System.currentTimeMillis()
            }
            // Same emptyView state that initData and onLoadSuccess set once pages are bound.
            emptyView?.setState(2)
        } else {
            presenter?.loadExam(examId)
        }
    }

    /**
     * 更新结果
     */
    private fun updateResult() {
        // Each entity's a must be non-null here, because a!! is read for every item.
        val correctCount = data?.count { c ->
            c.a!!.isAnswerRight
        } ?: 0
        correctCount.let { count ->
            val percent = count * 100 / data!!.size
            // The bands are below 60, 60 to 89, and 90 or more.
            when {
                percent < 60 -> {
                    ivResultFace.setImageResource(R.drawable.pic_dface1)
                    tvComment.text = "先学懂，多练习一下，你会收获更好的成绩！"
                }
                percent < 90 -> {
                    ivResultFace.setImageResource(R.drawable.pic_dface3)
                    tvComment.text = "哎哟～还不错噢！再接再厉，获得更好的成绩！"
                }
                else -> {
                    ivResultFace.setImageResource(R.drawable.pic_dface2)
                    tvComment.text = "哇！你怎么这么棒！继续保持好成绩。"
                }
            }
            val ssb = SpannableStringBuilder()
            ssb.append("你的答对率是")
            // The span covers only the digits, from the end of the prefix to the length after
            // appending them. Being exclusive at both ends, it does not grow over the "%" added
            // next.
            val start = ssb.length
            ssb.append("$percent")
            ssb.setSpan(
                AbsoluteSizeSpan(Util.dip2px(24F)),
                start,
                ssb.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.append("%")
            tvRate.text = ssb
            tvRightCount.text = "$count"
            tvWrongCount.text = "${data?.size?.minus(count)}"
            // Total time is kept only on the first entity, written by the next button on submit.
            val totalTime = data!!.get(0).totalTime
            // Example: 3,725,000 ms gives hour 1, min 2 and sec 5, shown as "1时2分5秒". Zero units
            // are left out, so anything under one second shows empty text.
            val hour = totalTime / 3600_000L
            val min = totalTime % 3600_000L / 60_000L
            val sec = totalTime % 60_000L / 1000L
            val ssb2 = SpannableStringBuilder()
            if (hour > 0) {
                ssb2.append("$hour")
                ssb2.append("时")
            }
            if (min > 0) {
                ssb2.append("$min")
                ssb2.append("分")
            }
            if (sec > 0) {
                ssb2.append("$sec")
                ssb2.append("秒")
            }
            tvTime.text = ssb2

            // The six columns must match the index % 6 check in MyItemDecoration and the six
            // circles in resultCircleSpan.
            resultList.layoutManager = GridLayoutManager(this, 6)
            resultList.adapter = MyAdapter()
        }
    }

    override fun createPresenter(): WordExamPresenter {
        return WordExamPresenter(this)
    }

    override fun dealIntent() {
        super.dealIntent()
        // Falls back to -1 when no id extra was passed.
        examId = intent.getIntExtra("id", -1)
    }

    override fun dealSavedInstance(saveInstanceState: Bundle?) {
        super.dealSavedInstance(saveInstanceState)
        // When "datas" is absent, data keeps its current value, so initData takes the cache or
        // network path.
        saveInstanceState?.let {
            examId = it.getInt("id", examId)
            if (saveInstanceState.getSerializable("datas") != null) {
                data =
                    saveInstanceState.getSerializable("datas") as ArrayList<WordExamEntity>
            }
            savePos = saveInstanceState.getInt("position", 0)
            startTime = saveInstanceState.getLong("startTime", 0L)
        }
    }

    override fun initData() {
        // Splits the width left after 16dp margins on both sides and six 40dp circles over the
        // five gaps, then subtracts 4dp. For example, if the dip2px results were 48, 120 and 12 on
        // a 1080px screen: (1080 - 96 - 720) / 5 - 12 = 40.
        resultCircleSpan = (Util.getScreenWidthAndSizeInPx()
            .get(0) - Util.dip2px(16F) * 2 - Util.dip2px(
            40F
        ) * 6) / (6 - 1) - Util.dip2px(4F)
        fragmentContainers = ArrayList()
        // A new exam skips the cache read and reaches presenter.loadExam through
        // onGetLocalExamSuccess(null).
        var newExam = intent.getBooleanExtra("newExam", false)
        //加载试题
        if (null != data && data!!.size > 0) {
            //如果有缓存的试题集合就加载缓存试题
            data?.forEach {
                fragmentContainers?.add(WordExamFragment.getInstance(it))
            }
            adapter = PageAdapter(supportFragmentManager, fragmentContainers)
            viewPager.adapter = adapter
            tvProgress.text = "" + (savePos + 1) + "/${fragmentContainers?.size}"

            viewPager.currentItem = savePos
            // A savePos of −1 means the result page was showing when the state was saved. An
            // unfinished exam keeps the start time it was saved with, so its time runs on.
            if (isExamFinished() && savePos == -1) {
                examLayout.visibility = View.GONE
                resultLayout.visibility = View.VISIBLE
                examBottom.visibility = View.GONE
                updateResult()
            } else if (startTime == 0L) {
                startTime = System.currentTimeMillis()
            }

            emptyView?.setState(2)
        } else
            if (newExam) {
                //如果是新练习
                onGetLocalExamSuccess(null)
            } else {
                //读取本地缓存
                Observable.create<Serializable> { emitter ->
                    emitter.onNext(
                        SerializeManager.getInstance().let {
                            // The read runs on the IO scheduler, and the result is handled on the
                            // main thread. If the read yields null, RxJava 2 turns the null item
                            // into an error, so the error consumer also ends in
                            // onGetLocalExamSuccess(null).
                            it.read(SerializePathUtil.getWordExamPath(this, examId))
                        })
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { cached -> onGetLocalExamSuccess(cached) },
                    { onGetLocalExamSuccess(null) },
                    {})
            }
    }

    override fun initView() {
        // Stops the ViewPager from restoring its own state with the view hierarchy; the page is
        // restored from savePos instead.
        viewPager.setSaveFromParentEnabled(false)
        resultList.addItemDecoration(MyItemDecoration())
        setEmptyView(EmptyView(this))
        emptyView?.setEmptyViewClickListener {
            emptyView?.setState(3)
            presenter?.loadExam(examId)
        }
        // The same state is set again by the retry click before it reloads.
        emptyView?.setState(3)
        emptyView?.addTargetView(findViewById(android.R.id.content))

        ivBack.setOnClickListener {
            finish()
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(pos: Int) {
                tvProgress.text = "${pos + 1}/${fragmentContainers?.size}"
                // The button reads as submit only on the last page once it is answered. Each
                // branch evaluates to tvNext, so setTextColor applies whichever branch ran;
                // onAnswerChange repeats this logic for the current item.
                if (data!![pos].isAnswered) {
                    //修改提交至按钮
                    if (pos == fragmentContainers!!.size - 1) {
                        tvNext.text = "提交练习"
                        tvNext.setBackgroundResource(R.drawable.shape_first_loading)
                        tvNext
                    } else {
                        tvNext.text = "下一题"
                        tvNext.setBackgroundResource(R.drawable.shape_first_loading)
                        tvNext
                    }
                } else {
                    tvNext.text = "下一题"
                    tvNext.setBackgroundResource(R.drawable.shape_loading_normal)
                    tvNext
                }.setTextColor(resources.getColor(R.color.colorWhite))
                // The previous button is hidden on the first page but still takes up its space.
                tvPrev.visibility = if (pos == 0) View.INVISIBLE else View.VISIBLE
            }
        })

        tvPrev.setOnClickListener {
            viewPager.let {
                if (viewPager.currentItem > 0) {
                    it.currentItem = it.currentItem - 1
                }
            }
        }
        tvNext.setOnClickListener {
            // Clicks are ignored until the current question is answered.
            if (data!![viewPager.currentItem].isAnswered) {
                if (viewPager.currentItem == fragmentContainers?.size!! - 1) {
                    examLayout.visibility = View.GONE
                    resultLayout.visibility = View.VISIBLE
                    examBottom.visibility = View.GONE
                    // Elapsed time must be stored before updateResult, which reads it. The save
                    // that follows persists the answered list, so isExamFinished is true on the
                    // next cache load.
                    data!![0].totalTime = (System.currentTimeMillis() - startTime)
                    updateResult()
                    SerializeManager.getInstance().save(
                        SerializePathUtil.getWordExamPath(this, examId),
                        data!!
                    )
                    val map = HashMap<String, String>()
                    map.put("event", "done")
                    MobclickAgent.onEvent(this, "practiceWord", map)
                } else {
                    viewPager.let {
                        viewPager.currentItem = viewPager.currentItem + 1
                    }
                }
            }
        }


        // Reloads through the presenter; onLoadSuccess also resets startTime when new questions
        // arrive.
        tvRestart.setOnClickListener {
            startTime = System.currentTimeMillis()
            presenter?.loadExam(examId)
            val map = HashMap<String, String>()
            map.put("event", "click")
            MobclickAgent.onEvent(this, "practiceWord", map)
        }

        tvDetails.setOnClickListener {
            startActivity(Intent(this, WordExamResultActivity::class.java).apply {
                // Passes the whole answered list; ArrayList is Serializable, so it fits in the
                // intent extra.
                putExtra("data", this@WordExamActivity.data)
            })
            val map = HashMap<String, String>()
            map.put("event", "details")
            MobclickAgent.onEvent(this, "practiceWord", map)
        }
    }

    /**
     * Re-evaluates the next button for the page currently shown, using the same rules as
     * onPageSelected.
     */
    fun onAnswerChange() {
        if (data!![viewPager.currentItem].isAnswered) {
            //修改提交至按钮
            if (viewPager.currentItem == fragmentContainers!!.size - 1) {
                tvNext.text = "提交练习"
                tvNext.setBackgroundResource(R.drawable.shape_first_loading)
                tvNext
            } else {
                tvNext.text = "下一题"
                tvNext.setBackgroundResource(R.drawable.shape_first_loading)
                tvNext
            }
        } else {
            tvNext.text = "下一题"
            tvNext.setBackgroundResource(R.drawable.shape_loading_normal)
            tvNext
        }.setTextColor(resources.getColor(R.color.colorWhite))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onLoadError() {
        emptyView?.setState(1)
    }

    /**
     * Switches back to exam mode and resets the next button to its unanswered look. It then
     * replaces data with a fresh copy, builds new fragments and a new adapter, and restarts
     * timing.
     */
    override fun onLoadSuccess(datas: MutableList<WordExamEntity>) {
        examLayout.visibility = View.VISIBLE
        examBottom.visibility = View.VISIBLE
        resultLayout.visibility = View.GONE

        tvNext.text = "下一题"
        tvNext.setBackgroundResource(R.drawable.shape_loading_normal)
        tvNext.setTextColor(resources.getColor(R.color.colorWhite))

        fragmentContainers?.clear()
        data?.clear()

        //载入新获取的试题
        data = ArrayList<WordExamEntity>().apply {
            addAll(datas)
        }

        data?.forEach {
            fragmentContainers?.add(WordExamFragment.getInstance(it))
        }
        adapter = PageAdapter(supportFragmentManager, fragmentContainers)
        viewPager.adapter = adapter
        adapter?.notifyDataSetChanged()
        tvProgress.text = "1/${fragmentContainers?.size}"
        tvPrev.visibility = View.INVISIBLE

        startTime = System.currentTimeMillis()

        emptyView?.setState(2)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("datas", data)
        outState.putInt("id", examId)
        outState.putLong("startTime", startTime)
        // A position of -1 marks the result page, matching the savePos == -1 check in initData. If
        // viewPager is null, the method returns before writing any position, so the restore falls
        // back to 0.
        var pos = if (resultLayout != null && resultLayout.visibility == View.VISIBLE) -1
        else {
            if (viewPager == null) return
            viewPager.currentItem
        }
        outState.putInt("position", pos)
    }

    override fun setContentView() {
        setContentView(R.layout.act_exam)
    }

    /**
     * Fills one numbered cell per entity, starting at 1, coloured by whether its answer is right.
     * Tapping a cell opens the result screen at that index.
     */
    inner class MyAdapter : RecyclerView.Adapter<MyAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return data!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.textView?.text = "${position + 1}"
            // Requires a non-null a on every entity, as updateResult does.
            if (data!!.get(position).a!!.isAnswerRight) {
                holder.textView?.setBackgroundResource(R.drawable.shape_answer_right)
                holder.textView?.setTextColor(resources.getColor(R.color.bg_color3))
            } else {
                holder.textView?.setBackgroundResource(R.drawable.shape_answer_wrong)
                holder.textView?.setTextColor(Color.parseColor("#ff6600"))
            }
            holder.view.setOnClickListener {
                startActivity(Intent(this@WordExamActivity, WordExamResultActivity::class.java).apply {
                    putExtra("position", position)
                    putExtra("data", this@WordExamActivity.data)
                })
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_item_result, parent, false
            )
            return ViewHolder(
                view
            )
        }

        inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
            var textView: TextView? = view.findViewById(R.id.tv)
        }

    }

    /**
     * Spaces the six-column result grid: every cell gets a right gap except the last column, plus
     * a fixed bottom gap.
     */
    inner class MyItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Positions 5 and 11, for example, get no right gap. A view with no adapter position
            // yields -1, and -1 % 6 is -1 in Kotlin, so it gets the normal gap.
            val index = parent.getChildAdapterPosition(view)
            outRect.left = 0
            if (index % 6 == 5) {
                outRect.right = 0
            } else {
                outRect.right = resultCircleSpan
            }
            outRect.bottom = Util.dip2px(16F)
        }
    }
}
