/*
 * Shows one answered phonetic exam question for review: the prompt, a list of choices marked right
 * or wrong, and two lines giving the letters of the right answers and of the learner's picks.
 * setupData must run first, because the audio click handler, updatePlayStatus and the adapter all
 * read the data field directly. The view is its own AudioPlayer listener, so stop, completion and
 * error each redraw the audio button from the shared player's state.
 */
package com.galbevel.buxue.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.PhoneticExamEntity;
import com.galbevel.buxue.widget.blank.FullyLinearLayoutManager;

import com.galbevel.buxue.manager.AudioPlayer;

public class PhoneticExamResultView extends LinearLayout implements AudioPlayer.PlayerListener {

    /**
     * Choice labels by position; there are 14, so a question with more than 14 choices would index
     * past the array in both the adapter and the summary lines.
     */
    private String[] titles = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};

    private TextView vpe_tv_type;
    private TextView vpe_tv_audio_title;
    private ImageView vpe_iv_audio;
    private TextView vpe_tv_question;
    private RecyclerView vpe_recycler_choices;
    private TextView vper_tv_right_answer;
    private TextView vper_tv_my_answer;

    private MyAdapter adapter;

    private PhoneticExamEntity data;

    public PhoneticExamResultView(Context context) {
        this(context, null);
    }

    public PhoneticExamResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneticExamResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_phonetic_exam_result, this, true);
        vpe_tv_type = view.findViewById(R.id.vpe_tv_type);
        vpe_tv_audio_title = view.findViewById(R.id.vpe_tv_audio_title);
        vpe_iv_audio = view.findViewById(R.id.vpe_iv_audio);
        vpe_tv_question = view.findViewById(R.id.vpe_tv_question);
        vpe_recycler_choices = view.findViewById(R.id.vpe_recycler_choices);
        vpe_recycler_choices.setLayoutManager(new FullyLinearLayoutManager(context));
        vpe_recycler_choices.addItemDecoration(new WordExamView.ExamItemDecoration());
        vper_tv_right_answer = view.findViewById(R.id.vper_tv_right_answer);
        vper_tv_my_answer = view.findViewById(R.id.vper_tv_my_answer);
        vpe_iv_audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops only when the shared player is busy with this question's audio; otherwise
                // it plays that audio with this view as listener. updatePlayStatus then redraws at
                // once from the player's state.
                if ((AudioPlayer.Companion.getInstance().isPreparing() || AudioPlayer.Companion.getInstance().isPlaying()) && AudioPlayer.Companion.getInstance().getCurrentUrl().equals(data.getQ().getAudio())) {
                    AudioPlayer.Companion.getInstance().stop();
                } else {
                    AudioPlayer.Companion.getInstance().play(data.getQ().getAudio(), PhoneticExamResultView.this, 0, 0, 1);
                }
                updatePlayStatus();
            }
        });
    }

    private void updatePlayStatus() {
        // While busy with this audio the tint is cleared so the pause drawable keeps its own
        // colours; the idle branch restores the black tint, because both states share one
        // ImageView.
        if ((AudioPlayer.Companion.getInstance().isPreparing() || AudioPlayer.Companion.getInstance().isPlaying()) && AudioPlayer.Companion.getInstance().getCurrentUrl().equals(data.getQ().getAudio())) {
            vpe_iv_audio.setImageTintList(null);
            vpe_iv_audio.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_exercise_loading_pause)).into(vpe_iv_audio);
        } else {
            vpe_iv_audio.setScaleType(ImageView.ScaleType.FIT_XY);
            vpe_iv_audio.setImageResource(R.drawable.ic_play_black);
            vpe_iv_audio.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.black)));
        }
    }

    @Override
    public void onPreparing() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        updatePlayStatus();
    }

    @Override
    public void onProgressUpdate(int progress, long playTime) {

    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void onCompletion() {
        updatePlayStatus();
    }

    @Override
    public void onSucess() {

    }

    @Override
    public void onError() {
        updatePlayStatus();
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

    public class MyAdapter extends RecyclerView.Adapter<PhoneticExamResultView.MyViewHolder> {
        public PhoneticExamResultView.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_exam_choice, parent, false);
            return new PhoneticExamResultView.MyViewHolder(view);
        }

        public void onBindViewHolder(@NonNull PhoneticExamResultView.MyViewHolder holder, int position) {
            holder.iec_tv_title.setText(titles[position] + ".");
            holder.iec_tv_content.setText(data.getA().getChoices().get(position));
            // The right-answer check comes first, so a choice that is both right and selected is
            // marked only as right; the wrong styling and orange close mark go only to selected
            // choices that are not right.
            if (data.getA().isRightAnswer(position)) {
                holder.itemView.setBackgroundResource(R.drawable.bg_answer_right);
                holder.iec_iv_state.setImageResource(R.drawable.ic_right_answer);
                holder.iec_iv_state.setVisibility(VISIBLE);
                holder.iec_iv_state.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_dark_grey)));
            } else if (data.getA().isAnswerSelect(position)) {
                // Example: with right answer C and pick B, row C gets the right background and
                // tick, row B the wrong background and orange mark, and rows A and D stay plain
                // with the icon hidden.
                holder.itemView.setBackgroundResource(R.drawable.bg_answer_wrong);
                holder.iec_iv_state.setImageResource(R.drawable.ic_close);
                holder.iec_iv_state.setVisibility(VISIBLE);
                holder.iec_iv_state.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff6600")));
            } else {
                // Recycled rows need the icon hidden and the background reset here, or a row would
                // keep the mark from the choice it showed before.
                holder.iec_iv_state.setVisibility(GONE);
                holder.itemView.setBackgroundResource(R.drawable.bg_answer_normal);
            }
        }

        @Override
        public int getItemCount() {
            return data.getA().getChoices().size();
        }
    }

    public void setupData(PhoneticExamEntity phoneticExamEntity) {
        this.data = phoneticExamEntity;
        vpe_tv_audio_title.setText(data.getQ().getTitle());
        // Type 1 shows only the audio button; type 2 shows the word at 32sp and type 3 the
        // translation at 18sp, both in the text view in place of the button.
        if(data.getType() == 1){
            vpe_iv_audio.setVisibility(VISIBLE);
            vpe_tv_question.setVisibility(GONE);
        }else{
            vpe_iv_audio.setVisibility(GONE);
            vpe_tv_question.setVisibility(VISIBLE);
            if(data.getType() == 2){
                vpe_tv_question.setText(data.getQ().getWord());
                vpe_tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
            }else if(data.getType() == 3){
                vpe_tv_question.setText(data.getQ().getTrans());
                vpe_tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            }
        }
        // The adapter is created once; later calls only need notifyDataSetChanged, because it
        // reads choices and marks from the data field on each bind.
        if (adapter == null) {
            adapter = new MyAdapter();
            vpe_recycler_choices.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Each line gets its label and the letters of the right, and of the chosen, choices.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("正确答案: ");
        // Letters are appended without separators, so right answers at positions 0 and 2 read as
        // AC; with none, only the label shows.
        for (int i = 0; i < data.getA().getChoices().size(); i++) if (data.getA().isRightAnswer(i)) spannableStringBuilder.append(titles[i]);
        vper_tv_right_answer.setText(spannableStringBuilder);
        vper_tv_my_answer.setVisibility(View.VISIBLE);
        spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("你的答案: ");
        for (int i = 0; i < data.getA().getChoices().size(); i++) if (data.getA().isAnswerSelect(i)) spannableStringBuilder.append(titles[i]);
        vper_tv_my_answer.setText(spannableStringBuilder);
    }
}
