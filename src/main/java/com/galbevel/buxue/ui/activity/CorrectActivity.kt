/*
 * Lets the user submit a correction for one lesson. The lesson either arrives in the "course"
 * extra or is picked in a SelectWordCourseDialog from the lessons the presenter loads. Typing and
 * choosing a lesson both re-check whether commit is enabled. Commit sends the typed text, with an
 * audio or text label in front, plus the lesson id and bookType. The presenter answers through the
 * CorrectView callbacks, which show a toast and close the screen on success.
 */
package com.galbevel.buxue.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.CourseBean
import com.galbevel.buxue.view.CorrectView
import com.galbevel.buxue.widget.dialog.SelectWordCourseDialog
import com.galbevel.buxue.presenter.CorrectPresenter

class CorrectActivity : BaseActivity<CorrectView, CorrectPresenter>(), CorrectView {

    private var ac_et_content: EditText? = null
    private var ac_tv_course: TextView? = null
    private var ac_iv_course: ImageView? = null
    private var ac_fl_course: FrameLayout? = null
    private var ac_tv_commit: TextView? = null
    private var ac_tv_feedback: TextView? = null
    private var ac_tv_audio: TextView? = null
    private var ac_tv_text: TextView? = null

    /**
     * Stays null until the intent or the dialog sets it, and while null the commit button stays
     * grey.
     */
    internal var selectCourse: CourseBean? = null
    /**
     * Kept in the same order as strs, so a dialog position picks the matching lesson here.
     */
    internal var datas: List<CourseBean>? = null

    //纠错类型，0音频，1文本
    private var correctType = 0

    /**
     * Defaults to -1 when the extra is missing. Only the value 1 switches lesson labels to a
     * two-lesson range.
     */
    private var bookId = -1
    private var bookType = 0

    /**
     * Lesson labels given to the dialog, one per entry of datas and in the same order.
     */
    private val strs = ArrayList<String>()

    /**
     * A page text wins. Otherwise no 3 reads "Lesson 3" or, for bookId 1, "Lesson 3~4". The commit
     * state is then re-checked, since a course is now chosen.
     */
    internal fun updateSelectCourse() {
        if (selectCourse?.page != null) {
            ac_tv_course?.text = selectCourse?.page
        } else {
            if (selectCourse != null) {
                if (bookId == 1) {
                    ac_tv_course?.text = "Lesson " + selectCourse?.no + "~" + (selectCourse?.no?.plus(1))
                } else {
                    ac_tv_course?.text = "Lesson " + selectCourse?.no
                }
            }
        }
        ac_tv_course?.setTextColor(resources.getColor(R.color.black_6))
        onEditChange()
    }

    override fun createPresenter(): CorrectPresenter {
        return CorrectPresenter(this)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_correct)
    }

    override fun dealIntent() {
        super.dealIntent()
        // Read only when present, so selectCourse stays null and initData takes the pick-from-list
        // path.
        if (intent.getSerializableExtra("course") != null) {
            selectCourse = intent.getSerializableExtra("course") as CourseBean
        }
        bookId = intent.getIntExtra("bookId", -1)
        bookType = intent.getIntExtra("bookType", 0)
    }

    override fun initData() {
        super.initData()

        // With no preset lesson the list is fetched and the lesson row opens a picker.
        if (selectCourse == null) {
            presenter?.getLessonList(bookId, bookType)
            ac_fl_course?.setOnClickListener {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Closes the keyboard so it does not cover the dialog.
                imm.hideSoftInputFromWindow(ac_et_content?.windowToken, 0)
                SelectWordCourseDialog(
                    this,
                    strs,
                    object : SelectWordCourseDialog.OnJumpCourseListener {
                        override fun onJump(position: Int) {
                            selectCourse = datas?.get(position)
                            updateSelectCourse()
                        }
                    }).show()
            }
        } else {
            // A preset lesson is fixed: the row gets no click listener and its arrow is hidden.
            ac_iv_course?.visibility = View.INVISIBLE
            updateSelectCourse()
        }

    }

    override fun initView() {
        super.initView()

        ac_et_content = findViewById(R.id.ac_et_content)
        ac_tv_course = findViewById(R.id.ac_tv_course)
        ac_iv_course = findViewById(R.id.ac_iv_course)
        ac_fl_course = findViewById(R.id.ac_fl_course)
        ac_tv_audio = findViewById(R.id.ac_tv_audio)
        ac_tv_text = findViewById(R.id.ac_tv_text)

        ac_et_content?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onEditChange()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        findViewById<ImageView>(R.id.ac_cancle).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.ac_tv_left).setOnClickListener { onBackPressed() }

        ac_tv_feedback = findViewById(R.id.ac_tv_feedback)
        // Opens the feedback screen and closes this one, so back does not return here.
        ac_tv_feedback?.setOnClickListener {
            startActivity(Intent(this@CorrectActivity, FeedbackActivity::class.java))
            overridePendingTransition(R.anim.push_up_in, R.anim.push_down_in)
            finish()
        }

        ac_tv_commit = findViewById(R.id.ac_tv_commit)
        ac_tv_commit?.setOnClickListener {
            // Nothing is sent without a lesson and its id, even if the button is clickable.
            if (selectCourse != null) {
                if (selectCourse?.id != null) {
                    // correctType 0 labels the text as audio content, and any other value labels
                    // it as text content.
                    val prefix = if ((correctType == 0)) "音频内容:" else "文本内容:"
                    presenter?.correct(
                        prefix + ac_et_content?.text!!,
                        selectCourse?.id!!,
                        bookType
                    )
                }
            }
        }

        ac_tv_audio?.setOnClickListener {
            correctType = 0
            updateCorrectType()
        }

        ac_tv_text?.setOnClickListener {
            correctType = 1
            updateCorrectType()
        }
    }

    /**
     * The slide-down plays after the base class handles back, as on the other ways out.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out)
    }

    /**
     * Enabled only when the text is non-empty and a lesson is chosen. Both isClickable and the
     * blue or grey background follow this one flag.
     */
    fun onEditChange() {
        val enable =
            ac_et_content?.text != null && ac_et_content?.text!!.isNotEmpty() && selectCourse != null
        ac_tv_commit?.isClickable = enable
        ac_tv_commit?.setBackground(
            resources.getDrawable(
                if (enable)
                    R.drawable.check_blue_bg
                else
                    R.drawable.check_grey_bg, getTheme()
            )
        )
    }

    override fun onLoadError() {
        Toast.makeText(this, "纠错内容提交失败", Toast.LENGTH_SHORT).show()
    }

    override fun onLoadLessonFailed() {}

    /**
     * Each lesson gets a label built by the same rule as updateSelectCourse. Labels are appended,
     * so strs keeps the order of datas.
     */
    override fun onLoadLessonSuccess(datas: List<CourseBean>) {
        this.datas = datas
        for (info in datas) {
            val s = if (info?.page != null) {
                info?.page!!
            } else {
                if (bookId == 1) {
                    "Lesson " + info?.no + "~" + (info?.no?.plus(1))
                } else {
                    "Lesson " + info?.no
                }
            }
            strs.add(s)
        }
    }

    /**
     * Closes after success, with the same slide-down as back.
     */
    override fun onLoadSuccess() {
        Toast.makeText(this, "纠错内容提交成功", Toast.LENGTH_SHORT).show()
        finish()
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out)
    }

    /**
     * 0 highlights audio and 1 highlights text, and any other value leaves both buttons unchanged.
     */
    fun updateCorrectType() {
        if (correctType == 0) {

            ac_tv_audio?.setBackgroundResource(R.drawable.text_content_bg)
            ac_tv_audio?.setTextColor(resources.getColor(R.color.white_2))

            ac_tv_text?.setBackgroundResource(R.drawable.course_grey_bg)
            ac_tv_text?.setTextColor(resources.getColor(R.color.black_6))
        } else if (correctType == 1) {

            ac_tv_audio?.setBackgroundResource(R.drawable.course_grey_bg)
            ac_tv_audio?.setTextColor(resources.getColor(R.color.black_6))

            ac_tv_text?.setBackgroundResource(R.drawable.text_content_bg)
            ac_tv_text?.setTextColor(resources.getColor(R.color.white_2))
        }
    }

}
