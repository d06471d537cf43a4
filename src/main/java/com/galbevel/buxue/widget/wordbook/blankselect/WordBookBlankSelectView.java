/*
 * Shows one word-book fill-in-the-blank question and collects the user's answer. setupData builds
 * a BlankSelectQuestion from the entity's choices and blank items and adds a
 * WordBookBlankSelectCompoentView to `layout`. At position 0 this view is passed to it as the
 * tag-click and dis-select listener, so tapping choice tags fills or clears blanks. Each change
 * then rebuilds the stored answer in onAnswerSelectChanged. At any other position no listeners are
 * passed, and the right answer and the stored answer are shown instead. The audio button toggles
 * the shared AudioPlayer for the question's URL, and the start, stop, completion and error
 * callbacks redraw the button in updatePlayStatus. setupData must run before any audio or tag
 * click, because those read wordBookExamEntity and blankSelctCompoentView.
 */
package com.galbevel.buxue.widget.wordbook.blankselect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galbevel.buxue.App;
import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.WordBookExamEntity;
import com.galbevel.buxue.widget.AnswerState;
import com.galbevel.buxue.widget.BlankAnswer;
import com.galbevel.buxue.widget.BlankItem;
import com.galbevel.buxue.widget.BlankSelectQuestion;
import com.galbevel.buxue.widget.BlankState;
import com.galbevel.buxue.widget.SentenceSelectView;
import com.galbevel.buxue.widget.blank.BlankTextView;
import com.galbevel.buxue.widget.blank.OnTagDisSelectListener;
import com.galbevel.buxue.widget.wordbook.ChoiceTagLayout;
import com.galbevel.buxue.widget.wordbook.ChoiceTagView;

import java.util.ArrayList;

import common.AppHolder;
import com.galbevel.buxue.manager.AudioPlayer;

public class WordBookBlankSelectView extends FrameLayout implements ChoiceTagLayout.OnTagClickListener, OnTagDisSelectListener, AudioPlayer.PlayerListener {
    private ChoiceTagView mTextView;
    private LinearLayout answerTextLayout;
    private LinearLayout layout;
    private SentenceSelectView.OnAnswerChangeListener onAnswerChangeListener;
    private TextView vpe_tv_audio_title;
    private TextView vpe_tv_answer;
    private LinearLayout vpe_ll_answer;
    private TextView vpe_tv_right_answer, vpe_tv_my_answer;
    private ImageView vpe_iv_audio;
    private WordBookBlankSelectCompoentView blankSelctCompoentView;
    /**
     * Holds the completeness last sent to the listener. It starts false, so the first notification
     * comes when every blank is filled.
     */
    private boolean finished = false;
    /**
     * Set only by setupData. Until then the audio click and updatePlayStatus dereference null.
     */
    private WordBookExamEntity wordBookExamEntity;

    public WordBookBlankSelectView(Context context) {
        this(context, null);
    }

    public WordBookBlankSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with attachToRoot true, so rootView is this FrameLayout and the
        // layout's views become its children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.wb_view_blank_select, this, true);
        mTextView = (ChoiceTagView) rootView.findViewById(R.id.mTextView);
        answerTextLayout = (LinearLayout) rootView.findViewById(R.id.answer_text_layout);
        layout = (LinearLayout) rootView.findViewById(R.id.layout);
        vpe_tv_audio_title = (TextView) rootView.findViewById(R.id.vpe_tv_audio_title);
        vpe_tv_answer = (TextView) rootView.findViewById(R.id.vpe_tv_answer);
        vpe_ll_answer = (LinearLayout) rootView.findViewById(R.id.vpe_ll_answer);
        vpe_tv_right_answer = (TextView) rootView.findViewById(R.id.vpe_tv_right_answer);
        vpe_tv_my_answer = (TextView) rootView.findViewById(R.id.vpe_tv_my_answer);
        vpe_iv_audio = (ImageView) rootView.findViewById(R.id.vpe_iv_audio);
        vpe_iv_audio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioPlayer.PlayerHolder playerHolder = AudioPlayer.PlayerHolder;
                // 正在播放当前音频时暂停，否则开始播放
                if (playerHolder.getPlayer().isPlaying() && playerHolder.getPlayer().getUrl().equals(wordBookExamEntity.getData().getAudioUrl())) {

                    playerHolder.getPlayer().pause();

                } else {

                    // Passing this as the player listener routes start, stop, completion and error
                    // callbacks back into updatePlayStatus.
                    playerHolder.getPlayer().play(wordBookExamEntity.getData().getAudioUrl(), WordBookBlankSelectView.this, 0, 0, 3);
                }
                // Redraws the button at once from the player's current state rather than waiting
                // for a callback.
                updatePlayStatus();
            }
        });


        // A clickable view consumes touches its children do not handle, so they do not reach views
        // behind it.
        setClickable(true);
    }

    /**
     * Checks the loading state before the playing state. Both branches also require the player's
     * URL to match this question's audio, so audio from another question leaves this button in the
     * idle look.
     */
    private void updatePlayStatus() {

        AudioPlayer.PlayerHolder player = AudioPlayer.PlayerHolder;

        if (player.getPlayer().isLoading() && player.getPlayer().getUrl().equals(wordBookExamEntity.getData().getAudioUrl())) {
            // Clears the tint so the loading drawable shows its own colours; only the idle branch
            // sets the deep_blue tint again.
            vpe_iv_audio.setImageTintList(null);
            vpe_iv_audio.clearAnimation();
            vpe_iv_audio.clearAnimation();
            vpe_iv_audio.setScaleType(ImageView.ScaleType.FIT_XY);
            vpe_iv_audio.setImageResource(R.drawable.class_play_big_icon_loading);
            // Loads the rotation from the application context and sets a linear interpolator, so
            // the loading icon spins at a constant speed.
            Animation operatingAnim = AnimationUtils.loadAnimation(App.Companion.getInstance().getApplicationContext(), R.anim.rorate);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            vpe_iv_audio.startAnimation(operatingAnim);
        } else if (player.getPlayer().isPlaying() && player.getPlayer().getUrl().equals(wordBookExamEntity.getData().getAudioUrl())) {

            vpe_iv_audio.clearAnimation();
            vpe_iv_audio.setImageTintList(null);
            vpe_iv_audio.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Glide loads the playing drawable with CENTER_INSIDE scaling instead of FIT_XY.
            Glide.with(this).load(getResources().getDrawable(R.drawable.class_play_big_icon_gradually)).into(vpe_iv_audio);
        } else {
            vpe_iv_audio.clearAnimation();
            vpe_iv_audio.setScaleType(ImageView.ScaleType.FIT_XY);
            vpe_iv_audio.setImageResource(R.drawable.class_play_big_icon);
            vpe_iv_audio.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.deep_blue)));
        }
    }


    /**
     * Walks the blank items in order and adds the content of every non-null item, blank or not, to
     * the result. The walk stops at the first type 1 item that is still unselect. Example: items
     * "I", blank "am" (selected), blank (unselect) give result ["I","am"] and complete false.
     */
    public void onAnswerSelectChanged() {
        ArrayList<String> result = new ArrayList<>();
        // 所有空都已填写时为 true
        boolean complete = true;
        for (BlankItem itemList : blankSelctCompoentView.getmBlankSelectQuestion().getBlankItems()) {
            if (itemList != null && itemList.type == 1 && itemList.state == BlankState.unselect) {
                complete = false;
                break;
            }
            if (itemList != null) {
                result.add(itemList.content);
            }
        }
        // The answer is stored even when incomplete, holding only the items before the first empty
        // blank.
        wordBookExamEntity.getA().updateAnswer(result);
        // finished keeps the last completeness told, so the listener fires when the answer becomes
        // complete or incomplete. onAnswerChangeListener must be set before any answer changes,
        // or this line throws.
        if (complete != finished) {
            finished = complete;
            onAnswerChangeListener.onAnswerChange();
        }
    }

    @Override
    public void onCompletion() {
        updatePlayStatus();
    }

    @Override
    public void onDisSelect(BlankTextView blankTextView, BlankAnswer blankAnswer, RectF rectf, int currentTag, boolean animation) {
        // 只有非动画的清除才把答案恢复为未选中
        if (answerTextLayout.getVisibility() == View.VISIBLE && animation) {

            return;
        }


        if (!animation) {
            blankAnswer.setState(AnswerState.unselect);
        }

    }

    /**
     * Redraws the button, then shows the toast only when AppHolder still has a context.
     */
    @Override
    public void onError() {
        updatePlayStatus();
        if (AppHolder.Companion.getInstance().getContext() != null) {
            Toast.makeText(AppHolder.Companion.getInstance().getContext(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 尺寸变化时强制子视图重新布局并重绘
        if (changed) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).requestLayout();
                getChildAt(i).invalidate();
                getChildAt(i).postInvalidate();
                // Reapplies each child's own layout params through the parent, which also triggers
                // a new layout pass for it.
                updateViewLayout(getChildAt(i), getChildAt(i).getLayoutParams());
            }
        }
    }

    /**
     * Preparing, progress and success callbacks leave the button unchanged.
     */
    @Override
    public void onPreparing() {

    }

    @Override
    public void onProgressUpdate(int i) {

    }

    @Override
    public void onProgressUpdate(int progress, long duration) {
    }

    @Override
    public void onStart() {
        updatePlayStatus();
    }

    @Override
    public void onStop() {
        updatePlayStatus();

    }

    @Override
    public void onSucess() {
    }

    /**
     * Tapping an unused tag fills the next blank, and tapping a tag already in use takes its
     * answer back out. All of this runs inside a lock on answerTextLayout.
     */
    @Override
    public void onTagClick(ChoiceTagLayout tagLayout, ChoiceTagView currentClickTagView, BlankAnswer blankAnswer) {


        synchronized (answerTextLayout) {
            // While answerTextLayout is visible, every tag tap is ignored.
            if (answerTextLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            // A selected tag is undone: the blank holding it is found and emptied, the answer is
            // reset, and the tag gets its unselected look back. If no blank holds the answer,
            // nothing changes.
            if (blankAnswer.getState() == AnswerState.selected) {

                if (blankSelctCompoentView.getBlankTextView().getBlankByAnswer(blankAnswer) == null) {

                    return;
                }
                BlankItem blankItem = blankSelctCompoentView.getBlankTextView().getBlankByAnswer(blankAnswer);
                blankSelctCompoentView.getBlankTextView().removeAnswer(blankItem);
                blankAnswer.setState(AnswerState.unselect);

                onAnswerSelectChanged();
                // The tag view is looked up by its answer, because the clicked view is not used on
                // this path.
                ChoiceTagView tagView = (ChoiceTagView) blankSelctCompoentView.getTagLayout().getViewByTag(blankAnswer);
                tagView.setBackgroundResource(R.drawable.choice_text_unselect_shape);
                tagView.setTextColor(getResources().getColor(R.color.normal_text_color));
                return;
            }

            // onNewBlankFilled places the answer in a blank. A null item or a missing rectf means
            // no blank took it, so the tag stays unselected.
            BlankItem itemList = blankSelctCompoentView.getBlankTextView().onNewBlankFilled(blankAnswer);
            if (itemList == null || itemList.rectf == null) {
                return;
            }
            blankAnswer.setState(AnswerState.selected);

            currentClickTagView.setBackgroundResource(R.drawable.choice_text_disable_shape);
            // Hiding answerTextLayout lets later taps pass the visibility check at the top of this
            // method.
            answerTextLayout.setVisibility(View.GONE);
            blankAnswer.setState(AnswerState.selected);
            // Marks the blank filled, so onAnswerSelectChanged no longer counts it as empty.
            itemList.state = BlankState.selected;
            // Asks the blank text view to redraw with the new answer before completeness is
            // checked.
            blankSelctCompoentView.getBlankTextView().onDateUpdate();
            onAnswerSelectChanged();
        }
    }

    @Override
    public void onTagLongClick(ChoiceTagLayout tagLayout, final ChoiceTagView currentLongClickTagView, BlankAnswer blankAnswer) {
    }

    public void setOnAnswerChangeListener(SentenceSelectView.OnAnswerChangeListener onAnswerChangeListener) {
        this.onAnswerChangeListener = onAnswerChangeListener;
    }

    /**
     * The choice list and the blank list are copied into new ArrayLists. The items inside them are
     * the entity's own objects, so state changes on them are seen through the entity too.
     */
    public void setupData(final WordBookExamEntity wordBookExamEntity, int currentPosition) {
        this.wordBookExamEntity = wordBookExamEntity;
        layout.removeAllViews();

        BlankSelectQuestion blankSelectQuestion = new BlankSelectQuestion();

        ArrayList<BlankAnswer> blankAnswers = new ArrayList<>();
        blankAnswers.addAll(wordBookExamEntity.getA().getBlankChoices());
        blankSelectQuestion.setBlankAnswers(blankAnswers);

        ArrayList<BlankItem> itemList = new ArrayList<>();
        itemList.addAll(wordBookExamEntity.getQ().getBlankItems());
        blankSelectQuestion.setBlankItems(itemList);

        // Only position 0 passes this view as both listeners, making the question answerable.
        // Other positions get null and show a read-only copy.
        blankSelctCompoentView = new WordBookBlankSelectCompoentView(getContext(), blankSelectQuestion, currentPosition == 0 ? this : null, currentPosition == 0 ? this : null, currentPosition);
        // Tags the component with its position.
        blankSelctCompoentView.setTag(currentPosition);
        layout.addView(blankSelctCompoentView);

        // At position 0 the answer panel is hidden, because the question is still being answered.
        if (currentPosition == 0) {
            vpe_tv_answer.setVisibility(GONE);
            vpe_ll_answer.setVisibility(GONE);
        } else {
            vpe_tv_answer.setVisibility(VISIBLE);
            vpe_ll_answer.setVisibility(VISIBLE);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("正确答案: ");
            // Right answers are joined with no separator; for example ["am","going"] is shown as
            // "正确答案: amgoing".
            for (int i = 0; i < wordBookExamEntity.getA().getRight().size(); i++) {
                builder.append(wordBookExamEntity.getA().getRight().get(i));
            }

            vpe_tv_right_answer.setText(builder);
            SpannableStringBuilder builder2 = new SpannableStringBuilder();
            builder2.append("你的答案: ");
            // The stored answers are joined the same way. They include non-blank item content,
            // because onAnswerSelectChanged adds every item it walks.
            for (int i = 0; i < wordBookExamEntity.getA().getAnswers().size(); i++) {
                builder2.append(wordBookExamEntity.getA().getAnswers().get(i));
            }

            vpe_tv_my_answer.setText(builder2);
        }

    }
}
