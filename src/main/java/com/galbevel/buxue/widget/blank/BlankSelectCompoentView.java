package com.galbevel.buxue.widget.blank;

import android.content.Context;
import android.widget.LinearLayout;

import com.galbevel.buxue.widget.BlankItem;
import com.galbevel.buxue.widget.BlankSelectQuestion;

/**
 * A fill-in-the-blank question: the sentence with its blanks above the word chips. finished 0
 * lets the user fill the blanks; any other value shows the filled blanks marked right or wrong.
 */
public class BlankSelectCompoentView extends LinearLayout {

    private final BlankSelectQuestion mBlankSelectQuestion;
    private final BlankTextView blankTextView;
    private final TagLayout tagLayout;

    /**
     * finished becomes the sentence view's mode, where 0 means answering.
     */
    public BlankSelectCompoentView(Context context, BlankSelectQuestion question, TagLayout.OnTagClickListener onTagClickListener,
                                   OnTagDisSelectListener onTagDisSelectListener, int finished) {
        super(context);
        setOrientation(VERTICAL);
        mBlankSelectQuestion = question;
        blankTextView = new BlankTextView(context);
        tagLayout = new TagLayout(context);
        // Runs before setup, so the sentence view gets the items with rightAnswer already filled.
        for (BlankItem item : question.getQuestionBlankItems()) {
            // The sentence view marks a filled blank right when its word equals rightAnswer.
            if (item.type == 1 && item.isRight) {
                item.rightAnswer = item.content;
            }
        }
        blankTextView.setMode(finished);
        blankTextView.setOnTagDisSelectListener(onTagDisSelectListener);
        blankTextView.setup(question.getQuestionBlankItems());
        // Chips follow the order of getBlankAnswers.
        tagLayout.setTags(question.getBlankAnswers());
        tagLayout.setOnTagClickListener(onTagClickListener);
        // The sentence is added first, so it sits above the chips in this vertical layout.
        addView(blankTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(tagLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public BlankSelectQuestion getmBlankSelectQuestion() {
        return mBlankSelectQuestion;
    }

    public BlankTextView getBlankTextView() {
        return blankTextView;
    }

    public TagLayout getTagLayout() {
        return tagLayout;
    }
}
