/*
 * Collects a feedback message and optional contact text, tags it with one of three categories, and
 * hands it to a FeedbackPresenter for sending. initView binds the views and wires the listeners.
 * The three category tabs write feedType and redraw through updateFeedType, while edits to the
 * content field go through onEditChange to switch the commit button between enabled and disabled.
 * Pressing commit prefixes the content with a label chosen by feedType and calls the presenter,
 * which reports back through onLoadSuccess or onLoadError. dealIntent records whether the screen
 * was opened from the questions screen, which changes how the help button navigates.
 */
package com.galbevel.buxue.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.buxue.R;
import com.galbevel.buxue.view.FeedbackView;

import com.galbevel.buxue.presenter.FeedbackPresenter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as its own FeedbackView, so the presenter's results land in this activity.
 */
public final class FeedbackActivity extends BaseActivity<FeedbackView, FeedbackPresenter> implements FeedbackView {
    /**
     * Selected category, 0, 1 or 2 as set by the tab listeners, starting at 0; both updateFeedType
     * and the commit label ignore any other value.
     */
    private int feedType;
    /**
     * Read in dealIntent and false when the extra is absent; decides whether the help button goes
     * back or opens QuestionsActivity.
     */
    private boolean fromQuestion;
    private EditText af_et_content, af_et_contact;
    private TextView af_tv_commit, af_tv_suggest, af_tv_bug, af_tv_other;
    /**
     * Maps view ids to views found by _$_findCachedViewById; only non-null results are stored.
     */
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();

    public FeedbackActivity() {
        super();
    }

    /**
     * Gives the tab matching feedType the selected background and theme_green text, and the other
     * two the normal background and text_dark_grey. For example, feedType 1 highlights af_tv_bug
     * alone. A feedType outside 0 to 2 leaves every tab as it was. Each view is null-checked, so a
     * call before initView changes nothing.
     */
    private void updateFeedType() {
        if (this.feedType == 0) {
            TextView textView = this.af_tv_suggest;
            if (textView != null) {
                textView.setBackgroundResource(R.drawable.feedback_tab_selected);
            }
            TextView textView2 = this.af_tv_suggest;
            if (textView2 != null) {
                textView2.setTextColor(getResources().getColor(R.color.theme_green));
            }
            TextView textView3 = this.af_tv_bug;
            if (textView3 != null) {
                textView3.setBackgroundResource(R.drawable.feedback_tab_normal);
            }
            TextView textView4 = this.af_tv_bug;
            if (textView4 != null) {
                textView4.setTextColor(getResources().getColor(R.color.text_dark_grey));
            }
            TextView textView5 = this.af_tv_other;
            if (textView5 != null) {
                textView5.setBackgroundResource(R.drawable.feedback_tab_normal);
            }
            TextView textView6 = this.af_tv_other;
            if (textView6 != null) {
                textView6.setTextColor(getResources().getColor(R.color.text_dark_grey));
            }
        } else {
            if (this.feedType != 1) {
                if (this.feedType == 2) {
                    TextView textView7 = this.af_tv_suggest;
                    if (textView7 != null) {
                        textView7.setBackgroundResource(R.drawable.feedback_tab_normal);
                    }
                    TextView textView8 = this.af_tv_suggest;
                    if (textView8 != null) {
                        textView8.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    }
                    TextView textView9 = this.af_tv_bug;
                    if (textView9 != null) {
                        textView9.setBackgroundResource(R.drawable.feedback_tab_normal);
                    }
                    TextView textView10 = this.af_tv_bug;
                    if (textView10 != null) {
                        textView10.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    }
                    TextView textView11 = this.af_tv_other;
                    if (textView11 != null) {
                        textView11.setBackgroundResource(R.drawable.feedback_tab_selected);
                    }
                    TextView textView12 = this.af_tv_other;
                    if (textView12 != null) {
                        textView12.setTextColor(getResources().getColor(R.color.theme_green));
                    }
                }
            } else {
                TextView textView13 = this.af_tv_suggest;
                if (textView13 != null) {
                    textView13.setBackgroundResource(R.drawable.feedback_tab_normal);
                }
                TextView textView14 = this.af_tv_suggest;
                if (textView14 != null) {
                    textView14.setTextColor(getResources().getColor(R.color.text_dark_grey));
                }
                TextView textView15 = this.af_tv_bug;
                if (textView15 != null) {
                    textView15.setBackgroundResource(R.drawable.feedback_tab_selected);
                }
                TextView textView16 = this.af_tv_bug;
                if (textView16 != null) {
                    textView16.setTextColor(getResources().getColor(R.color.theme_green));
                }
                TextView textView17 = this.af_tv_other;
                if (textView17 != null) {
                    textView17.setBackgroundResource(R.drawable.feedback_tab_normal);
                }
                TextView textView18 = this.af_tv_other;
                if (textView18 != null) {
                    textView18.setTextColor(getResources().getColor(R.color.text_dark_grey));
                }
            }
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        Map<Integer, View> map = this._$_findViewCache;
        View view = map.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(id, view);
            }
        }
        return view;
    }

    @Override // com.galbevel.buxue.ui.activity.BaseActivity
    public FeedbackPresenter createPresenter() {
        // Passes this activity as the view, so the presenter's outcome comes back through
        // onLoadSuccess or onLoadError.
        return new FeedbackPresenter(this);
    }

    @Override // com.galbevel.buxue.ui.activity.BaseActivity
    public void dealIntent() {
        super.dealIntent();
        // Must run before the help button is pressed, since its listener reads fromQuestion at
        // click time.
        this.fromQuestion = getIntent().getBooleanExtra("fromQuestion", false);
    }

    @Override // com.galbevel.buxue.ui.activity.BaseActivity
    public void initData() {
        super.initData();
    }

    @Override // com.galbevel.buxue.ui.activity.BaseActivity
    public void initView() {
        super.initView();
        this.af_et_content = (EditText) findViewById(R.id.af_et_content);
        this.af_et_contact = (EditText) findViewById(R.id.af_et_contact);
        this.af_tv_commit = (TextView) findViewById(R.id.af_tv_commit);
        this.af_tv_suggest = (TextView) findViewById(R.id.af_tv_suggest);
        this.af_tv_bug = (TextView) findViewById(R.id.af_tv_bug);
        this.af_tv_other = (TextView) findViewById(R.id.af_tv_other);

        EditText editText = this.af_et_content;
        if (editText != null) {
            // Every change to the content text re-evaluates whether commit may be pressed.
            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    FeedbackActivity.this.onEditChange();
                }
            });
        }

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(v -> {
            onBackPressed();
        });
        ((TextView) findViewById(R.id.tv_close)).setOnClickListener(v -> {
            onBackPressed();
        });
        ((TextView) findViewById(R.id.tv_help)).setOnClickListener(v -> {
            // When this screen was reached from the questions screen, going back returns there
            // instead of stacking another QuestionsActivity on top.
            if (fromQuestion) {
                onBackPressed();
            } else {
                Intent openQuestion = new Intent(FeedbackActivity.this, QuestionsActivity.class);
                // Counterpart of the fromQuestion extra read in dealIntent, letting
                // QuestionsActivity apply the same back-instead-of-open rule.
                openQuestion.putExtra("fromFeedback", true);
                startActivity(openQuestion);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_in);
            }
        });
        if (af_tv_commit != null) {
            af_tv_commit.setOnClickListener(v -> {
                // Example: with feedType 1 and content "x", the text sent is the label for type 1
                // followed by "x"; a feedType outside 0 to 2 sends the content with no label.
                String label = "";
                if (feedType == 0) {
                    label = "功能建议:";
                } else if (feedType == 1) {
                    label = "播放问题:";
                } else if (feedType == 2) {
                    label = "其他:";
                }
                FeedbackPresenter presenter = FeedbackActivity.this.getPresenter();
                if (presenter != null) {
                    // The content is not checked here; only the unclickable state set by
                    // onEditChange keeps an empty message from being sent. The contact text is
                    // passed as typed and may be empty.
                    presenter.feedback(new StringBuilder().append(label).append(af_et_content.getText()).toString(), af_et_contact.getText().toString());
                }
            });
        }
        // Android's setOnClickListener makes a view clickable, so this must come after the
        // listener is set for commit to start disabled until the content field has text.
        if (af_tv_commit != null) {
            af_tv_commit.setClickable(false);
        }
        if (af_tv_suggest != null) {
            af_tv_suggest.setOnClickListener(v -> {
                // Each tab stores its category first, then redraws, so updateFeedType always sees
                // the new value.
                feedType = 0;
                updateFeedType();
            });
        }
        if (af_tv_bug != null) {
            af_tv_bug.setOnClickListener(v -> {
                feedType = 1;
                updateFeedType();
            });
        }
        if (af_tv_other != null) {
            af_tv_other.setOnClickListener( v -> {
                feedType = 2;
                updateFeedType();
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly and overrides the transition. The back key, iv_back, tv_close and
        // help when fromQuestion is true all leave with the same slide-down animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    /**
     * Enables commit with the feedback_commit_on background only when af_et_content holds at least
     * one character. Otherwise commit is made unclickable with the feedback_commit_off background.
     * The contact field plays no part in the decision.
     */
    public final void onEditChange() {
        boolean hasContent = false;
        if (!(this.af_et_content == null || this.af_et_content.getText() == null || this.af_et_content.getText().toString().length() <= 0)) {
            hasContent = true;
        }
        if (hasContent) {
            TextView textView = this.af_tv_commit;
            if (textView != null) {
                textView.setClickable(true);
            }
            TextView textView2 = this.af_tv_commit;
            if (textView2 != null) {
                textView2.setBackground(getResources().getDrawable(R.drawable.feedback_commit_on, getTheme()));
                return;
            }
            return;
        }
        // Reached when the content is empty or the field is not yet bound, so commit stays
        // disabled.
        TextView textView3 = this.af_tv_commit;
        if (textView3 != null) {
            textView3.setClickable(false);
        }
        TextView textView4 = this.af_tv_commit;
        if (textView4 != null) {
            textView4.setBackground(getResources().getDrawable(R.drawable.feedback_commit_off, getTheme()));
        }
    }

    @Override // com.galbevel.buxue.view.FeedbackView
    public void onLoadError() {
        // Shows only a short toast and leaves both fields filled, so the user can press commit
        // again.
        Toast.makeText(this, "反馈失败", Toast.LENGTH_SHORT).show();
    }

    @Override // com.galbevel.buxue.view.FeedbackView
    public void onLoadSuccess() {
        // On success both fields are emptied and lose focus, ready for a new message.
        Toast.makeText(this, "反馈成功", Toast.LENGTH_SHORT).show();
        EditText editText = this.af_et_contact;
        if (editText != null) {
            editText.setText("");
        }
        EditText editText2 = this.af_et_contact;
        if (editText2 != null) {
            editText2.clearFocus();
        }
        EditText editText3 = this.af_et_content;
        if (editText3 != null) {
            // Clearing the content fires the TextWatcher, so onEditChange disables commit again
            // without a direct call.
            editText3.setText("");
        }
        EditText editText4 = this.af_et_content;
        if (editText4 != null) {
            editText4.clearFocus();
        }
    }

    @Override
    public void setContentView() {
        // The layout must contain iv_back, tv_close and tv_help, which initView casts and
        // dereferences without null checks.
        setContentView(R.layout.activity_feedback);
    }
}
