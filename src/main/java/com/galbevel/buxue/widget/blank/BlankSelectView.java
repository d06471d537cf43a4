/*
 * Shows one fill-in-the-blank sentence exam item. setupData splits the sentence into text pieces
 * and blanks and builds answer chips from the choices. It hands both to a BlankSelectCompoentView
 * and, for an answered item, also fills the review lines. While editing, tapping a chip
 * (onTagClick) flies a copy of it into the next blank, and deselecting a blank (onDisSelect) flies
 * it back. Both flights use the shared overlay answerTextLayout and the reused mTextView, and a
 * visible overlay blocks a new flight. After every flight onAnswerSelectChanged saves the answer.
 * setupData must run before any tap or deselect, since those use the component view it creates.
 */
package com.galbevel.buxue.widget.blank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.SentenceExamEntity;
import com.galbevel.buxue.widget.AnswerState;
import com.galbevel.buxue.widget.BlankAnswer;
import com.galbevel.buxue.widget.BlankItem;
import com.galbevel.buxue.widget.BlankSelectQuestion;
import com.galbevel.buxue.widget.BlankState;
import com.galbevel.buxue.widget.SentenceSelectView;

import java.util.ArrayList;
import java.util.List;

import com.galbevel.buxue.util.Util;

public class BlankSelectView extends FrameLayout implements TagLayout.OnTagClickListener, OnTagDisSelectListener {
    /**
     * answerTextLayout is the overlay that holds the flying copy; while it is VISIBLE a flight is
     * running, so both tap handlers read its visibility as a busy flag.
     */
    private LinearLayout answerTextLayout, layout,vpe_ll_answer;
    /**
     * One TagView reused as the flying copy for every flight, re-texted and re-styled each time
     * and re-added to the cleared overlay.
     */
    private TagView mTextView;
    /**
     * Recreated on each setupData call; onAnswerSelectChanged, onDisSelect and onTagClick all
     * dereference it, so they need setupData to have run first.
     */
    private BlankSelectCompoentView blankSelctCompoentView;
    private TextView vpe_tv_answer, vpe_tv_right_answer, vpe_tv_audio_title, vpe_tv_subtitle, vpe_tv_my_answer;
    private SentenceSelectView.OnAnswerChangeListener onAnswerChangeListener;
    private boolean finished = false;
    /**
     * Receives the current answer list on each completeness check and supplies the question,
     * choices and stored answer to setupData.
     */
    private SentenceExamEntity sentenceExamEntity;

    public BlankSelectView(@NonNull Context context) {
        this(context, null);
    }

    public BlankSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflates with attachToRoot true, so view is this FrameLayout itself and every lookup
        // below searches the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.blank_select_view, BlankSelectView.this, true);
        mTextView = (TagView) view.findViewById(R.id.mText);
        answerTextLayout = (LinearLayout) view.findViewById(R.id.layer_text);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        vpe_tv_audio_title = (TextView) view.findViewById(R.id.vpe_tv_audio_title);
        vpe_tv_answer = (TextView) view.findViewById(R.id.vpe_tv_answer);
        vpe_ll_answer = (LinearLayout) view.findViewById(R.id.vpe_ll_answer);
        vpe_tv_right_answer = (TextView) view.findViewById(R.id.vpe_tv_right_answer);
        vpe_tv_my_answer = (TextView) view.findViewById(R.id.vpe_tv_my_answer);
        vpe_tv_subtitle = (TextView) view.findViewById(R.id.vpe_tv_subtitle);
        // A clickable view consumes touches that no child handles, so they do not fall through to
        // views behind it.
        setClickable(true);
    }

    /**
     * Walks the blanks in order: the first unselected one marks the answer incomplete and stops
     * the scan, and the contents of selected blanks are gathered in sentence order. A complete
     * answer is saved as that list, an incomplete one as null.
     */
    public void onAnswerSelectChanged() {
        List<BlankItem> list = blankSelctCompoentView.getmBlankSelectQuestion().getQuestionBlankItems();
        ArrayList<String> choices = new ArrayList<>();
        boolean finish = true;
        for (BlankItem item : list) {
            if (item != null && item.state == BlankState.unselect) {
                finish = false;
                break;
            } else if (item != null && item.state == BlankState.selected) {
                choices.add(item.content);
            }
        }
        if (finish) {
            sentenceExamEntity.updateAnswer(choices);
        } else {
            sentenceExamEntity.updateAnswer(null);
        }
        // finished keeps the last completeness told, so the listener fires when the answer becomes
        // complete or incomplete; a listener must be set before the first answer change.
        if (finish != finished) {
            finished = finish;
            onAnswerChangeListener.onAnswerChange();
        }
    }

    @Override
    public void onDisSelect(BlankTextView blankTextView, final BlankAnswer answer, RectF rectf, final int index, boolean animate) {
        // A visible overlay means a flight is running, so an animated deselect is ignored rather
        // than started over it.
        if (answerTextLayout.getVisibility() == View.VISIBLE && animate) {
            return;
        }
        // Without animation the answer chip is just marked unselected; no overlay, restyling or
        // completeness check follows.
        if (!animate) {
            answer.setState(AnswerState.unselect);
            return;
        }
        answerTextLayout.setVisibility(View.VISIBLE);
        answerTextLayout.removeAllViews();
        // The flying copy is placed over the blank, at the blank view's screen position plus the
        // blank's rect offset, sized like the target chip.
        mTextView.setText(answer.getContent());
        mTextView.setBackgroundResource(R.drawable.blank_fill_selected_bg);
        int[] location = new int[2];
        final View view = blankSelctCompoentView.getTagLayout().getViewByTag(answer);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blankTextView.getLocationOnScreen(location);
        params.leftMargin = location[0] + (int) rectf.left;
        params.topMargin = location[1] + (int) rectf.top;
        params.width = view.getWidth();
        params.height = view.getHeight();
        mTextView.setLayoutParams(params);
        int[] lo1 = new int[2];
        answerTextLayout.addView(mTextView, params);
        view.getLocationOnScreen(lo1);
        final int[] lo2 = new int[2];
        BlankSelectView.this.getLocationOnScreen(lo2);
        // startx/starty are the first-frame margins; starty is made relative to this view's top.
        // Since x and y subtract them, the last frame lands on the chip's position relative to
        // this view: with view top 100, chip top 600 and starty 150, y = 600-100-150 = 350 and the
        // final topMargin is 150+350 = 500.
        final int startx = location[0]  + (int) rectf.left;
        final int starty = location[1]  + (int) rectf.top-lo2[1] ;
        final float x = lo1[0] - lo2[0] - startx;
        final float y = lo1[1] - lo2[1] - starty;
        // The transformation itself is left unchanged; each frame only moves the copy by rewriting
        // its margins, linearly from start to start plus (x, y).
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                params.leftMargin = startx + (int) (x * interpolatedTime);
                params.topMargin = starty + (int) (y * interpolatedTime);
                mTextView.setLayoutParams(params);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                answer.setState(AnswerState.unselect);
                answerTextLayout.setVisibility(View.GONE);
                onAnswerSelectChanged();
                TagView tagView = (TagView) blankSelctCompoentView.getTagLayout().getViewByTag(answer);
                tagView.setBackgroundResource(R.drawable.blank_fill_selected_bg);
                tagView.setTextColor(getResources().getColor(R.color.textColor));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        // The animation is attached to this whole view, not to the copy; its effect comes only
        // from the margin updates in applyTransformation.
        startAnimation(animation);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a change of bounds every child is asked to lay out and redraw again, and its current
        // params are reapplied through updateViewLayout.
        if (changed) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).requestLayout();
                getChildAt(i).invalidate();
                getChildAt(i).postInvalidate();
                updateViewLayout(getChildAt(i), getChildAt(i).getLayoutParams());
            }
        }
    }

    @Override
    public void onTagClick(TagLayout tagLayout, final TagView tagView, final BlankAnswer answer) {
        synchronized (answerTextLayout) {
            // An already used chip and a tap during a running flight are both ignored.
            if (answer.getState() == AnswerState.selected) {
                return;
            }
            if (answerTextLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            // The blank text view picks which blank gets this answer; with no free blank, or a
            // blank without a measured rect, nothing changes.
            final BlankItem blankItem = blankSelctCompoentView.getBlankTextView().onNewBlankFilled(answer);
            if (blankItem == null || blankItem.rectf == null) {
                return;
            }
            int[] location = new int[2];
            mTextView.setText(answer.getContent());
            mTextView.setBackgroundResource(R.drawable.blank_fill_selected_bg);
            // The chip is marked selected before the flight starts, so a second tap on it during
            // the 200 ms flight hits the early return above.
            answer.setState(AnswerState.selected);
            answerTextLayout.removeAllViews();
            tagView.getLocationOnScreen(location);
            final int[] lo2 = new int[2];
            BlankSelectView.this.getLocationOnScreen(lo2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The copy first sits exactly over the tapped chip, in coordinates relative to this
            // view.
            params.leftMargin = location[0] - lo2[0];
            params.topMargin = location[1] - lo2[1];
            params.width = tagView.getWidth();
            params.height = tagView.getHeight();
            mTextView.setLayoutParams(params);
            answerTextLayout.addView(mTextView, params);

            // Frames are computed from startx, the chip's screen x shifted right by 20 dp, and
            // starty, the chip's y relative to this view. With view top 100, chip top 500, blank
            // view top 200 and rect top 30: starty = 400, y = 230-400-100 = -270, and the copy
            // ends at 130, the blank's y relative to this view.
            final int startx = location[0] + Util.dip2px(20.0F);
            final int starty = location[1] - lo2[1] ;
            int[] location2 = new int[2];
            blankSelctCompoentView.getBlankTextView().getLocationOnScreen(location2);
            final float x = location2[0] + blankItem.rectf.left - startx;
            final float y = (location2[1] + blankItem.rectf.top - starty)-lo2[1];
            // The chip stays in place as an empty outline, with focus background and transparent
            // text, while its copy is in the blank.
            tagView.setBackgroundResource(R.drawable.corners_edittext_focus_bg);
            tagView.setTextColor(Color.TRANSPARENT);
            final LinearLayout.LayoutParams finalParams = params;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    finalParams.leftMargin = startx + (int) (x * interpolatedTime);
                    finalParams.topMargin = starty + (int) (y * interpolatedTime);
                    mTextView.setLayoutParams(finalParams);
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
                    blankItem.state = BlankState.selected;
                    blankSelctCompoentView.getBlankTextView().onDateUpdate();
                    onAnswerSelectChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(200);
            animation.setInterpolator(new LinearInterpolator());
            mTextView.startAnimation(animation);
            // The overlay is shown only after the animation is started, and stays visible until
            // onAnimationEnd hides it, which is what blocks overlapping flights.
            answerTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTagLongClick(TagLayout tagLayout, TagView tagView, BlankAnswer blankAnswer) {

    }

    public void setOnAnswerChangeListener(SentenceSelectView.OnAnswerChangeListener onAnswerChangeListener) {
        this.onAnswerChangeListener = onAnswerChangeListener;
    }

    /**
     * finished 0 builds an editable item; any other value rebuilds the blanks from the stored
     * answer, but chips are marked used only when it is exactly 1.
     */
    public void setupData(SentenceExamEntity sentenceExam, int finished) {
        this.sentenceExamEntity = sentenceExam;
        vpe_tv_audio_title.setText(sentenceExam.getQ().getTitle());
        vpe_tv_subtitle.setText(sentenceExam.getQ().getSubtitle());
        layout.removeAllViews();
        BlankSelectQuestion blankSelectQuestion = new BlankSelectQuestion();
        ArrayList<BlankItem> list = new ArrayList<>();
        // Blanks are the positions of the empty "<b></b>" marker. A blank is added after every
        // piece but the last, since split drops trailing empty strings. For "I <b></b> to <b></b>"
        // the pieces are "I " and " to ", giving one blank in the loop and one from the endsWith
        // check.
        String[] pieces = sentenceExam.getQ().getSentence().split("<b></b>");
        boolean isRight = sentenceExam.isAnswerRight();
        int index = 0;
        for (int i = 0; i < pieces.length; i++) {
            BlankItem blankItem = new BlankItem();
            blankItem.type = 0;
            blankItem.content = pieces[i];
            // Non-empty pieces without a leading space get one, so "I " becomes " I ".
            if(null != blankItem.content && blankItem.content.length()>0
                    &&!blankItem.content.startsWith(" ")) {
                blankItem.content = " " + blankItem.content;
            }
            list.add(blankItem);
            if (i < pieces.length - 1) {
                BlankItem para = new BlankItem();
                para.type = 1;
                // Blanks of an answered item take the stored answers in order, index counting
                // blanks filled so far.
                if (finished == 0) {
                    para.state = BlankState.unselect;
                } else {
                    para.state = BlankState.selected;
                    para.content = sentenceExam.getMAnswer().get(index);
                    // When the whole answer is right every blank is marked right without
                    // comparing. Otherwise each stored answer is compared, ignoring case, with the
                    // choice at the 1-based right index: right [2], choices [go, went] and answer
                    // "Went" give true.
                    if (isRight) {
                        para.isRight = true;
                    } else {
                        if (sentenceExam.getMAnswer().get(index).equalsIgnoreCase(sentenceExam.getA().getChoices().get(sentenceExam.getA().getRight().get(index) - 1))) {
                            para.isRight = true;
                        } else {
                            para.isRight = false;
                        }
                    }
                    index++;
                }
                list.add(para);
            }
        }
        // The trailing blank lost by split is restored here, filled from the stored answer at the
        // current index.
        if (sentenceExam.getQ().getSentence().endsWith("<b></b>")) {
            BlankItem para = new BlankItem();
            para.type = 1;
            if (finished == 0) {
                para.state = BlankState.unselect;
            } else {
                para.state = BlankState.selected;
                para.content = sentenceExam.getMAnswer().get(index);
                if (isRight) {
                    para.isRight = true;
                } else {
                    if (sentenceExam.getMAnswer().get(index).equalsIgnoreCase(sentenceExam.getA().getChoices().get(sentenceExam.getA().getRight().get(index) - 1))) {
                        para.isRight = true;
                    } else {
                        para.isRight = false;
                    }
                }
            }
            list.add(para);
        }
        blankSelectQuestion.setBlankItems(list);
        ArrayList<BlankAnswer> answers = new ArrayList<>();
        List<String> items = new ArrayList<>();
        // items is a working copy of the stored answer; each match below removes one occurrence,
        // so with choices [a, a, b] and answer [a] only the first "a" chip is marked used.
        if (finished == 1) {
            items.addAll(sentenceExam.getMAnswer());
        }
        for (String answer : sentenceExam.getA().getChoices()) {
            BlankAnswer outAnswer = new BlankAnswer();
            outAnswer.setContent(answer);
            if (finished == 1 && items.contains(answer)) {
                int usedIndex = items.indexOf(answer);
                outAnswer.setState(AnswerState.selected);
                items.remove(usedIndex);
            } else {
                outAnswer.setState(AnswerState.unselect);
            }
            answers.add(outAnswer);
        }
        blankSelectQuestion.setBlankAnswers(answers);
        // Tap and deselect callbacks are wired only for an editable item; an answered item passes
        // null for both.
        blankSelctCompoentView = new BlankSelectCompoentView(getContext(), blankSelectQuestion, finished == 0 ? this : null, finished == 0 ? this : null, finished);
        blankSelctCompoentView.setTag(finished);
        layout.addView(blankSelctCompoentView);
        // The review block with the right and given answers is shown only for an answered item.
        if (finished == 0) {
            vpe_tv_answer.setVisibility(View.GONE);
            vpe_ll_answer.setVisibility(View.GONE);
        } else {
            vpe_tv_answer.setVisibility(View.VISIBLE);
            vpe_ll_answer.setVisibility(View.VISIBLE);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append("正确答案: ");
            // Right answers are looked up as 1-based indexes into choices and joined with commas
            // after a fixed label.
            for (int i = 0; i < sentenceExam.getA().getRight().size(); i++) {
                stringBuilder.append(sentenceExam.getA().getChoices().get(sentenceExam.getA().getRight().get(i) - 1));
                if (i < sentenceExam.getA().getRight().size() - 1) {
                    stringBuilder.append(",");
                }
            }
            vpe_tv_right_answer.setText(stringBuilder);
            SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder();
            stringBuilder2.append("你的答案: ");
            // The stored answer is listed in blank order, also comma-joined after its own label.
            for (int i = 0; i < sentenceExam.getMAnswer().size(); i++) {
                stringBuilder2.append(sentenceExam.getMAnswer().get(i));
                if (i < sentenceExam.getMAnswer().size() - 1) {
                    stringBuilder2.append(",");
                }
            }
            vpe_tv_my_answer.setText(stringBuilder2);
        }
    }
}
