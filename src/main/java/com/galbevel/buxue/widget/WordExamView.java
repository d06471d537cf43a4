/*
 * A quiz card showing one exam question as an audio clip, a word or a translation, above a list of
 * lettered choices the user toggles on and off. setupData stores the entity and sets up the
 * header, and the choice adapter reads that same entity on every bind, so setupData must run
 * before the list or the audio icon is used. Each tap on a choice changes the answer selection
 * stored on the entity, then redraws the list and tells the outside listener. The view also
 * listens to the shared AudioPlayer, and every player callback that matters goes through
 * updatePlayStatus to pick the loading, pause or play icon.
 */
package com.galbevel.buxue.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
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
import com.galbevel.buxue.bean.WordExamEntity;
import com.galbevel.buxue.widget.blank.FullyLinearLayoutManager;

import com.galbevel.buxue.util.Util;

import com.galbevel.buxue.manager.AppManager;
import com.galbevel.buxue.manager.AudioPlayer;

public class WordExamView extends LinearLayout implements AudioPlayer.PlayerListener {

    private TextView vpe_tv_type;
    private TextView vpe_tv_audio_title;
    private ImageView vpe_iv_audio;
    private TextView vpe_tv_question;
    private RecyclerView vpe_recycler_choices;

    private WordExamEntity data;
    private MyAdapter adapter;
    private OnAnswerChangeListener onAnswerChangeListener;

    public WordExamView(Context context) {
        this(context, null);
    }

    public WordExamView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view with attachToRoot set, so the looked-up children live
     * inside this LinearLayout.
     */
    public WordExamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_word_exam, this, true);
        vpe_tv_type = view.findViewById(R.id.vpe_tv_type);
        vpe_tv_audio_title = view.findViewById(R.id.vpe_tv_audio_title);
        vpe_iv_audio = view.findViewById(R.id.vpe_iv_audio);
        vpe_tv_question = view.findViewById(R.id.vpe_tv_question);
        vpe_recycler_choices = view.findViewById(R.id.vpe_recycler_choices);
        vpe_recycler_choices.setLayoutManager(new FullyLinearLayoutManager(context));
        vpe_recycler_choices.addItemDecoration(new ExamItemDecoration());

        // Tapping the audio icon toggles pause for the current clip, otherwise starts the question's audio
        vpe_iv_audio.setOnClickListener(v -> {
            AudioPlayer.Companion playerHolder = AudioPlayer.Companion;
            // Pauses only when the clip now playing is this question's audio; if another clip is
            // playing, or nothing is, the question's audio is started instead.
            if (playerHolder.getInstance().isPlaying() && playerHolder.getInstance().getCurrentUrl().equals(data.getQ().getAudio())) {
                playerHolder.getInstance().pause();
            } else {
                playerHolder.getInstance().play(data.getQ().getAudio(), WordExamView.this, 0, 0, 3);
            }
            // Redraws the icon from the player's state right after the call, so the tap gets
            // visible feedback before any callback arrives.
            updatePlayStatus();
        });
    }

    public void setupData(WordExamEntity wordExamEntity) {
        data = wordExamEntity;
        vpe_tv_audio_title.setText(data.getQ().getTitle());
        // Type 1 shows only the audio icon, type 2 shows the word at 32sp and type 3 shows the
        // translation at 18sp; any other type shows the question text view but leaves its text and
        // size unchanged.
        if (data.getType() == 1) {
            vpe_iv_audio.setVisibility(VISIBLE);
            vpe_tv_question.setVisibility(GONE);
        } else {
            vpe_iv_audio.setVisibility(GONE);
            vpe_tv_question.setVisibility(VISIBLE);
            if (data.getType() == 2) {
                vpe_tv_question.setText(data.getQ().getWord());
                vpe_tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            } else if (data.getType() == 3){
                vpe_tv_question.setText(data.getQ().getTrans());
                vpe_tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
        // Creates the adapter once; later calls reuse it, and since it reads the data field
        // directly, notifyDataSetChanged is enough to show the new entity's choices.
        if (adapter == null) {
            adapter = new MyAdapter();
            vpe_recycler_choices.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void onAnswerChanged() {
        // Redraws every row so each background matches the new selection before the listener runs.
        adapter.notifyDataSetChanged();
        if (onAnswerChangeListener != null) {
            onAnswerChangeListener.onAnswerChange();
        }
    }

    /**
     * Checks states in order, so preparing wins over playing; both of the first two branches also
     * need the player's current URL to match this question's audio, otherwise the plain play icon
     * is shown.
     */
    private void updatePlayStatus() {
        AudioPlayer.Companion playerHolder = AudioPlayer.Companion;
        if (playerHolder.getInstance().isPreparing() && playerHolder.getInstance().getCurrentUrl().equals(data.getQ().getAudio())) {
            // Removes the white tint that the play state sets, so it does not colour the loading
            // drawable.
            vpe_iv_audio.setImageTintList(null);
            vpe_iv_audio.clearAnimation();
            vpe_iv_audio.setScaleType(ImageView.ScaleType.FIT_XY);
            vpe_iv_audio.setImageResource(R.drawable.ic_loading_cir_small_white);
            Animation rotateAnimation = AnimationUtils.loadAnimation(App.Companion.getInstance().getApplicationContext(), R.anim.q_circle2);
            // A linear interpolator makes the looping animation run at a constant rate.
            rotateAnimation.setInterpolator(new LinearInterpolator());
            vpe_iv_audio.startAnimation(rotateAnimation);
        } else if (playerHolder.getInstance().isPlaying() && playerHolder.getInstance().getCurrentUrl().equals(data.getQ().getAudio())) {
            vpe_iv_audio.clearAnimation();
            vpe_iv_audio.setImageTintList(null);
            vpe_iv_audio.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_pause_white)).into(vpe_iv_audio);
        } else {
            // Clears any running loading animation before the play icon is set.
            vpe_iv_audio.clearAnimation();
            vpe_iv_audio.setScaleType(ImageView.ScaleType.FIT_XY);
            vpe_iv_audio.setImageResource(R.drawable.ic_play_blue);
            vpe_iv_audio.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorWhite)));
        }
    }

    /**
     * Adds a bottom gap of Util.dip2px(12) below every choice row.
     */
    public static class ExamItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = Util.dip2px(12.0F);
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private String[] titles = new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N"};

        @Override
        public int getItemCount() {
            // Row count equals the choices list size; the adapter only exists after setupData, so
            // data is set by then.
            return data.getA().getChoices().size();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_choices, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The letter comes from the position, e.g. position 2 gives "C.".
            holder.iec_tv_title.setText(titles[position] + ".");
            holder.iec_tv_content.setText(data.getA().getChoices().get(position));
            // Selected choices get the stroked highlight background and all others the
            // transparent-stroke one; the background is set on every bind so recycled rows do not
            // keep an old state.
            if (data.getA().isAnswerSelect(position)) {
                holder.itemView.setBackgroundResource(R.drawable.shape_white_r8_stroke2_blue_f1f1f1);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.shape_white_r8_stroke2_transparent);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this choice's selection on the entity itself, so the answer state
                    // lives in the entity and not in the view.
                    if (data.getA().isAnswerSelect(position)) {
                        data.getA().removeAnswer(position);
                    } else {
                        data.getA().addAnswer(position);
                    }
                    onAnswerChanged();
                }
            });
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView iec_tv_title;
        private TextView iec_tv_content;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iec_tv_title = itemView.findViewById(R.id.iec_tv_title);
            iec_tv_content = itemView.findViewById(R.id.iec_tv_content);
        }
    }

    /**
     * Only one listener is kept; a new call replaces it, and null is allowed because
     * onAnswerChanged checks for it.
     */
    public void setOnAnswerChangeListener(OnAnswerChangeListener listener) {
        this.onAnswerChangeListener = listener;
    }

    public interface OnAnswerChangeListener {
        void onAnswerChange();
    }

    /**
     * Nothing happens here, so the loading icon appears only when a tap or another callback runs
     * updatePlayStatus while the player is preparing.
     */
    @Override
    public void onPreparing() {

    }

    @Override
    public void onProgressUpdate(int p) {

    }

    @Override
    public void onSucess() {

    }

    @Override
    public void onProgressUpdate(int progress, long duration) {

    }

    @Override
    public void onStart() {
        // Start, stop and completion each redraw the icon from the player's current state.
        updatePlayStatus();
    }

    @Override
    public void onStop() {
        updatePlayStatus();
    }

    @Override
    public void onCompletion() {
        updatePlayStatus();
    }

    @Override
    public void onError() {
        // Resets the icon first, then shows a short network-failure toast on the current activity
        // only if one exists.
        updatePlayStatus();
        AppManager contextHolder = AppManager.Companion.getAppManager();
        if (contextHolder.currentActivity() != null) {
            Toast.makeText(contextHolder.currentActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
