/*
 * Renders one sentence fill-in question with lettered choices, either for answering (mode 0) or
 * for reviewing a result (mode 1). setupData stores the question and the mode and fills in the
 * header texts. It turns the empty bold tag in the sentence into a visible blank and creates the
 * choice adapter on its first call. The inner adapter reads the shared data and mode fields each
 * time it binds a row. In mode 0 a tap writes the choice back through data.updateAnswer, then
 * onAnswerChanged rebinds every row and calls the registered listener.
 */
package com.galbevel.buxue.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.SentenceExamEntity;
import com.galbevel.buxue.widget.blank.FullyLinearLayoutManager;

import com.galbevel.buxue.util.Util;

public class SentenceSelectView extends LinearLayout {

    private TextView vpe_tv_type;
    private TextView vpe_tv_audio_title;
    private TextView vpe_tv_question;
    private RecyclerView vpe_recycler_choices;
    private TextView vpe_tv_answer;
    private TextView vpe_tv_right_answer;
    private TextView vpe_tv_my_answer;
    private TextView vpe_tv_subtitle;
    private LinearLayout vpe_ll_answer;
    private SentenceExamEntity data;
    private MyAdapter adapter;
    /**
     * Letters for choice rows and answer labels, indexed by zero-based position, so they cover
     * positions 0 to 13; position 2 gives "C".
     */
    private String[] titles = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",};
    /**
     * 0 means answering: the answer panel is hidden and taps record a choice. 1 means reviewing:
     * the correct row and a wrong pick are marked and taps are ignored.
     */
    private int mode;

    public SentenceSelectView(Context context) {
        this(context, null);
    }

    public SentenceSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SentenceSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view, so the lookups below search that inflated tree.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_exam_sentence, this, true);
        vpe_tv_type = rootView.findViewById(R.id.vpe_tv_type);
        vpe_tv_audio_title = rootView.findViewById(R.id.vpe_tv_audio_title);
        vpe_tv_question = rootView.findViewById(R.id.vpe_tv_question);
        vpe_recycler_choices = rootView.findViewById(R.id.vpe_recycler_choices);
        vpe_recycler_choices.setLayoutManager(new FullyLinearLayoutManager(context));
        vpe_recycler_choices.addItemDecoration(new ExamItemDecoration());
        vpe_tv_answer = rootView.findViewById(R.id.vpe_tv_answer);
        vpe_ll_answer = rootView.findViewById(R.id.vpe_ll_answer);
        vpe_tv_right_answer = rootView.findViewById(R.id.vpe_tv_right_answer);
        vpe_tv_my_answer = rootView.findViewById(R.id.vpe_tv_my_answer);
        vpe_tv_subtitle = rootView.findViewById(R.id.vpe_tv_subtitle);
    }

    public void setOnAnswerChangeListener(OnAnswerChangeListener onAnswerChangeListener) {
        this.onAnswerChangeListener = onAnswerChangeListener;
    }

    /**
     * Optional; while it is null, an answer change only redraws the list.
     */
    private OnAnswerChangeListener onAnswerChangeListener;

    /**
     * A full refresh is needed because a new pick changes two rows at once: the old selection
     * loses its highlight and the new one gains it. The listener runs only after the rows have
     * been rebound.
     */
    private void onAnswerChanged() {
        adapter.notifyDataSetChanged();
        if (onAnswerChangeListener != null) {
            onAnswerChangeListener.onAnswerChange();
        }
    }


    public interface OnAnswerChangeListener {
        void onAnswerChange();
    }

    /**
     * Must run before the choices can be shown, since the adapter's item count reads data. Calling
     * it again reuses the adapter and rebinds the rows with the new data and mode.
     */
    public void setupData(SentenceExamEntity data, int mode) {
        this.data = data;
        this.mode = mode;
        vpe_tv_audio_title.setText(data.getQ().getTitle());
        vpe_tv_subtitle.setText(data.getQ().getSubtitle());
        SpannableStringBuilder questionText = new SpannableStringBuilder();
        // Each empty bold pair becomes a six-underscore blank, so "I <b></b> home" shows as "I
        // ______ home".
        questionText.append(data.getQ().getSentence().replace("<b></b>", "______"));
        vpe_tv_question.setText(questionText);
        // The adapter is only attached here, so before the first setupData the list never reads
        // the null data field.
        if (adapter == null) {
            adapter = new MyAdapter();
            vpe_recycler_choices.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Any mode other than 0 shows the answer panel.
        if (mode == 0) {
            vpe_tv_answer.setVisibility(GONE);
            vpe_ll_answer.setVisibility(GONE);
        } else {
            vpe_tv_answer.setVisibility(VISIBLE);
            vpe_ll_answer.setVisibility(VISIBLE);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append("正确答案: ");
            // The stored right answer is one-based, so 1 is subtracted: a right list starting with
            // 3 shows "C".
            sb.append(titles[data.getA().getRight().get(0) - 1]);
            vpe_tv_right_answer.setText(sb);
            SpannableStringBuilder myAnswerText = new SpannableStringBuilder();
            myAnswerText.append("你的答案: ");
            // The user's answer is a zero-based index; a question left unanswered shows none.
            if (data.getAnswer() != null) myAnswerText.append(titles[data.getAnswer()]);
            vpe_tv_my_answer.setText(myAnswerText);
        }
    }


    /**
     * Adds 12 dip, converted by Util.dip2px, below every choice row to space out the list.
     */
    public static class ExamItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = Util.dip2px(12.0F);
        }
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
            // The correct row is tested first, so in mode 1 a correct pick shows only the success
            // mark.
            if (mode == 1 && data.getA().getRight().get(0) - 1 == position) {
                holder.itemView.setBackgroundResource(R.drawable.bg_exam_option_select);
                holder.iec_iv_state.setVisibility(View.VISIBLE);
                holder.iec_iv_state.setImageResource(R.drawable.ic_choice_success);
                holder.iec_iv_state.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
            } else {
                // The null check comes first because comparing the boxed answer with position
                // unboxes it.
                if (data.getAnswer() != null && data.getAnswer() == position) {
                    if (mode == 0) {
                        holder.itemView.setBackgroundResource(R.drawable.bg_exam_option_select);
                        // In mode 0 the chosen row is highlighted without a state icon.
                        holder.iec_iv_state.setVisibility(View.GONE);
                    } else if (mode == 1) {
                        holder.itemView.setBackgroundResource(R.drawable.bg_exam_option_was_fill);
                        holder.iec_iv_state.setVisibility(View.VISIBLE);
                        holder.iec_iv_state.setImageResource(R.drawable.ic_choice_failed);
                        holder.iec_iv_state.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff6600")));
                    }
                } else {
                    // Unselected rows reset their background and icon because holders are recycled
                    // and may still carry marks from an earlier row.
                    holder.itemView.setBackgroundResource(R.drawable.shape_bg_host_word);
                    holder.iec_iv_state.setVisibility(View.GONE);
                }
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected option again clears the answer to -1; tapping another
                    // option replaces it. Mode 1 only shows the answer, so taps there change
                    // nothing.
                    if (mode == 1) return;
                    data.updateAnswer((data.getAnswer() != null && data.getAnswer() == position) ? -1 : position);
                    onAnswerChanged();
                }
            });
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
