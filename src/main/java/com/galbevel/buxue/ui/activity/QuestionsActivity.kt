package com.galbevel.buxue.ui.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.ExamEntity
import com.galbevel.buxue.presenter.QuestionsPresenter
import com.galbevel.buxue.view.QuestionsView

/**
 * The common questions from the server, each with its answer. The feedback link opens
 * FeedbackActivity, or goes back to it when this screen was opened from there.
 */
class QuestionsActivity : BaseActivity<QuestionsView, QuestionsPresenter>(), QuestionsView {

    private var fromFeedback = false
    private val questions = ArrayList<ExamEntity>()
    private var aq_rv: RecyclerView? = null

    override fun createPresenter() = QuestionsPresenter(this)

    override fun setContentView() {
        setContentView(R.layout.activity_questions)
    }

    override fun dealIntent() {
        super.dealIntent()
        fromFeedback = intent.getBooleanExtra("fromFeedback", false)
    }

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.aq_iv_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.aq_tv_feedback).setOnClickListener {
            if (fromFeedback) {
                onBackPressed()
            } else {
                val intent = Intent(this, FeedbackActivity::class.java)
                intent.putExtra("fromQuestion", true)
                startActivity(intent)
            }
        }
        aq_rv = findViewById(R.id.aq_rv)
        aq_rv?.layoutManager = LinearLayoutManager(this)
        aq_rv?.adapter = QuestionAdapter()
        initEmptyView()
        emptyView?.setEmptyViewClickListener {
            emptyView?.setState(3)
            presenter?.getQuestions()
        }
    }

    override fun initData() {
        super.initData()
        emptyView?.setState(3)
        presenter?.getQuestions()
    }

    override fun onLoadSuccess(datas: List<ExamEntity>?) {
        questions.clear()
        datas?.let { questions.addAll(it) }
        aq_rv?.adapter?.notifyDataSetChanged()
        emptyView?.setState(if (questions.isEmpty()) 1 else 2)
    }

    override fun onLoadError() {
        emptyView?.setState(4)
    }

    inner class QuestionAdapter : RecyclerView.Adapter<QuestionAdapter.Holder>() {

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val titleTv: TextView = view.findViewById(R.id.iq_tv_title)
            val answerTv: TextView = view.findViewById(R.id.iq_tv_answer)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_question, parent, false))

        override fun getItemCount() = questions.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val question = questions[position].q
            holder.titleTv.text = question?.title
            holder.answerTv.text = question?.subtitle
        }
    }
}
