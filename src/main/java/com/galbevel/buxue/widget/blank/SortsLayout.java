/*
 * Runs a word-ordering exercise: tapping a word in the choices row flies a copy of it to the end
 * of the answer row, and tapping a word in the answer row flies it back to its choice. A single
 * overlay text view, mTextView inside answerTextLayout, does every flight, and the overlay's
 * visibility works as a busy flag so only one flight runs at a time. When a flight ends, the tag
 * rows are updated and onAnswerSelectChanged writes the answer row, in order, into the exam entity
 * and notifies the listener. setupData must run before any tap, and a listener must be set before
 * a flight ends. In review mode it also colours each chosen word and shows the key and the
 * learner's answer.
 */
package com.galbevel.buxue.widget.blank;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.SentenceExamEntity;
import com.galbevel.buxue.widget.AnswerState;
import com.galbevel.buxue.widget.BlankAnswer;
import com.galbevel.buxue.widget.SentenceSelectView;

import java.util.ArrayList;
import java.util.List;

public class SortsLayout extends FrameLayout {
    private TagLayout choices;
    private TagLayout answer;
    private LinearLayout answerTextLayout;
    private TagView mTextView;
    /**
     * Called from onAnswerSelectChanged after every completed flight, with no null check.
     */
    private SentenceSelectView.OnAnswerChangeListener onAnswerChangeListener;
    private SentenceExamEntity sentenceExamEntity;
    /**
     * Set by setupData: 1 blocks all taps and builds the colour-coded review row; 0 hides the
     * answer panel; any other value shows the panel but still allows taps.
     */
    private int mode;

    private TextView vpe_tv_my_answer;
    private TextView vpe_tv_right_answer;
    private LinearLayout vpe_ll_answer;
    private TextView vpe_tv_answer;
    private TextView vpe_tv_question;
    private TextView vpe_tv_audio_title;

    public void setOnAnswerChangeListener(SentenceSelectView.OnAnswerChangeListener onAnswerChangeListener) {
        this.onAnswerChangeListener = onAnswerChangeListener;
    }

    public SortsLayout(Context context) {
        this(context, null);
    }

    public SortsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.widget_sorts_layout, this, true);
        mTextView = view.findViewById(R.id.answer_text);
        answerTextLayout = view.findViewById(R.id.answer_text_layout);
        answer = view.findViewById(R.id.answer_layout);
        choices = view.findViewById(R.id.choices);
        vpe_tv_audio_title = view.findViewById(R.id.vpe_tv_audio_title);
        vpe_tv_question = view.findViewById(R.id.vpe_tv_question);
        vpe_tv_answer = view.findViewById(R.id.vpe_tv_answer);
        vpe_ll_answer = view.findViewById(R.id.vpe_ll_answer);
        vpe_tv_right_answer = view.findViewById(R.id.vpe_tv_right_answer);
        vpe_tv_my_answer = view.findViewById(R.id.vpe_tv_my_answer);

        // Tapping a word already placed in the answer row sends it back to the choice it came
        // from.
        answer.setOnTagClickListener(new TagLayout.OnTagClickListener() {
            @Override
            public void onTagClick(TagLayout tagLayout, TagView tagView, final BlankAnswer answer) {
                // Mode 1 is review mode; taps are ignored. A visible overlay means a fly is still
                // running; the tap is dropped so the running fly keeps its end callback.
                if (mode == 1 || answerTextLayout.getVisibility() == View.VISIBLE) return;
                answerTextLayout.setVisibility(View.VISIBLE);
                answerTextLayout.removeAllViews();
                mTextView.setText(answer.getContent());
                mTextView.setBackgroundResource(R.drawable.answer_select);

                // The BlankAnswer given here is the same object that the choices flight passed to
                // addTag, so looking it up in choices finds the originating choice tag.
                View view = choices.getViewByTag(answer);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final int[] location = new int[2];
                tagView.getLocationOnScreen(location);
                lp.leftMargin = location[0];
                lp.topMargin = location[1];
                lp.width = view.getWidth();
                lp.height = view.getHeight();

                mTextView.setLayoutParams(lp);
                answerTextLayout.addView(mTextView, lp);

                final int[] location2 = new int[2];
                view.getLocationOnScreen(location2);
                int[] ownLocation = new int[2];
                getLocationOnScreen(ownLocation);

                // Only the y values are made local to this layout; endx and endy are the distances
                // still to travel.
                final int startx = location[0];
                final int starty = location[1] - ownLocation[1];
                final float endx = location2[0] - ownLocation[0] - startx;
                final float endy = location2[1] - ownLocation[1] - starty;


                // The tag is removed before the flight starts, so the answer row reflows at once
                // and the overlay copy is the only visible instance while it moves.
                SortsLayout.this.answer.removeTag(answer);
                // Android's Animation only supplies the time fraction here. Each frame moves the
                // overlay by rewriting its margins: start + distance × fraction, cut to int.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        lp.leftMargin = startx + ((int) (endx * interpolatedTime));
                        lp.topMargin = starty + ((int) (endy * interpolatedTime));
                        mTextView.setLayoutParams(lp);
                    }
                };
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the state lets the choice be tapped again, since the choices
                        // listener ignores selected answers.
                        answer.setState(AnswerState.unselect);
                        answerTextLayout.setVisibility(View.GONE);
                        TagView view = (TagView) choices.getViewByTag(answer);
                        // This reverses the transparent text and placeholder background that hid
                        // the choice when it was picked.
                        view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.answer_select));
                        view.setTextColor(getResources().getColor(R.color.green_68));
                        onAnswerSelectChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setDuration(200L);

                animation.setInterpolator(new LinearInterpolator());
                // The animation runs on this layout rather than on mTextView. It only drives the
                // margin updates.
                startAnimation(animation);
            }

            @Override
            public void onTagLongClick(final TagLayout tagLayout, TagView tagView, BlankAnswer answer) {

            }
        });
        // Tapping an unused choice leaves a blank placeholder where it was and appends the word to
        // the end of the answer row.
        choices.setOnTagClickListener(new TagLayout.OnTagClickListener() {
            @Override
            public void onTagClick(TagLayout tagLayout, final TagView tagView, final BlankAnswer answer) {
                if (mode == 1) return;
                synchronized (answerTextLayout) {
                    if (answer.getState() == AnswerState.selected) {
                        //已经选过了
                        return;
                    }
                    if (answerTextLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    mTextView.setText(answer.getContent());
                    mTextView.setBackgroundResource(R.drawable.answer_select);
                    // The answer is marked selected before the flight, so repeated taps during the
                    // 200 ms are ignored by the guard above.
                    answer.setState(AnswerState.selected);
                    tagView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_noting_selected));
                    tagView.setTextColor(Color.TRANSPARENT);

                    answerTextLayout.removeAllViews();
                    final int[] location = new int[2];
                    tagView.getLocationOnScreen(location);
                    int[] ownLocation = new int[2];
                    getLocationOnScreen(ownLocation);

                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The overlay starts exactly over the tapped choice. For example, a choice at
                    // screen (100, 600) in a layout at screen (0, 200) starts at margins (100,
                    // 400).
                    lp.leftMargin = location[0] - ownLocation[0];
                    lp.topMargin = location[1] - ownLocation[1];
                    lp.width = tagView.getWidth();
                    lp.height = tagView.getHeight();

                    mTextView.setLayoutParams(lp);
                    answerTextLayout.addView(mTextView, lp);

                    final int animX = location[0];
                    final int animY = location[1] - ownLocation[1];

                    final int[] location2 = new int[2];
                    // When the row is empty, getChildAt(-1) returns null, but lastChild is only
                    // read in the else branch.
                    View lastChild = SortsLayout.this.answer.getChildAt(SortsLayout.this.answer.getChildCount() - 1);
                    if (SortsLayout.this.answer.getChildCount() <= 0) {
                        // With no words yet, the flight aims at the answer row's own origin.
                        // Otherwise it aims just past the right edge of the last word.
                        SortsLayout.this.answer.getLocationOnScreen(location2);
                    } else {
                        lastChild.getLocationOnScreen(location2);
                        location2[0] += lastChild.getWidth();
                    }
                    location2[1] -= ownLocation[1];
                    // Worked case: animX 100, animY 400, last child at screen (50, 300) with width
                    // 80 gives a target of (130, 100), so endx 30 and endy −300. At fraction 0.5
                    // the margins are (115, 250).
                    final float endx = location2[0] - animX;
                    final float endy = location2[1] - animY;

                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            super.applyTransformation(interpolatedTime, t);
                            lp.leftMargin = animX + ((int) (endx * interpolatedTime));
                            lp.topMargin = animY + ((int) (endy * interpolatedTime));
                            mTextView.setLayoutParams(lp);
                        }
                    };
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            answerTextLayout.setVisibility(View.GONE);
                            answer.setState(AnswerState.selected);
                            // The row is only updated after the flight, so the destination
                            // measured above was the position before this word was added.
                            SortsLayout.this.answer.addTag(answer);
                            TagView view = (TagView) SortsLayout.this.answer.getViewByTag(answer);
                            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_select));
                            view.setTextColor(getResources().getColor(R.color.green_68));
                            onAnswerSelectChanged();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    animation.setDuration(200L);

                    animation.setInterpolator(new LinearInterpolator());
                    mTextView.startAnimation(animation);

                    // The overlay becomes visible after the flight starts. The whole block runs on
                    // the UI thread, so no frame shows it hidden.
                    answerTextLayout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onTagLongClick(TagLayout tagLayout, TagView tagView, BlankAnswer answer) {

            }
        });
        setClickable(true);

    }

    /**
     * The words are collected in their order in the answer row, duplicates included, because that
     * order is the learner's sentence.
     */
    public void onAnswerSelectChanged() {
        ArrayList<String> anwers = new ArrayList<>();
        for (BlankAnswer blankAnswer : answer.getTags()) {
            anwers.add(blankAnswer.getContent());
        }
        sentenceExamEntity.updateAnswer(anwers);
        onAnswerChangeListener.onAnswerChange();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a size change, every child is laid out and redrawn again with its current params, so
        // the margin-placed overlay keeps its place.
        if (changed) {
            //so ugly but can workl
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).requestLayout();
                getChildAt(i).invalidate();
                getChildAt(i).postInvalidate();
                updateViewLayout(getChildAt(i), getChildAt(i).getLayoutParams());
            }
        }
    }

    /**
     * Rebuilds both rows from the entity. In mode 1 the answer row is built from the learner's
     * saved words, not from choices.
     */
    public void setupData(SentenceExamEntity sentenceExamEntity, int mode) {
        this.sentenceExamEntity = sentenceExamEntity;
        this.mode = mode;
        vpe_tv_audio_title.setText(sentenceExamEntity.getQ().getTitle());
        vpe_tv_question.setText(sentenceExamEntity.getQ().getSentence());

        ArrayList<BlankAnswer> choiceAnswers = new ArrayList<>();
        // Right holds 1-based indexes into choices. For example, choices [I, am, fine], right [1,
        // 2, 3] and saved answer [am, I, fine] mark "am" and "I" wrong and "fine" right, unless
        // isAnswerRight is true.
        if (mode == 1) {
            ArrayList<BlankAnswer> myAnswerList = new ArrayList<>();
            for (String s : sentenceExamEntity.getMAnswer()) {
                BlankAnswer answer = new BlankAnswer();
                answer.setContent(s);
                answer.setState(AnswerState.unselect);
                myAnswerList.add(answer);
            }
            answer.setTags(myAnswerList);
            // 设置正确答案和我的答案
            for (int i = 0; i < myAnswerList.size(); i++) {
                BlankAnswer blankAnswer = myAnswerList.get(i);
                // Each review tag is fetched by its own BlankAnswer just after setTags, so its
                // view can be restyled.
                TagView view = (TagView) answer.getViewByTag(blankAnswer);
                // A word counts as right when the whole answer was right, or when it is within the
                // length of the key and matches the keyed choice ignoring case. Right holds
                // 1-based indexes into choices: 2 means choices.get(1).
                if (sentenceExamEntity.isAnswerRight() ||
                        i < sentenceExamEntity.getA().getRight().size() &&
                        myAnswerList.get(i).getContent().equalsIgnoreCase(
                                sentenceExamEntity.getA().getChoices().get(sentenceExamEntity.getA().getRight().get(i) - 1))) {

                    view.setBackgroundResource(R.drawable.answer_right);
                } else {
                    /* 每个答案错还是不对（直接红色好了）*/
                    view.setBackgroundResource(R.drawable.answer_wrong);
                }

            }
        }

        // Works like a multiset of saved words. Each match marks one choice selected and uses up
        // one occurrence, so with two "the" choices and one saved "the", only the first is marked.
        List<String> mseShowUsed = new ArrayList<>();
        if (mode == 1) {
            mseShowUsed.addAll(sentenceExamEntity.getMAnswer());
        }
        for (String str : sentenceExamEntity.getA().getChoices()) {
            BlankAnswer answer = new BlankAnswer();
            answer.setContent(str);
            if (mseShowUsed.contains(str)) {
                int index = mseShowUsed.indexOf(str);
                answer.setState(AnswerState.selected);
                mseShowUsed.remove(index);
            } else {
                answer.setState(AnswerState.unselect);
            }
            choiceAnswers.add(answer);
        }

        choices.setTags(choiceAnswers);

        // Mode 0 hides the key. Any other mode shows both the key and the learner's answer, each
        // as words joined by single spaces.
        if (mode == 0) {
            vpe_tv_answer.setVisibility(View.GONE);
            vpe_ll_answer.setVisibility(View.GONE);
        } else {
            vpe_tv_answer.setVisibility(View.VISIBLE);
            vpe_ll_answer.setVisibility(View.VISIBLE);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append("正确答案: ");
            for (int i = 0; i < sentenceExamEntity.getA().getRight().size(); i++) {
                sb.append(sentenceExamEntity.getA().getChoices().get(sentenceExamEntity.getA().getRight().get(i) - 1));
                if (i < sentenceExamEntity.getA().getRight().size() - 1) {
                    sb.append(" ");
                }
            }
            vpe_tv_right_answer.setText(sb);

            SpannableStringBuilder sb2 = new SpannableStringBuilder();
            sb2.append("你的答案: ");
            for (int i = 0; i < sentenceExamEntity.getMAnswer().size(); i++) {
                sb2.append(sentenceExamEntity.getMAnswer().get(i));
                if (i < sentenceExamEntity.getMAnswer().size() - 1) {
                    sb2.append(" ");
                }
            }
            vpe_tv_my_answer.setText(sb2);

        }
    }

}
