/*
 * Renders one multiple-choice word-exam question and its answer state from a WordBookExamEntity
 * bound by setupData. Type 3 offers an audio button, type 1 shows the word and type 2 its
 * translation, and the choices are listed by the inner adapter with letter labels. In mode 0,
 * tapping a choice toggles it in the entity's answer record, rebinds the list and notifies the
 * listener. Any other mode shows correct and wrong marks plus the correct and chosen letters.
 * Audio goes through the shared AudioPlayer with this view as its listener, and each player
 * callback redraws the audio icon.
 */
package com.galbevel.buxue.widget.wordbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbevel.buxue.App;
import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.WordBookExamEntity;
import com.galbevel.buxue.widget.blank.FullyLinearLayoutManager;

import util.DensityUtils;

import common.AppHolder;
import com.galbevel.buxue.manager.AudioPlayer;

public class WordBookChoiceExamView extends LinearLayout implements AudioPlayer.PlayerListener {


    private OnAnswerChangeListener onAnswerChangeListener;

    public void setOnAnswerChangeListener(OnAnswerChangeListener onAnswerChangeListener) {
        this.onAnswerChangeListener = onAnswerChangeListener;
    }

    /**
     * Answer area, shown only in review mode.
     */
    private LinearLayout vpe_ll_answer;
    private MyAdapter adapter;
    private TextView vpe_tv_answer;
    private TextView vpe_tv_my_answer;
    private TextView vpe_tv_right_answer;
    private TextView vpe_tv_question;
    private ImageView vpe_iv_audio;
    private TextView vpe_tv_audio_title;
    private RecyclerView vpe_recycler_choices;

    public WordBookChoiceExamView(Context context) {
        this(context, null);
    }

    public WordBookChoiceExamView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordBookChoiceExamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View root = LayoutInflater.from(context).inflate(R.layout.fakeview_wordbook_exam_multi_choice, this, true);
        vpe_tv_audio_title = root.findViewById(R.id.vpe_tv_audio_title);
        vpe_iv_audio = root.findViewById(R.id.vpe_iv_audio);
        vpe_tv_question = root.findViewById(R.id.vpe_tv_question);
        vpe_recycler_choices = root.findViewById(R.id.vpe_recycler_choices);
        vpe_recycler_choices.setLayoutManager(new FullyLinearLayoutManager(context));
        vpe_recycler_choices.addItemDecoration(new ExamItemDecoration());
        vpe_tv_right_answer = root.findViewById(R.id.vpe_tv_right_answer);
        vpe_tv_my_answer = root.findViewById(R.id.vpe_tv_my_answer);
        vpe_tv_answer = root.findViewById(R.id.vpe_tv_answer);
        vpe_ll_answer = root.findViewById(R.id.vpe_ll_answer);

        vpe_iv_audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads data, so setupData must run first; comparing the player's URL with this
                // question's audio means audio from another question is replaced rather than
                // stopped.
                AudioPlayer.Companion playerHolder = AudioPlayer.Companion;
                // Tapping the icon while this audio plays stops it, otherwise starts it
                if (playerHolder.get().isPlaying() && playerHolder.get().getUrl().equals(data.getData().getAudioUrl())) {
                    playerHolder.get().stop();
                } else {
                    playerHolder.get().play(data.getData().getAudioUrl(), WordBookChoiceExamView.this, 0, 0, AudioManager.STREAM_MUSIC);
                }
                // Redraws at once so the icon reflects the new player state before any callback
                // arrives.
                updatePlayStatus();
            }
        });
    }

    /**
     * Only reached from a choice click, so the adapter already exists; all rows rebind because a
     * toggle can change any row's background.
     */
    private void onAnswerChanged() {
        adapter.notifyDataSetChanged();
        if(onAnswerChangeListener != null) {
            onAnswerChangeListener.onAnswerChange();
        }
    }

    /**
     * Picks one of three icons. A rotating loading graphic shows while this question's URL loads,
     * and the play graphic shows while it plays. Otherwise the primary-tinted cloud icon shows,
     * including when the player is busy with a different URL.
     */
    private void updatePlayStatus() {
        AudioPlayer.Companion playerHolder = AudioPlayer.Companion;
        if(playerHolder.get().isLoading() && playerHolder.get().getUrl().equals(data.getData().getAudioUrl())){
            vpe_iv_audio.setImageTintList(null);
            vpe_iv_audio.clearAnimation();

            vpe_iv_audio.clearAnimation();
            vpe_iv_audio.setScaleType(ImageView.ScaleType.FIT_XY);
            vpe_iv_audio.setImageResource(R.drawable.svg_group_left_grey_loading);

            // The rotation animation is loaded from the application context and given a linear
            // interpolator, so it spins at a constant speed.
            Animation rotateRight = AnimationUtils.loadAnimation(App.holder.getApp().getApplicationContext(), com.galbevel.buxue.R.anim.rotate360);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            rotateRight.setInterpolator(linearInterpolator);
            vpe_iv_audio.startAnimation(rotateRight);

        }else {
            if(playerHolder.get().isPlaying() && playerHolder.get().getUrl().equals(data.getData().getAudioUrl())){
                vpe_iv_audio.clearAnimation();
                vpe_iv_audio.setImageTintList(null);
                vpe_iv_audio.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The tint is cleared first so the play graphic keeps its own colours.
                Glide.with(this).load(getResources().getDrawable(com.galbevel.buxue.R.drawable.play)).into(vpe_iv_audio);
            }else {
                vpe_iv_audio.clearAnimation();
                vpe_iv_audio.setScaleType(ImageView.ScaleType.FIT_XY);
                vpe_iv_audio.setImageResource(R.drawable.svg_cloud_wordbook);
                vpe_iv_audio.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
            }
        }
    }


    /**
     * Adds a 12dp gap below every choice row, including the last one.
     */
    public static class ExamItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = DensityUtils.dpToPx(12);
        }


    }


    /**
     * Non-static inner adapter that reads the outer data and mode at bind time, so
     * notifyDataSetChanged after either changes refreshes every row.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        /**
         * Positions 0 to 13 map straight to A to N, so a question supports at most 14 choices.
         */
        private String[] titles = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};


        @Override
        public int getItemCount() {
            // Depends on data, which setupData assigns before it attaches the adapter.
            return data.getA().getChoices().size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {


            holder.iec_tv_title.setText(titles[position] + ".");
            holder.iec_tv_content.setText(data.getA().getChoices().get(position));
            // Answering mode: the background only marks selection and the result icon stays
            // hidden.
            if (mode == 0) {
                if (data.getA().isAnswerSelect(position)) {
                    holder.itemView.setBackgroundResource(R.drawable.bg_wordbook_exam_choice_select);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.bg_wordbook_exam_choice_normal);

                }
                holder.iec_iv_state.setVisibility(GONE);
            } else {
                // Review mode compares the position as a string, e.g. position 2 against "2",
                // since answers are stored as index strings. The correct choice gets a tinted
                // check whether or not it was picked. A picked wrong choice gets an orange cross,
                // and the rest look normal.
                if (data.getA().isRightAnswer(position + "")) {
                    holder.itemView.setBackgroundResource(R.drawable.bg_wordbook_exam_choice_correct);
                    holder.iec_iv_state.setVisibility(VISIBLE);
                    holder.iec_iv_state.setImageResource(R.drawable.svg_answer_right);
                    holder.iec_iv_state.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.mi)));
                } else if (data.getA().isAnswerSelect(position)) {
                    holder.itemView.setBackgroundResource(R.drawable.bg_wordbook_exam_choice_error);
                    holder.iec_iv_state.setVisibility(VISIBLE);
                    holder.iec_iv_state.setImageResource(R.drawable.svg_answer_error);
                    holder.iec_iv_state.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff6600")));
                } else {
                    holder.iec_iv_state.setVisibility(GONE);
                    holder.itemView.setBackgroundResource(R.drawable.bg_wordbook_exam_choice_normal);
                }

            }
            // The listener is reset on every bind so it captures the current position; clicks in
            // review mode do nothing.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 0) {
                        // A second tap on a selected choice removes it, so taps toggle.
                        if (data.getA().isAnswerSelect(position)) {
                            data.getA().removeAnswer(position);
                        } else {
                            data.getA().addAnswer(position);
                        }
                        onAnswerChanged();
                    }
                }
            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wordbook_exam_choice, parent, false);
            return new MyViewHolder(view);
        }
    }


    /**
     * Only start, completion, stop and error change the icon; preparing, progress and success are
     * ignored.
     */
    @Override
    public void onPreparing() {

    }

    @Override
    public void onStart() {
        updatePlayStatus();
    }

    @Override
    public void onCompletion() {
        updatePlayStatus();
    }

    @Override
    public void onStop() {
        updatePlayStatus();
    }

    @Override
    public void onProgressUpdate(int current, long millis) {

    }

    @Override
    public void onProgressUpdate(int current) {

    }

    @Override
    public void onSucess() {

    }

    /**
     * Resets the icon, then shows a short "load failed, check the network" toast through the
     * app-wide context, skipped when that context is null.
     */
    @Override
    public void onError() {
        updatePlayStatus();
        AppHolder.Companion appHolder = AppHolder.Companion;
        if (appHolder.get().getContext() != null) {
            Toast.makeText(appHolder.get().getContext(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView iec_tv_title;
        private TextView iec_tv_content;
        private ImageView iec_iv_state;

        public MyViewHolder(View itemView) {
            super(itemView);
            iec_tv_title = itemView.findViewById(R.id.iec_tv_title);
            iec_tv_content = itemView.findViewById(R.id.iec_tv_content);
            iec_iv_state = itemView.findViewById(R.id.iec_iv_state);

        }
    }

    /**
     * Outer copy of the letter labels, used for the answer lines in review mode.
     */
    private String[] titles = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};

    /**
     * Null until setupData; the audio click, updatePlayStatus and the adapter all dereference it.
     */
    private WordBookExamEntity data;
    /**
     * 0 means answering; any other value means review.
     */
    private int mode;

    /**
     * Type 3 hides the question text and prompts to pick the meaning from the pronunciation. Type
     * 1 shows the word at 32sp to pick its Chinese meaning. Type 2 shows the translation at 18sp
     * to pick the word. Other types show the question view but change neither its text nor the
     * prompt.
     */
    public void setupData(WordBookExamEntity data, int mode) {
        this.data = data;
        this.mode = mode;
        if (data.getType() == 3) {
            vpe_iv_audio.setVisibility(VISIBLE);
            vpe_tv_question.setVisibility(GONE);
            vpe_tv_audio_title.setText("听发音选择正确中文释义");
        } else {
            vpe_iv_audio.setVisibility(GONE);
            vpe_tv_question.setVisibility(VISIBLE);
            if (data.getType() == 1) {
                vpe_tv_audio_title.setText("根据单词选择正确中文释义");
                vpe_tv_question.setText(data.getData().getWord());
                vpe_tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            } else if (data.getType() == 2) {
                vpe_tv_audio_title.setText("根据中文释义选择正确单词");
                vpe_tv_question.setText(data.getData().getTrans());
                vpe_tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }


        // The adapter is created on the first call only; later calls reuse it and rebind the rows
        // for the new data and mode.
        if (adapter == null) {
            adapter = new MyAdapter();
            vpe_recycler_choices.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (mode == 0) {
            vpe_tv_answer.setVisibility(GONE);
            vpe_ll_answer.setVisibility(GONE);
        } else {
            vpe_tv_answer.setVisibility(VISIBLE);
            vpe_ll_answer.setVisibility(VISIBLE);
            {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("正确答案: ");
                // The correct answer is stored as an index string, e.g. "2" gives titles[2], which
                // is C; only the first entry is shown.
                builder.append(titles[Integer.parseInt(data.getA().getRight().get(0))]);
                vpe_tv_right_answer.setText(builder);
            }
            vpe_tv_my_answer.setVisibility(VISIBLE);
            {
                // Like the correct answer, only the first stored index is shown, e.g. ["0"] gives
                // A.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("你的答案: ");
                // A question left unanswered shows no answer.
                if (!data.getA().getAnswers().isEmpty()) builder.append(titles[Integer.parseInt(data.getA().getAnswers().get(0))]);
                vpe_tv_my_answer.setText(builder);
            }


        }


    }

    /**
     * Fired after every choice toggle in answering mode, after the list has rebound.
     */
    public interface OnAnswerChangeListener {
        void onAnswerChange();
    }
}
