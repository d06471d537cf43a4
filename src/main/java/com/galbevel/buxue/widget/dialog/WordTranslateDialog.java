/*
 * Shows a full-screen, non-cancelable dialog for one piece of text and requests that text's word
 * data from the API service. The reply fills two phonetic rows, am and en, and a translation
 * block. The caller builds the object with a context, a dismiss listener and an optional
 * SentenceBean, then calls show, which inflates the layout, binds views and listeners, opens the
 * dialog and starts loadWord. The request callback stores the result in word and calls
 * onLoadWordSuccess, or sets an EmptyView state whose click retries. Play clicks hand an audio URL
 * to the shared AudioPlayer with this object as listener, and player callbacks redraw both rows
 * through onPlayStateUpdate.
 */
package com.galbevel.buxue.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.galbevel.buxue.App;
import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.SentenceBean;
import com.galbevel.buxue.bean.TranslateWordBean;
import com.galbevel.buxue.bean.WordPart;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;
import com.galbevel.buxue.widget.EmptyView;

import java.util.ArrayList;


import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galbevel.buxue.manager.AudioPlayer;

/**
 * Implements AudioPlayer.PlayerListener so the shared player can report start, stop, completion
 * and error, each of which restyles the play rows; the remaining player callbacks are left empty.
 */
public final class WordTranslateDialog implements AudioPlayer.PlayerListener {
    /**
     * Gives static access to the dismiss helper, which the bar and close click handlers use
     * instead of an instance method.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Static, so it is shared by every instance: each show overwrites it, and Companion.dissmiss
     * dismisses whichever dialog was stored last and then sets it to null.
     */
    private static AlertDialog dialog;
    /**
     * Text passed to show; it is displayed in the content view and sent as the lookup key on every
     * loadWord call, retries included.
     */
    private String content;
    private Context context;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * All view fields below stay null until show inflates the layout and binds them, which is why
     * every method that touches them checks for null first. This one carries the loading and error
     * states and retries the lookup when tapped.
     */
    private EmptyView pwt_empty;
    private ImageView pwt_iv_am_play;
    private ImageView pwt_iv_bar;
    private ImageView pwt_iv_en_play;
    private TextView pwt_tv_am;
    private TextView pwt_tv_am_tag;
    private TextView pwt_tv_content;
    private TextView pwt_tv_en;
    private TextView pwt_tv_en_tag;
    private TextView pwt_tv_trans;
    /**
     * Optional; when present, closing the dialog through the bar or close view clears its selected
     * text with setSelectText(null).
     */
    private SentenceBean sentenceBean;
    /**
     * Root of the inflated layout, later passed to the dialog as its content view.
     */
    private View view;
    /**
     * Reply data from the latest lookup whose body had data; null until then, so the play handlers
     * and onPlayStateUpdate check it before reading URLs.
     */
    private TranslateWordBean word;

    /**
     * Only stores the arguments; nothing is inflated or shown until show is called. context and
     * onDismissListener must be non-null or the Kotlin parameter check throws, while sentenceBean
     * may be null.
     */
    public WordTranslateDialog(Context context, DialogInterface.OnDismissListener onDismissListener, SentenceBean sentenceBean) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onDismissListener, "onDismissListener");
        this.context = context;
        this.onDismissListener = onDismissListener;
        this.sentenceBean = sentenceBean;
    }

    /**
     * Redraws the am and en rows from the shared player's current URL and state. A row counts as
     * active only when the player's URL is non-null and equals that row's audio URL in word; then
     * a playing player gives a spinning loading icon, a preparing one gives the preparing
     * drawable, and anything else gives the grey play icon. Example: with the en URL playing, the
     * en row turns green with a spinner, while the am row falls to grey because its URL differs.
     */
    private final void onPlayStateUpdate() {
        if (AudioPlayer.Companion.getInstance().getCurrentUrl() != null && TextUtils.equals(AudioPlayer.Companion.getInstance().getCurrentUrl(), this.word != null ? this.word.getAm_audio_url() : null) && AudioPlayer.Companion.getInstance().isPlaying()) {
            // Clearing first means each call leaves at most the one freshly started animation on
            // the icon.
            ImageView imageView = this.pwt_iv_am_play;
            if (imageView != null) {
                imageView.clearAnimation();
            }
            ImageView imageView2 = this.pwt_iv_am_play;
            if (imageView2 != null) {
                imageView2.setImageResource(R.drawable.icon_loading);
            }
            ImageView imageView3 = this.pwt_iv_am_play;
            if (imageView3 != null) {
                // The tint is cleared while the am row is active, as the en block does for its own
                // button.
                imageView3.setImageTintList(null);
            }
            // The animation is loaded from the application context and given a linear interpolator
            // so the rotation runs at an even speed.
            Animation loadAnimation = AnimationUtils.loadAnimation(App.Companion.getInstance().getApplicationContext(), R.anim.anim_rotate_loading);
            loadAnimation.setInterpolator(new LinearInterpolator());
            ImageView imageView4 = this.pwt_iv_am_play;
            if (imageView4 != null) {
                imageView4.startAnimation(loadAnimation);
            }
            TextView textView4 = this.pwt_tv_am;
            if (textView4 != null) {
                textView4.setTextColor(this.context.getResources().getColor(R.color.theme_green));
            }
            TextView textView3 = this.pwt_tv_am_tag;
            if (textView3 != null) {
                textView3.setTextColor(this.context.getResources().getColor(R.color.theme_green));
            }
        } else if (AudioPlayer.Companion.getInstance().getCurrentUrl() != null && TextUtils.equals(AudioPlayer.Companion.getInstance().getCurrentUrl(), this.word != null ? this.word.getAm_audio_url() : null) && AudioPlayer.Companion.getInstance().isPreparing()) {
            ImageView imageView5 = this.pwt_iv_am_play;
            if (imageView5 != null) {
                imageView5.clearAnimation();
            }
            RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(this.context.getResources().getDrawable(R.drawable.ic_word_preparing));
            ImageView imageView6 = this.pwt_iv_am_play;
            Intrinsics.checkNotNull(imageView6);
            requestBuilder.into(imageView6);
            ImageView imageView7 = this.pwt_iv_am_play;
            if (imageView7 != null) {
                imageView7.setImageTintList(null);
            }
            TextView textView5 = this.pwt_tv_am;
            if (textView5 != null) {
                textView5.setTextColor(this.context.getResources().getColor(R.color.theme_green));
            }
            TextView textView3 = this.pwt_tv_am_tag;
            if (textView3 != null) {
                textView3.setTextColor(this.context.getResources().getColor(R.color.theme_green));
            }
        } else {
            // Fallback when nothing matches, for example idle, stopped or another URL loaded: the
            // icon returns to the play drawable with a light grey tint, matching the grey phonetic
            // text and tag.
            ImageView imageView8 = this.pwt_iv_am_play;
            if (imageView8 != null) {
                imageView8.clearAnimation();
            }
            ImageView imageView9 = this.pwt_iv_am_play;
            if (imageView9 != null) {
                imageView9.setImageResource(R.drawable.ic_word_play);
            }
            ImageView imageView10 = this.pwt_iv_am_play;
            if (imageView10 != null) {
                imageView10.setImageTintList(ColorStateList.valueOf(this.context.getResources().getColor(R.color.text_light_grey)));
            }
            TextView textView6 = this.pwt_tv_am;
            if (textView6 != null) {
                textView6.setTextColor(this.context.getResources().getColor(R.color.text_light_grey));
            }
            TextView textView = this.pwt_tv_am_tag;
            if (textView != null) {
                textView.setTextColor(this.context.getResources().getColor(R.color.text_light_grey));
            }
        }
        // Same three-state logic for the en row.
        if (AudioPlayer.Companion.getInstance().getCurrentUrl() != null && TextUtils.equals(AudioPlayer.Companion.getInstance().getCurrentUrl(), this.word != null ? this.word.getEn_audio_url() : null) && AudioPlayer.Companion.getInstance().isPlaying()) {
            ImageView imageView11 = this.pwt_iv_en_play;
            if (imageView11 != null) {
                imageView11.clearAnimation();
            }
            ImageView imageView12 = this.pwt_iv_en_play;
            if (imageView12 != null) {
                imageView12.setImageResource(R.drawable.icon_loading);
            }
            ImageView imageView13 = this.pwt_iv_en_play;
            if (imageView13 != null) {
                imageView13.setImageTintList(null);
            }
            Animation loadAnimation2 = AnimationUtils.loadAnimation(App.Companion.getInstance().getApplicationContext(), R.anim.anim_rotate_loading);
            loadAnimation2.setInterpolator(new LinearInterpolator());
            ImageView imageView14 = this.pwt_iv_en_play;
            if (imageView14 != null) {
                imageView14.startAnimation(loadAnimation2);
            }
            TextView textView7 = this.pwt_tv_en;
            if (textView7 != null) {
                textView7.setTextColor(this.context.getResources().getColor(R.color.theme_green));
            }
            TextView textView3 = this.pwt_tv_en_tag;
            if (textView3 != null) {
                textView3.setTextColor(this.context.getResources().getColor(R.color.theme_green));
            }
        } else if (AudioPlayer.Companion.getInstance().getCurrentUrl() != null && TextUtils.equals(AudioPlayer.Companion.getInstance().getCurrentUrl(), this.word != null ? this.word.getEn_audio_url() : null) && AudioPlayer.Companion.getInstance().isPreparing()) {
            ImageView imageView15 = this.pwt_iv_en_play;
            if (imageView15 != null) {
                imageView15.clearAnimation();
            }
            RequestBuilder<Drawable> requestBuilder2 = Glide.with(this.context).load(this.context.getResources().getDrawable(R.drawable.ic_word_preparing));
            ImageView imageView16 = this.pwt_iv_en_play;
            Intrinsics.checkNotNull(imageView16);
            requestBuilder2.into(imageView16);
            ImageView imageView17 = this.pwt_iv_en_play;
            if (imageView17 != null) {
                imageView17.setImageTintList(null);
            }
            TextView textView8 = this.pwt_tv_en;
            if (textView8 != null) {
                textView8.setTextColor(this.context.getResources().getColor(R.color.theme_green));
            }
            TextView textView3 = this.pwt_tv_en_tag;
            if (textView3 != null) {
                textView3.setTextColor(this.context.getResources().getColor(R.color.theme_green));
            }
        } else {
            // Here the tint is set before the image resource, the reverse of the am fallback; the
            // tint list persists across setImageResource, so both end as the same grey play icon.
            ImageView imageView18 = this.pwt_iv_en_play;
            if (imageView18 != null) {
                imageView18.clearAnimation();
            }
            ImageView imageView19 = this.pwt_iv_en_play;
            if (imageView19 != null) {
                imageView19.setImageTintList(ColorStateList.valueOf(this.context.getResources().getColor(R.color.text_light_grey)));
            }
            ImageView imageView20 = this.pwt_iv_en_play;
            if (imageView20 != null) {
                imageView20.setImageResource(R.drawable.ic_word_play);
            }
            TextView textView9 = this.pwt_tv_en;
            if (textView9 != null) {
                textView9.setTextColor(this.context.getResources().getColor(R.color.text_light_grey));
            }
            TextView textView2 = this.pwt_tv_en_tag;
            if (textView2 != null) {
                textView2.setTextColor(this.context.getResources().getColor(R.color.text_light_grey));
            }
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final DialogInterface.OnDismissListener getOnDismissListener() {
        return this.onDismissListener;
    }

    public final SentenceBean getSentenceBean() {
        return this.sentenceBean;
    }

    /**
     * Sends content to the word info endpoint asynchronously, and Retrofit on Android delivers the
     * callback on the main thread, so the views are touched directly there. Data reaches the
     * screen only through onLoadWordSuccess; every other outcome just sets an EmptyView state.
     */
    public final void loadWord() {
        ApiClient.Companion.getInstance().getService().wordInfo(this.content).enqueue(new Callback<BaseResponse<TranslateWordBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<TranslateWordBean>> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                EmptyView emptyView = WordTranslateDialog.this.pwt_empty;
                if (emptyView != null) {
                    emptyView.setState(4);
                }
            }

            @Override
            public void onResponse(Call<BaseResponse<TranslateWordBean>> call, Response<BaseResponse<TranslateWordBean>> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                // body() is null for a non-2xx reply, so an HTTP error also falls to the else
                // branch and sets state 4.
                BaseResponse<TranslateWordBean> body = response.body();
                if ((body != null ? body.getData() : null) != null) {
                    // word is stored before type is checked, so a reply without a type still
                    // replaces any earlier word even though nothing new is displayed.
                    WordTranslateDialog.this.word = body.getData();
                    TranslateWordBean bean = WordTranslateDialog.this.word;
                    // A non-null type separates a usable entry from an empty one; without it the
                    // view goes to state 5 and onLoadWordSuccess is not called.
                    if ((bean != null ? bean.getType() : null) != null) {
                        WordTranslateDialog.this.onLoadWordSuccess();
                        return;
                    }
                    EmptyView emptyView = WordTranslateDialog.this.pwt_empty;
                    if (emptyView != null) {
                        emptyView.setState(5);
                    }
                } else {
                    EmptyView emptyView = WordTranslateDialog.this.pwt_empty;
                    if (emptyView != null) {
                        emptyView.setState(4);
                    }
                }
            }
        });
    }

    /**
     * Playback finished; both rows are redrawn from whatever state the player now reports.
     */
    @Override
    public void onCompletion() {
        onPlayStateUpdate();
    }

    /**
     * A player error also redraws, so a row does not stay in its spinner or preparing look after a
     * failed play.
     */
    @Override
    public void onError() {
        onPlayStateUpdate();
    }

    /**
     * Fills the dialog from word: switches the EmptyView to state 2, writes each phonetic inside
     * square brackets and builds the translation from parts. Example: an am_ph of "abc" becomes
     * "[abc]", while a null or empty value leaves the row text empty rather than showing "[]".
     */
    public final void onLoadWordSuccess() {
        EmptyView emptyView = this.pwt_empty;
        if (emptyView != null) {
            emptyView.setState(2);
        }
        TranslateWordBean translateWordBean = this.word;
        boolean hasAmPh = false;
        if ((translateWordBean != null ? translateWordBean.getAm_ph() : null) != null) {
            TranslateWordBean translateWordBean2 = this.word;
            Intrinsics.checkNotNull(translateWordBean2);
            CharSequence am_ph = translateWordBean2.getAm_ph();
            Intrinsics.checkNotNull(am_ph);
            hasAmPh = am_ph.length() > 0;
        }
        TextView textView = this.pwt_tv_am;
        if (textView != null) {
            if (hasAmPh) {
                StringBuilder builder = new StringBuilder().append('[');
                TranslateWordBean translateWordBean9 = this.word;
                textView.setText(builder.append(translateWordBean9 != null ? translateWordBean9.getAm_ph() : null).append(']').toString());
            } else {
                textView.setText("");
            }
        }
        TranslateWordBean translateWordBean3 = this.word;
        boolean hasEnPh = false;
        if ((translateWordBean3 != null ? translateWordBean3.getEn_ph() : null) != null) {
            TranslateWordBean translateWordBean4 = this.word;
            Intrinsics.checkNotNull(translateWordBean4);
            CharSequence en_ph = translateWordBean4.getEn_ph();
            Intrinsics.checkNotNull(en_ph);
            hasEnPh = en_ph.length() > 0;
        }
        TextView textView2 = this.pwt_tv_en;
        if (textView2 != null) {
            if (hasEnPh) {
                StringBuilder builder2 = new StringBuilder().append('[');
                TranslateWordBean translateWordBean10 = this.word;
                textView2.setText(builder2.append(translateWordBean10 != null ? translateWordBean10.getEn_ph() : null).append(']').toString());
            } else {
                textView2.setText("");
            }
        }
        // Each part is written as its part label followed directly by its means joined with a
        // full-width semicolon, and parts are separated by newlines with none after the last.
        // Example: parts ("n.", ["a","b"]) and ("v.", ["c"]) give "n.a；b" then a newline then
        // "v.c".
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        TranslateWordBean translateWordBean5 = this.word;
        if (translateWordBean5 != null) {
            Intrinsics.checkNotNull(translateWordBean5);
            if (translateWordBean5.getParts() != null) {
                int pos = 0;
                TranslateWordBean translateWordBean6 = this.word;
                Intrinsics.checkNotNull(translateWordBean6);
                ArrayList<WordPart> parts = translateWordBean6.getParts();
                Intrinsics.checkNotNull(parts);
                int size = parts.size();
                while (pos < size) {
                    TranslateWordBean translateWordBean7 = this.word;
                    Intrinsics.checkNotNull(translateWordBean7);
                    ArrayList<WordPart> parts2 = translateWordBean7.getParts();
                    Intrinsics.checkNotNull(parts2);
                    WordPart wordPart = parts2.get(pos);
                    Intrinsics.checkNotNullExpressionValue(wordPart, "word!!.parts!![pos]");
                    WordPart wordPart2 = wordPart;
                    spannableStringBuilder.append(wordPart2.getPart());
                    // A part whose means list is null contributes only its label.
                    if (wordPart2.getMeans() != null) {
                        ArrayList<String> means = wordPart2.getMeans();
                        Intrinsics.checkNotNull(means);
                        int size2 = means.size();
                        int i = 0;
                        while (i < size2) {
                            ArrayList<String> means2 = wordPart2.getMeans();
                            Intrinsics.checkNotNull(means2);
                            spannableStringBuilder.append((CharSequence) means2.get(i));
                            ArrayList<String> means3 = wordPart2.getMeans();
                            Intrinsics.checkNotNull(means3);
                            // Comparing the index with size minus one keeps a semicolon from
                            // following the last meaning; a one-item list gets none.
                            if (i != means3.size() - 1) {
                                spannableStringBuilder.append((CharSequence) "；");
                            }
                            i++;
                        }
                    }
                    TranslateWordBean translateWordBean8 = this.word;
                    Intrinsics.checkNotNull(translateWordBean8);
                    ArrayList<WordPart> parts3 = translateWordBean8.getParts();
                    Intrinsics.checkNotNull(parts3);
                    if (pos != parts3.size() - 1) {
                        spannableStringBuilder.append((CharSequence) "\n");
                    }
                    pos++;
                }
            }
        }
        // With null or empty parts the builder stays empty, so the translation view is cleared
        // rather than left with old text.
        TextView textView3 = this.pwt_tv_trans;
        if (textView3 != null) {
            textView3.setText(spannableStringBuilder);
        }
    }

    /**
     * Preparing, progress and success callbacks are ignored; the preparing look appears only on
     * redraws triggered by start, stop, completion, error or a play click.
     */
    @Override
    public void onPreparing() {
    }

    @Override
    public void onProgressUpdate(int i) {
    }

    @Override
    public void onProgressUpdate(int i, long j) {
    }

    /**
     * Playback started; the redraw gives the matching row its active look.
     */
    @Override
    public void onStart() {
        onPlayStateUpdate();
    }

    @Override
    public void onStop() {
        // Playback stopped; the redraw returns rows whose URL no longer matches a playing or
        // preparing state to grey.
        onPlayStateUpdate();
    }

    @Override
    public void onSucess() {
    }

    /**
     * Affects only later uses such as resource lookups and Glide in redraws; the open dialog and
     * views inflated by show keep the context they were created with.
     */
    public final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.context = context;
    }

    public final void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        Intrinsics.checkNotNullParameter(onDismissListener, "<set-?>");
        this.onDismissListener = onDismissListener;
    }

    /**
     * May be set to null, in which case closing skips clearing the selection.
     */
    public final void setSentenceBean(SentenceBean sentenceBean) {
        this.sentenceBean = sentenceBean;
    }

    /**
     * Must run before anything that touches views, since it binds them. The order matters: views
     * and listeners are set up first, the dialog is shown before setContentView and the window
     * changes, and loadWord runs last, once the EmptyView is already in state 3.
     */
    public final void show(String content) {
        this.content = content;
        this.view = View.inflate(this.context, R.layout.pop_word_translate, null);
        TextView textView = null;
        View closeView = null;
        this.pwt_empty = view != null ? (EmptyView) view.findViewById(R.id.pwt_empty) : null;
        EmptyView emptyView2 = this.pwt_empty;
        if (emptyView2 != null) {
            // noDataType 2 is set before the first state change; state 3 is the state set whenever
            // a request is started, here and on retry.
            emptyView2.noDataType = 2;
        }
        if (emptyView2 != null) {
            emptyView2.setState(3);
        }
        EmptyView emptyView3 = this.pwt_empty;
        if (emptyView3 != null) {
            // Tapping the EmptyView resets it to state 3 and calls loadWord again with the same
            // content.
            emptyView3.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
                @Override
                public void onclick(View view) {
                    EmptyView emptyView = WordTranslateDialog.this.pwt_empty;
                    if (emptyView != null) {
                        emptyView.setState(3);
                    }
                    WordTranslateDialog.this.loadWord();
                }
            });
        }
        this.pwt_iv_bar = view != null ? (ImageView) view.findViewById(R.id.pwt_iv_bar) : null;
        this.pwt_tv_content = view != null ? (TextView) view.findViewById(R.id.pwt_tv_content) : null;
        this.pwt_iv_en_play = view != null ? (ImageView) view.findViewById(R.id.pwt_iv_en_play) : null;
        this.pwt_tv_en = view != null ? (TextView) view.findViewById(R.id.pwt_tv_en) : null;
        this.pwt_tv_en_tag = view != null ? (TextView) view.findViewById(R.id.pwt_tv_en_tag) : null;
        this.pwt_iv_am_play = view != null ? (ImageView) view.findViewById(R.id.pwt_iv_am_play) : null;
        this.pwt_tv_am = view != null ? (TextView) view.findViewById(R.id.pwt_tv_am) : null;
        this.pwt_tv_am_tag = view != null ? (TextView) view.findViewById(R.id.pwt_tv_am_tag) : null;
        // The phonetic font comes from the app assets and is applied only to the en and am
        // phonetic text views; createFromAsset throws if the asset cannot be loaded.
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "Kingsoft-Phonetic.ttf");
        Intrinsics.checkNotNullExpressionValue(typeface, "createFromAsset(context.\u2026,\"Kingsoft-Phonetic.ttf\")");
        TextView textView3 = this.pwt_tv_en;
        if (textView3 != null) {
            textView3.setTypeface(typeface);
        }
        TextView textView4 = this.pwt_tv_am;
        if (textView4 != null) {
            textView4.setTypeface(typeface);
        }
        if (view != null) {
            textView = (TextView) view.findViewById(R.id.pwt_tv_trans);
        }
        this.pwt_tv_trans = textView;
        TextView textView5 = this.pwt_tv_content;
        if (textView5 != null) {
            textView5.setText(content);
        }
        // The bar and the close view run the same steps, clearing the selection and dismissing, so
        // either acts as a close control.
        ImageView imageView = this.pwt_iv_bar;
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    WordTranslateDialog.onBarClick(WordTranslateDialog.this, view);
                }
            });
        }
        if (view != null) {
            View findViewById = view.findViewById(R.id.pwt_iv_close);
            // Unlike the other lookups, a missing close view here throws instead of leaving the
            // reference null.
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(id)");
            closeView = findViewById;
        }
        if (!(closeView == null)) {
            closeView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    WordTranslateDialog.onCloseClick(WordTranslateDialog.this, view);
                }
            });
        }
        // One listener per row is shared by that row's icon, phonetic text and tag, so a tap
        // anywhere on a row plays that row's audio.
        View.OnClickListener enPlayListener = new View.OnClickListener() {
            public final void onClick(View view) {
                WordTranslateDialog.onEnPlayClick(WordTranslateDialog.this, view);
            }
        };
        View.OnClickListener amPlayListener = new View.OnClickListener() {
            public final void onClick(View view) {
                WordTranslateDialog.onAmPlayClick(WordTranslateDialog.this, view);
            }
        };
        ImageView imageView2 = this.pwt_iv_en_play;
        if (imageView2 != null) {
            imageView2.setOnClickListener(enPlayListener);
        }
        TextView textView6 = this.pwt_tv_en;
        if (textView6 != null) {
            textView6.setOnClickListener(enPlayListener);
        }
        TextView textView7 = this.pwt_tv_en_tag;
        if (textView7 != null) {
            textView7.setOnClickListener(enPlayListener);
        }
        ImageView imageView3 = this.pwt_iv_am_play;
        if (imageView3 != null) {
            imageView3.setOnClickListener(amPlayListener);
        }
        TextView textView8 = this.pwt_tv_am;
        if (textView8 != null) {
            textView8.setOnClickListener(amPlayListener);
        }
        TextView textView9 = this.pwt_tv_am_tag;
        if (textView9 != null) {
            textView9.setOnClickListener(amPlayListener);
        }
        // The new dialog replaces the static reference, so a dialog opened earlier by another
        // instance is no longer reachable through dissmiss.
        dialog = new AlertDialog.Builder(this.context, R.style.WordTranslateDialog).create();
        AlertDialog alertDialog = dialog;
        Intrinsics.checkNotNull(alertDialog);
        // Not cancelable, so back presses and outside taps leave it open; it closes through the
        // bar, the close view or dissmiss.
        alertDialog.setCancelable(false);
        AlertDialog alertDialog2 = dialog;
        Intrinsics.checkNotNull(alertDialog2);
        alertDialog2.show();
        AlertDialog alertDialog3 = dialog;
        Intrinsics.checkNotNull(alertDialog3);
        // Although attached after show, the listener still runs on every later dismiss, including
        // the one from dissmiss.
        alertDialog3.setOnDismissListener(this.onDismissListener);
        AlertDialog alertDialog4 = dialog;
        Intrinsics.checkNotNull(alertDialog4);
        // setContentView replaces the AlertDialog's own layout with the inflated view.
        alertDialog4.setContentView(this.view);
        AlertDialog alertDialog5 = dialog;
        Window window = alertDialog5 != null ? alertDialog5.getWindow() : null;
        WindowManager.LayoutParams attributes = window != null ? window.getAttributes() : null;
        if (window != null) {
            // A transparent background together with MATCH_PARENT width and height lets the
            // layout itself draw the full-screen overlay.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        if (attributes != null) {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (attributes != null) {
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (window != null) {
            window.setAttributes(attributes);
        }
        // Started once the dialog is visible, so the reply lands in views that are already bound.
        loadWord();
    }

    /**
     * Clears the sentence selection if one is set, then closes through the static helper, which
     * dismisses the dialog held in the shared field rather than one tied to this instance.
     */
    private static final void onBarClick(WordTranslateDialog wordTranslateDialog, View view) {
        Intrinsics.checkNotNullParameter(wordTranslateDialog, "this$0");
        SentenceBean sentenceBean = wordTranslateDialog.sentenceBean;
        if (sentenceBean != null) {
            sentenceBean.setSelectText(null);
        }
        Companion.dissmiss();
    }

    /**
     * Same steps as the bar click: selection cleared, then the shared dialog dismissed.
     */
    private static final void onCloseClick(WordTranslateDialog wordTranslateDialog, View view) {
        Intrinsics.checkNotNullParameter(wordTranslateDialog, "this$0");
        SentenceBean sentenceBean = wordTranslateDialog.sentenceBean;
        if (sentenceBean != null) {
            sentenceBean.setSelectText(null);
        }
        Companion.dissmiss();
    }

    /**
     * Does nothing until word has loaded with a non-null en URL. Otherwise it starts that URL on
     * the shared player with this dialog as listener, then redraws at once so the rows show the
     * player's state right after the call instead of waiting for a callback.
     */
    private static final void onEnPlayClick(WordTranslateDialog wordTranslateDialog, View view) {
        Intrinsics.checkNotNullParameter(wordTranslateDialog, "this$0");
        if (wordTranslateDialog.word != null) {
            TranslateWordBean translateWordBean = wordTranslateDialog.word;
            Intrinsics.checkNotNull(translateWordBean);
            if (!(translateWordBean.getEn_audio_url() == null)) {
                AudioPlayer player = AudioPlayer.Companion.getInstance();
                TranslateWordBean translateWordBean2 = wordTranslateDialog.word;
                Intrinsics.checkNotNull(translateWordBean2);
                String en_audio_url = translateWordBean2.getEn_audio_url();
                Intrinsics.checkNotNull(en_audio_url);
                player.play(en_audio_url, wordTranslateDialog, 1, 0, 3);
                wordTranslateDialog.onPlayStateUpdate();
            }
        }
    }

    /**
     * Mirror of the en handler for the am URL; since only one URL can match the player, starting
     * this one sends the en row to its grey look on the next redraw.
     */
    private static final void onAmPlayClick(WordTranslateDialog wordTranslateDialog, View view) {
        Intrinsics.checkNotNullParameter(wordTranslateDialog, "this$0");
        if (wordTranslateDialog.word != null) {
            TranslateWordBean translateWordBean = wordTranslateDialog.word;
            Intrinsics.checkNotNull(translateWordBean);
            if (!(translateWordBean.getAm_audio_url() == null)) {
                AudioPlayer player = AudioPlayer.Companion.getInstance();
                TranslateWordBean translateWordBean2 = wordTranslateDialog.word;
                Intrinsics.checkNotNull(translateWordBean2);
                String am_audio_url = translateWordBean2.getAm_audio_url();
                Intrinsics.checkNotNull(am_audio_url);
                player.play(am_audio_url, wordTranslateDialog, 1, 0, 3);
                wordTranslateDialog.onPlayStateUpdate();
            }
        }
    }

    /**
     * Stateless holder for the static dismiss helper; the constructor taking
     * DefaultConstructorMarker simply delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker m) {
            this();
        }

        /**
         * Dismisses the stored dialog only while it is showing and clears the field in every case,
         * so a repeated call, or one made before any show, does nothing. Dismissing runs the
         * listener that show attached.
         */
        public final void dissmiss() {
            if (WordTranslateDialog.dialog != null) {
                AlertDialog alertDialog = WordTranslateDialog.dialog;
                Intrinsics.checkNotNull(alertDialog);
                if (alertDialog.isShowing()) {
                    AlertDialog alertDialog2 = WordTranslateDialog.dialog;
                    Intrinsics.checkNotNull(alertDialog2);
                    alertDialog2.dismiss();
                }
            }
            WordTranslateDialog.dialog = null;
        }
    }
}
