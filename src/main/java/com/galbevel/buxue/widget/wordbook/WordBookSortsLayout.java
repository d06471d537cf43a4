/*
 * Runs a word-ordering exercise: tapping word chips in the choices row moves them into the answer
 * row, and each change writes the answer row's words, in order, into the exam entity and fires the
 * change listener. Both setupData and setOnAnswerChangeListener must be called before the first
 * tap, because the tap path reads the entity and calls the listener. In mode 1 the view only shows
 * a finished attempt: the submitted words with per-word colouring, the matching choices marked
 * selected, and the right and submitted answers as text. With mode 0 the answer panel is hidden
 * and taps edit the answer.
 */
package com.galbevel.buxue.widget.wordbook;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.WordBookExamEntity;
import com.galbevel.buxue.widget.AnswerState;
import com.galbevel.buxue.widget.BlankAnswer;
import com.galbevel.buxue.widget.SentenceSelectView;

import java.util.ArrayList;
import java.util.List;

public class WordBookSortsLayout extends FrameLayout {

    private ChoiceTagView mTextView;
    private LinearLayout answerTextLayout;
    private ChoiceTagLayout choices;
    private AnswerTagLayout answer;
    private WordBookExamEntity wordBookExamEntity;

    private SentenceSelectView.OnAnswerChangeListener onAnswerChangeListener;
    /**
     * Set only by setupData; 1 means review, where taps are ignored, and 0 hides the answer panel.
     */
    private int mode;
    private TextView vpe_tv_audio_title;
    private TextView vpe_tv_question;
    private TextView vpe_tv_answer;
    private LinearLayout vpe_ll_answer;
    private TextView vpe_tv_right_answer;
    private TextView vpe_tv_my_answer;

    public WordBookSortsLayout(Context context) {
        this(context, null);
    }

    public WordBookSortsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_word_book_sorts, this, true);

        mTextView = rootView.findViewById(R.id.lefttext);
        answerTextLayout = rootView.findViewById(R.id.ll_right_answer);
        answer = rootView.findViewById(R.id.answer);
        choices = rootView.findViewById(R.id.choices);
        vpe_tv_audio_title = rootView.findViewById(R.id.vpe_tv_audio_title);
        vpe_tv_question = rootView.findViewById(R.id.vpe_tv_question);
        vpe_tv_answer = rootView.findViewById(R.id.vpe_tv_answer);
        vpe_ll_answer = rootView.findViewById(R.id.vpe_ll_answer);
        vpe_tv_right_answer = rootView.findViewById(R.id.vpe_tv_right_answer);
        vpe_tv_my_answer = rootView.findViewById(R.id.vpe_tv_my_answer);

        // The long-click callback is empty, so only plain taps change the answer.
        choices.setOnTagClickListener(new ChoiceTagLayout.OnTagClickListener() {
            @Override
            public void onTagClick(ChoiceTagLayout layout, ChoiceTagView choiceTagView, BlankAnswer data) {
                if (mode == 1) {
                    return;
                }
                // Taps are also ignored while the right-answer layout is visible.
                synchronized (answerTextLayout) {
                    if (answerTextLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // A selected chip is taken back out of the answer row; the chip view is
                    // fetched again through its data so the grey background lands on the view that
                    // holds that data.
                    if (data.getState() == AnswerState.selected) {
                        if (mode == 1) {
                            return;
                        }
                        answer.removeTag(data);
                        data.setState(AnswerState.unselect);
                        answerTextLayout.setVisibility(View.GONE);
                        choiceTagView = (ChoiceTagView) choices.getViewByTag(data);
                        choiceTagView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_rounded_corner_gray));
                    } else {
                        // An unselected chip turns blue and is appended to the end of the answer
                        // row, so the order of taps is the order of the answer words.
                        choiceTagView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_rect_half_round_blue));
                        data.setState(AnswerState.selected);
                        answer.addTag(data);
                        AnswerTagView answerTagView = (AnswerTagView) answer.getViewByTag(data);
                        answerTagView.setBackground(null);
                        answerTagView.setTextColor(getResources().getColor(2131099700));
                    }
                    // Runs after either branch, so adding and removing a word both update the
                    // entity and the listener.
                    onAnswerSelectChanged();
                }
            }

            @Override
            public void onTagLongClick(ChoiceTagLayout layout, ChoiceTagView choiceTagView, BlankAnswer data) {

            }
        });

        setClickable(true);
    }

    /**
     * Collects the answer row's word contents in row order and passes them to the entity's answer;
     * for example, tapping "I" then "am" stores ["I", "am"].
     */
    public void onAnswerSelectChanged() {
        List<String> ans = new ArrayList<>();
        for (BlankAnswer ba : answer.getTags()) {
            ans.add(ba.getContent());
        }

        wordBookExamEntity.getA().updateAnswer(ans);
        onAnswerChangeListener.onAnswerChange();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only when the size or position changed, every child is asked to lay out and redraw again
        // and has its layout params reapplied.
        if (changed) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).requestLayout();
                getChildAt(i).invalidate();
                getChildAt(i).postInvalidate();
                updateViewLayout(getChildAt(i), getChildAt(i).getLayoutParams());
            }

        }
    }

    public void setOnAnswerChangeListener(SentenceSelectView.OnAnswerChangeListener onAnswerChangeListener) {
        this.onAnswerChangeListener = onAnswerChangeListener;
    }

    /**
     * Fills the view for one question and can be called again on the same view; it resets the
     * answer row and every choice state from the entity, so no earlier selection carries over.
     */
    public void setupData(final WordBookExamEntity wordBookExamEntity, int mode) {
        this.wordBookExamEntity = wordBookExamEntity;
        this.mode = mode;

        vpe_tv_question.setText(wordBookExamEntity.getData().getTrans());

        List<BlankAnswer> choiceList = new ArrayList<>();

        // Review mode: show the submitted words, colouring those that differ from the right answer
        if (mode == 1) {
            List<BlankAnswer> answerList = new ArrayList<>();
            for (String word : wordBookExamEntity.getA().getAnswers()) {
                BlankAnswer blankAnswer = new BlankAnswer();
                blankAnswer.setContent(word);
                blankAnswer.setState(AnswerState.unselect);
                answerList.add(blankAnswer);
            }
            answer.setTags(answerList);
            for (int i = 0; i < answerList.size(); i++) {
                BlankAnswer blankAnswer = answerList.get(i);
                AnswerTagView answerTagView = (AnswerTagView) answer.getViewByTag(blankAnswer);
                // A word keeps the normal colour only when the whole answer is right, or it lies
                // within the length of the right answer and equals the right word at the same
                // index, ignoring case. Extra words beyond the right answer are coloured as wrong.
                answerTagView.setTextColor(wordBookExamEntity.getA().isAnswerRight() || ( i < wordBookExamEntity.getA().getRight().size() && answerList.get(i).getContent().equalsIgnoreCase(wordBookExamEntity.getA().getRight().get(i))) ? getResources().getColor(R.color.audio_text_color) : getResources().getColor(R.color.app_two_green_color));
            }
        } else {
            // Answering starts with an empty answer row, also in a view that showed another
            // question.
            answer.setTags(new ArrayList<BlankAnswer>());
        }

        // In review mode this holds a copy of the submitted words, and each matching choice
        // consumes one occurrence, so duplicates pair up one to one. With answers ["a", "b"] and
        // choices "a", "a", "b", the first "a" and "b" become selected and the second "a" stays
        // unselected. In other modes the list is empty, so all choices start unselected.
        List<String> selects = new ArrayList<>();
        if (mode == 1) {
            selects.addAll(wordBookExamEntity.getA().getAnswers());
        }
        for (BlankAnswer blankAnswer : wordBookExamEntity.getA().getBlankChoices()) {
            if (selects.contains(blankAnswer.getContent())) {
                int index = selects.indexOf(blankAnswer.getContent());
                blankAnswer.setState(AnswerState.selected);
                selects.remove(index);
            } else {
                blankAnswer.setState(AnswerState.unselect);
            }
            choiceList.add(blankAnswer);
        }
        // Choices are shown in the entity's order, with the states just set.
        choices.setTags(choiceList);

        // Any mode other than 0, not only 1, shows the answer panel.
        if (mode == 0) {
            vpe_tv_answer.setVisibility(GONE);
            vpe_ll_answer.setVisibility(GONE);
        } else {
            vpe_tv_answer.setVisibility(VISIBLE);
            vpe_ll_answer.setVisibility(VISIBLE);

            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append("正确答案: ");
            // Right words are joined without separators, so ["I", "am"] shows as the label
            // followed by "Iam"; the submitted answer below is built the same way.
            for (int i = 0; i < wordBookExamEntity.getA().getRight().size(); i++) {
                s.append(wordBookExamEntity.getA().getRight().get(i));
            }
            vpe_tv_right_answer.setText(s);

            s = new SpannableStringBuilder();
            s.append("你的答案: ");
            for (int i = 0; i < wordBookExamEntity.getA().getAnswers().size(); i++) {
                s.append(wordBookExamEntity.getA().getAnswers().get(i));
            }
            vpe_tv_my_answer.setText(s);
        }
    }
}
