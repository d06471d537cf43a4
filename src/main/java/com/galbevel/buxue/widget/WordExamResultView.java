/*
 * Shows a finished word question in review form: the prompt, every choice with the correct one and
 * a wrong pick marked, and text lines giving the correct and the chosen letters. For audio
 * questions it plays the question's sound through the shared AudioPlayer instance. It passes
 * itself to the player as listener, so completion, error and stop callbacks reset the speaker icon
 * through updatePlayStatus. setupData must run first, because it stores the entity that the
 * adapter, the click handler and the icon update all read.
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
import com.galbevel.buxue.bean.WordExamEntity;
import com.galbevel.buxue.widget.blank.FullyLinearLayoutManager;

import com.galbevel.buxue.manager.AudioPlayer;

public class WordExamResultView extends LinearLayout implements AudioPlayer.PlayerListener {

    private TextView vpe_tv_type;
    private TextView vpe_tv_audio_title;
    private ImageView vpe_iv_audio;
    private TextView vpe_tv_question;
    private RecyclerView vpe_recycler_choices;
    private TextView vper_tv_right_answer;
    private TextView vper_tv_my_answer;
    private WordExamEntity data;
    private MyAdapter adapter;
    /**
     * Letters indexed by zero-based choice position, covering positions 0 to 13.
     */
    private String[] titles = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",};

    public WordExamResultView(Context context) {
        this(context, null);
    }

    public WordExamResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordExamResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_exam_word, this, true);
        vpe_tv_type = rootView.findViewById(R.id.vpe_tv_type);
        vpe_tv_audio_title = rootView.findViewById(R.id.vpe_tv_audio_title);
        vpe_iv_audio = rootView.findViewById(R.id.vpe_iv_audio);
        vpe_tv_question = rootView.findViewById(R.id.vpe_tv_question);
        vpe_recycler_choices = rootView.findViewById(R.id.vpe_recycler_choices);
        vpe_recycler_choices.setLayoutManager(new FullyLinearLayoutManager(context));
        vpe_recycler_choices.addItemDecoration(new WordExamView.ExamItemDecoration());
        vper_tv_right_answer = rootView.findViewById(R.id.vper_tv_right_answer);
        vper_tv_my_answer = rootView.findViewById(R.id.vper_tv_my_answer);
        vpe_iv_audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.Companion playerHolder = AudioPlayer.Companion;
                // Stops only when the player is busy with this question's URL. If it is playing
                // another URL, the else branch starts this one instead and passes this view to
                // receive the callbacks.
                if (playerHolder.getInstance().isPlaying() && playerHolder.getInstance().getCurrentUrl().equals(data.getQ().getAudio())) {
                    playerHolder.getInstance().stop();
                } else {
                    playerHolder.getInstance().play(data.getQ().getAudio(), WordExamResultView.this, 0, 0, 1);
                }
                // Refreshed right after the call, so the icon changes without waiting for a
                // callback.
                updatePlayStatus();
            }
        });
    }

    /**
     * The icon follows the shared player's state, so a view shows the playing icon only while the
     * player's current URL is its own question audio.
     */
    private void updatePlayStatus() {
        AudioPlayer.Companion playerHolder = AudioPlayer.Companion;
        // A paused clip counts as active too and keeps the playing icon.
        if ((playerHolder.getInstance().isPlaying() || playerHolder.getInstance().isPaused()) && playerHolder.getInstance().getCurrentUrl().equals(data.getQ().getAudio())) {
            // The tint is cleared so the playing drawable keeps its own colours; the other branch
            // restores the colorTextOrange tint.
            vpe_iv_audio.setImageTintList(null);
            vpe_iv_audio.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(WordExamResultView.this).load(getResources().getDrawable(R.drawable.ic_audio_playing)).into(vpe_iv_audio);
        } else {
            vpe_iv_audio.setScaleType(ImageView.ScaleType.FIT_XY);
            vpe_iv_audio.setImageResource(R.drawable.ic_audio_play);
            vpe_iv_audio.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorTextOrange)));
        }
    }

    /**
     * Completion, error and stop reset the icon; the remaining callbacks leave it unchanged.
     */
    @Override
    public void onCompletion() {
        updatePlayStatus();
    }

    @Override
    public void onError() {
        updatePlayStatus();
    }

    @Override
    public void onPreparing() {

    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onProgressUpdate(int progress, long duration) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        updatePlayStatus();
    }

    @Override
    public void onSucess() {

    }

    /**
     * Type 1 is an audio prompt, type 2 shows the word at 32sp and type 3 shows its translation at
     * 18sp. For any other type the question text view is shown with whatever text it last held.
     */
    public void setupData(WordExamEntity data) {
        this.data = data;
        vpe_tv_audio_title.setText(data.getQ().getTitle());
        if (data.getType() == 1) {
            vpe_iv_audio.setVisibility(VISIBLE);
            vpe_tv_question.setVisibility(GONE);
        } else {
            vpe_iv_audio.setVisibility(GONE);
            vpe_tv_question.setVisibility(VISIBLE);
            if (data.getType() == 2) {
                vpe_tv_question.setText(data.getQ().getWord());
                vpe_tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            } else if (data.getType() == 3) {
                vpe_tv_question.setText(data.getQ().getTrans());
                vpe_tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
        // Created once; later calls rebind all rows against the new entity.
        if (adapter == null) {
            adapter = new MyAdapter();
            vpe_recycler_choices.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("正确答案: ");
        // The right index is one-based while getMyAnswer is zero-based, so only the first is
        // shifted: right 2 and my answer 1 both show "B".
        sb.append(titles[data.getA().getRight().get(0) - 1]);
        // Audio questions never show the word in the prompt, so it is revealed here in brackets
        // after the correct letter.
        if (data.getType() == 1) {
            sb.append("（");
            sb.append(data.getQ().getWord());
            sb.append("）");
        }
        vper_tv_right_answer.setText(sb);
        vper_tv_my_answer.setVisibility(VISIBLE);
        SpannableStringBuilder myAnswerText = new SpannableStringBuilder();
        myAnswerText.append("你的答案: ");
        myAnswerText.append(titles[data.getA().getMyAnswer()]);
        vper_tv_my_answer.setText(myAnswerText);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public int getItemCount() {
            return data.getA().getChoices().size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.iec_tv_title.setText(titles[position] + ".");
            holder.iec_tv_content.setText(data.getA().getChoices().get(position));
            // Correctness is tested before selection, so a correct pick gets the success mark and
            // only a wrong pick reaches the failed branch.
            if (data.getA().isRightAnswer(position)) {
                holder.itemView.setBackgroundResource(R.drawable.bg_exam_option_select);
                /*
                 * 正确答案
                 * */
                holder.iec_iv_state.setVisibility(View.VISIBLE);
                holder.iec_iv_state.setImageResource(R.drawable.ic_choice_success);
                holder.iec_iv_state.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
            } else if (data.getA().isAnswerSelect(position)) {
                holder.itemView.setBackgroundResource(R.drawable.bg_exam_option_was_fill);
                /*
                 * 错误答案
                 * */
                holder.iec_iv_state.setVisibility(View.VISIBLE);
                holder.iec_iv_state.setImageResource(R.drawable.ic_choice_failed);
                holder.iec_iv_state.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff6600")));

            } else {
                // Plain rows reset their icon and background because recycled holders may still
                // carry marks from an earlier row.
                holder.iec_iv_state.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(R.drawable.shape_bg_host_word);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to itself.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_choice, parent, false);
            return new MyViewHolder(rootView);
        }
    }

    /**
     * Holds the three views of one choice row, looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView iec_tv_title;
        private TextView iec_tv_content;
        private ImageView iec_iv_state;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iec_tv_title = itemView.findViewById(R.id.iec_tv_title);
            iec_tv_content = itemView.findViewById(R.id.iec_tv_content);
            iec_iv_state = itemView.findViewById(R.id.iec_iv_state);
        }
    }
}
