/*
 * Renders a spelling question in which the learner types the word for a shown Chinese translation.
 * A text watcher writes each edit into the entity's answer record, or removes the answer when the
 * field empties, and then passes the EditText to the listener. setupData binds the entity and
 * mode. In a mode other than 0 it locks the field, fills it with the stored answer and colours it
 * by correctness, then shows the correct and given answers.
 */
package com.galbevel.buxue.widget.wordbook;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.WordBookExamEntity;

public class WordBookInputExamView extends LinearLayout {


    private OnAnswerChangeListener onAnswerChangeListener;

    public void setOnAnswerChangeListener(OnAnswerChangeListener onAnswerChangeListener) {
        this.onAnswerChangeListener = onAnswerChangeListener;
    }

    private LinearLayout vpe_ll_answer;
    private TextView vpe_tv_answer;
    private TextView vpe_tv_my_answer;
    private TextView vpe_tv_right_answer;
    private TextView vpe_tv_question;
    private TextView vpe_tv_audio_title;

    /**
     * Holds the learner's typed answer; setupData locks it in review mode.
     */
    private EditText vpe_et_word;


    public WordBookInputExamView(Context context) {
        this(context, null);
    }

    public WordBookInputExamView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordBookInputExamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View root = LayoutInflater.from(context).inflate(R.layout.fakeview_wordbook_exam_input, this, true);
        vpe_tv_audio_title = root.findViewById(R.id.vpe_tv_audio_title);
        vpe_tv_question = root.findViewById(R.id.vpe_tv_question);
        vpe_tv_right_answer = root.findViewById(R.id.vpe_tv_right_answer);
        vpe_tv_my_answer = root.findViewById(R.id.vpe_tv_my_answer);
        vpe_tv_answer = root.findViewById(R.id.vpe_tv_answer);
        vpe_ll_answer = root.findViewById(R.id.vpe_ll_answer);

        vpe_et_word = root.findViewById(R.id.vpe_et_word);

        vpe_et_word.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before setupData binds data are not recorded.
                if (data == null) {
                    return;
                }
                // Each edit passes the whole current text, not the changed part; clearing the
                // field removes answer index 0.
                if (TextUtils.isEmpty(vpe_et_word.getText().toString())) {
                    data.getA().removeAnswer(0);
                } else {
                    data.getA().addAnswer(vpe_et_word.getText().toString());
                }
                onAnswerChanged();
            }
        });


    }

    private void onAnswerChanged() {
        if (onAnswerChangeListener != null) {
            onAnswerChangeListener.onAnswerChange(vpe_et_word);
        }
    }


    private WordBookExamEntity data;
    private int mode;

    /**
     * Every question this view handles shows the translation at 18sp; mode 0 hides the answer area
     * and leaves input enabled.
     */
    public void setupData(WordBookExamEntity data, int mode) {
        this.data = data;
        this.mode = mode;

        vpe_tv_audio_title.setText("根据中文释义拼写完整单词");
        vpe_tv_question.setText(data.getData().getTrans());
        vpe_tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);


        if (mode == 0) {
            vpe_tv_answer.setVisibility(GONE);
            vpe_ll_answer.setVisibility(GONE);
        } else {
            // Disabled so the review answer cannot be edited.
            vpe_et_word.setEnabled(false);
            // A question left blank has no answer and shows an empty word.
            String myAnswer = data.getA().getAnswers() == null || data.getA().getAnswers().isEmpty() ? "" : data.getA().getAnswers().get(0);
            // data is already assigned, so this setText runs the watcher, which stores myAnswer
            // again, or removes index 0 when it is empty, and calls the listener.
            vpe_et_word.setText(myAnswer);
            // Colour mi marks a right answer and mengqinhua a wrong one.
            vpe_et_word.setTextColor(data.getA().isAnswerRight() ? getResources().getColor(R.color.mi) : getResources().getColor(R.color.mengqinhua));
            vpe_tv_answer.setVisibility(VISIBLE);
            vpe_ll_answer.setVisibility(VISIBLE);
            {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("正确答案: ");
                // The right answer is shown as stored text, not mapped to a letter as the choice
                // view does.
                builder.append(data.getA().getRight().get(0));
                vpe_tv_right_answer.setText(builder);
            }
            vpe_tv_my_answer.setVisibility(VISIBLE);
            {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("你的答案: ");
                builder.append(myAnswer);
                vpe_tv_my_answer.setText(builder);
            }
        }


    }

    public interface OnAnswerChangeListener {
        void onAnswerChange(EditText editText);
        void onEnterClick();
    }
}
