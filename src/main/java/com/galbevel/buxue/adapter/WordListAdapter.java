/*
 * A RecyclerView adapter that shows a lesson's word list as three kinds of row, chosen by each
 * item's getType: 0 builds a lesson title, 2 builds a footer with previous and next course
 * buttons, and any other value builds a word row with English text, phonetic, Chinese text and two
 * audio buttons. Word-row clicks go through togglePlay, which starts the shared AudioPlayer with
 * this adapter as its listener. The player's callbacks then update playingIndex and refresh the
 * rows, and bindWord redraws icons and colours from the player's live state. In loop mode,
 * onCompletion posts the single PlayWordRunnable to replay the same word after a short delay. The
 * setters for book, course and unit data should be called before rows are bound or played, because
 * bindFooter and togglePlay read those fields directly.
 */
package com.galbevel.buxue.adapter;

import com.galbevel.buxue.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.galbevel.buxue.App;
import com.galbevel.buxue.ui.activity.AllWordActivity.AllWordBean;
import com.galbevel.buxue.bean.CourseBean;
import com.galbevel.buxue.bean.LastStudyBean;
import com.galbevel.buxue.bean.WordBean;
import com.galbevel.buxue.ui.activity.CourseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.anko.$$Anko$Factories$CustomViews;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;

import com.galbevel.buxue.manager.AudioPlayer;
import com.galbevel.buxue.manager.StudyRecorder;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.internals.AnkoInternals;

import com.galbevel.buxue.util.Util;
import com.galbevel.buxue.util.Preference;

import kotlin.text.StringsKt;

/**
 * Receives AudioPlayer callbacks to keep the playing row's icons in step with playback, and a
 * dialog-dismiss callback that clears the highlighted row.
 */
public final class WordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AudioPlayer.PlayerListener, DialogInterface.OnDismissListener {

    /**
     * Property references passed to Preference.setValue; index 0 is for the book id, index
     * 1 for the course id.
     */
    static final KProperty<?>[] $$delegatedProperties = {
            Reflection.mutableProperty0(new MutablePropertyReference0Impl(WordListAdapter.class, "lastStudyBookId", "<v#0>", 0)),
            Reflection.mutableProperty0(new MutablePropertyReference0Impl(WordListAdapter.class, "lastStudyCourseId", "<v#1>", 0))};

    /**
     * The list passed to the constructor is stored as is, not copied, so getItems and the caller
     * share the same list object.
     */
    private ArrayList<AllWordBean> items;

    /**
     * Index of the row whose audio was last started, or -1 when none. togglePlay sets it, and
     * stop, error and non-looping completion reset it to -1.
     */
    private int playingIndex;
    /**
     * Created in the constructor with no Looper argument, so it posts to the thread that built the
     * adapter.
     */
    private Handler handler;
    /**
     * A single reused instance, so handler.removeCallbacks(playRunnable) cancels any pending
     * replay before a new one is posted.
     */
    private PlayWordRunnable playRunnable;
    /**
     * Set by the loop button and cleared by a row click. It decides whether completion replays the
     * word and which icon bindWord animates.
     */
    private boolean looping;
    /**
     * Row whose English text bindWord paints with the highlight colour and background, or -1 for
     * none. onDismiss resets it.
     */
    private int highlightedPosition;
    /**
     * Written to preferences by togglePlay. It stays -1 unless setLastBookId is called.
     */
    private int lastBookId;
    /**
     * Passed to WordBean.getPhonetic and getAudioUrl to choose which phonetic and audio variant a
     * row uses. It is also part of the saved course preference key.
     */
    private int bookType;
    private int lastCourseId;
    /**
     * Source of the book details saved to StudyRecorder on each new play. It may be null, and then
     * every saved field is null.
     */
    private CourseBean course;
    /**
     * Together with unitCount, this decides whether bindFooter colours the previous and next
     * buttons as active.
     */
    private int unitIndex;
    private int unitCount;
    /**
     * Chooses the text-size set in bindWord: 0 is the smallest, 1 is medium, and any other value
     * gets the largest.
     */
    private int textSizeLevel;
    private CourseActivity.OnChangeCourseListener courseListener;
    /**
     * Pixel width that the English word plus its inline phonetic may take before the phonetic
     * moves to the second line. It is the first screen dimension from Util minus Util.dip2px(124),
     * and it is computed once in the constructor.
     */
    private int maxPhoneticWidth;


    /**
     * Starts with no playing row, no highlight, and -1 for the last book and course ids.
     */
    public WordListAdapter(ArrayList<AllWordBean> data, int bookType) {
        this.items = data;
        this.bookType = bookType;
        this.playingIndex = -1;
        this.handler = new Handler();
        this.playRunnable = new PlayWordRunnable();
        this.highlightedPosition = -1;
        lastBookId = -1;
        this.lastCourseId = -1;
        // The limit is measured once, so a later change in screen width does not update it until a
        // new adapter is built.
        maxPhoneticWidth = Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(124.0F);
    }

    /**
     * Kotlin default-argument constructor: when bit 2 of mask is set, bookType defaults to 0.
     */
    public WordListAdapter(ArrayList list, int bookType, int mask, DefaultConstructorMarker marker) {
        // Worked example: mask 2 gives bookType 0 whatever value was passed, while mask 0 keeps
        // the passed value.
        this(list, (mask & 2) != 0 ? 0 : bookType);
    }

    /**
     * Builds a horizontal row with two equally weighted 40dp buttons. Each click is forwarded to
     * courseListener, which is read at click time, so a listener set after the holder is created
     * still receives clicks.
     */
    private final FooterViewHolder createFooterHolder(ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        Function1<Context, _LinearLayout> layoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        View footerView = layoutFactory.invoke(internals.wrapContextIfNeeded(context, 0));
        _LinearLayout footerLayout = (_LinearLayout) footerView;
        // Orientation 0 is LinearLayout.HORIZONTAL.
        footerLayout.setOrientation(0);
        CustomViewPropertiesKt.setRightPadding(footerLayout, DimensionsKt.dip(footerLayout.getContext(), 24));
        CustomViewPropertiesKt.setLeftPadding(footerLayout, DimensionsKt.dip(footerLayout.getContext(), 16));
        $$Anko$Factories$Sdk27View viewFactories = $$Anko$Factories$Sdk27View.INSTANCE;

        View lastView = (View) viewFactories.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(footerLayout), 0));
        TextView lastTv = (TextView) lastView;
        // Gravity 17 is Gravity.CENTER, so the label is centred inside the button background.
        lastTv.setGravity(17);
        lastTv.setTextSize(14.0F);
        Sdk27PropertiesKt.setTextColor(lastTv, lastTv.getResources().getColor(R.color.text_light_grey));
        lastTv.setText("学习上一节课");
        CustomViewPropertiesKt.setBackgroundDrawable(lastTv, lastTv.getResources().getDrawable(R.drawable.bg_word_footer_btn));
        internals.addView(footerLayout, lastView);
        int lastWidth = CustomLayoutPropertiesKt.getMatchParent();
        int lastHeight = DimensionsKt.dip(footerLayout.getContext(), 40);
        // MATCH_PARENT width with weight 1.0 on both buttons makes them share the row's width
        // equally.
        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(lastWidth, lastHeight, 1.0F);
        CustomLayoutPropertiesKt.setMargin(lastParams, DimensionsKt.dip(footerLayout.getContext(), 8));
        lastTv.setLayoutParams(lastParams);
        // This button calls lastCourse. The colour that bindFooter applies does not disable the
        // click, so the first unit still forwards it.
        lastTv.setOnClickListener(view -> onLastCourseClick(this, view));

        View nextView = (View) viewFactories.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(footerLayout), 0));
        TextView nextTv = (TextView) nextView;
        nextTv.setGravity(17);
        nextTv.setTextSize(14.0F);
        Sdk27PropertiesKt.setTextColor(nextTv, nextTv.getResources().getColor(R.color.text_light_grey));
        nextTv.setText("学习下一节课");
        CustomViewPropertiesKt.setBackgroundDrawable(nextTv, nextTv.getResources().getDrawable(R.drawable.bg_word_footer_btn));
        internals.addView(footerLayout, nextView);
        int nextWidth = CustomLayoutPropertiesKt.getMatchParent();
        int nextHeight = DimensionsKt.dip(footerLayout.getContext(), 40);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nextWidth, nextHeight, 1.0F);
        CustomLayoutPropertiesKt.setMargin(params, DimensionsKt.dip(footerLayout.getContext(), 8));
        nextTv.setLayoutParams(params);
        // Same as the previous button, but calls nextCourse.
        nextTv.setOnClickListener(view -> onNextCourseClick(this, view));

        internals.addView(context, footerView);
        // The holder keeps both buttons so bindFooter can recolour them on every bind.
        return new FooterViewHolder((LinearLayout) footerView, lastTv, nextTv);
    }

    /**
     * Does nothing when no listener has been set.
     */
    private static final void onLastCourseClick(WordListAdapter adapter, View view) {
        if (adapter.courseListener != null) {
            adapter.courseListener.lastCourse(false, false);
        }
    }

    private static final void onNextCourseClick(WordListAdapter adapter, View view) {
        if (adapter.courseListener != null) {
            adapter.courseListener.nextCourse(false, false);
        }
    }


    /**
     * Builds a FrameLayout holding one green, wrap-content TextView with 16dp left and top margins
     * and an 8dp bottom margin. The holder type is AllWordListAdapter.TitleViewHolder, which
     * bindTitle expects.
     */
    private final RecyclerView.ViewHolder createTitleHolder(ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        Function1<Context, _FrameLayout> layoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        View titleView = layoutFactory.invoke(internals.wrapContextIfNeeded(context, 0));
        _FrameLayout title = (_FrameLayout) titleView;
        View textView = (View) $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(title), 0));
        TextView titleTv = (TextView) textView;
        titleTv.setTextSize(12.0F);
        Sdk27PropertiesKt.setTextColor(titleTv, titleTv.getResources().getColor(R.color.theme_green));
        Sdk27PropertiesKt.setBackgroundResource(titleTv, R.drawable.bg_index_title);
        CustomViewPropertiesKt.setLeftPadding(titleTv, DimensionsKt.dip(titleTv.getContext(), 11));
        CustomViewPropertiesKt.setTopPadding(titleTv, DimensionsKt.dip(titleTv.getContext(), 2));
        CustomViewPropertiesKt.setBottomPadding(titleTv, DimensionsKt.dip(titleTv.getContext(), 3));
        internals.addView(title, textView);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-2, -2);
        param.leftMargin = DimensionsKt.dip(title.getContext(), 16);
        param.topMargin = DimensionsKt.dip(title.getContext(), 16);
        param.bottomMargin = DimensionsKt.dip(title.getContext(), 8);
        titleTv.setLayoutParams(param);
        internals.addView(context, titleView);
        return new AllWordListAdapter.TitleViewHolder((FrameLayout) titleView, titleTv);
    }

    /**
     * The position argument is not read. Button colours depend only on unitIndex and unitCount.
     * Example with unitCount 5: unitIndex 0 makes previous grey and next green, and unitIndex 4
     * makes previous green and next grey.
     */
    private final void bindFooter(FooterViewHolder holder, int position) {
        if (unitIndex <= 0) {
            TextView lastTv = holder.getLastTv();
            if (lastTv != null) {
                Sdk27PropertiesKt.setTextColor(lastTv, App.instance.getAppContext().getResources().getColor(R.color.text_light_grey));
            }
        }
        else {
            TextView lastTv = holder.getLastTv();
            if (lastTv != null) {
                Sdk27PropertiesKt.setTextColor(lastTv, App.instance.getAppContext().getResources().getColor(R.color.theme_green));
            }
        }
        TextView nextTv = holder.getNextTv();
        // Because of the unitCount - 1 bound, unitCount 0 or 1 with unitIndex 0 makes the next
        // button grey.
        if (unitIndex >= unitCount - 1) {
            if (nextTv == null) {
                return;
            }
            Sdk27PropertiesKt.setTextColor(nextTv, App.instance.getAppContext().getResources().getColor(R.color.text_light_grey));
        }
        else {
            if (nextTv == null) {
                return;
            }
            Sdk27PropertiesKt.setTextColor(nextTv, App.instance.getAppContext().getResources().getColor(R.color.theme_green));
        }
    }

    /**
     * Writes through the Preference delegate with the property reference at index 0 and a null
     * owner, since the delegate is a local object and not a field.
     */
    private static final void persistLastBookId(Preference<Integer> delegate, int value) {
        delegate.setValue(null, $$delegatedProperties[0], value);
    }

    /**
     * Same as persistLastBookId, but with the property reference at index 1.
     */
    private static final void persistLastCourseId(Preference<Integer> delegate, int value) {
        delegate.setValue(null, $$delegatedProperties[1], value);
    }


    /**
     * Changes no rows by itself, so callers refresh the list when the icons should change at once.
     */
    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Title rows show only the item's lesson_title.
     */
    public final void bindTitle(AllWordListAdapter.TitleViewHolder holder, int position) {
        holder.getTitleTv().setText(items.get(position).getLesson_title());
    }

    /**
     * Order matters here. Sizes are set first, so the text widths measured below use the current
     * size level. The background and colours are reset before the highlight, so a recycled row
     * never keeps an old highlight or playing colour.
     */
    public final void bindWord(ViewHolder holder, int position) {
        // TextView.setTextSize(float) is in sp. Level 0 gives 14 for the word and 12 for the
        // others, level 1 gives 17 and 15, and any other level gives 20 and 18.
        if (textSizeLevel == 0) {
            TextView enTv = holder.getEnTv();
            if (enTv != null) {
                enTv.setTextSize((float) 14);
            }
            TextView phoneticTv = holder.getPhoneticTv();
            if (phoneticTv != null) {
                phoneticTv.setTextSize((float) 12);
            }
            TextView phoneticAltTv = holder.getPhoneticAltTv();
            if (phoneticAltTv != null) {
                phoneticAltTv.setTextSize((float) 12);
            }
            TextView cnTv = holder.getCnTv();
            if (cnTv != null) {
                cnTv.setTextSize((float) 12);
            }
        }
        else if (textSizeLevel == 1) {
            TextView enTv = holder.getEnTv();
            if (enTv != null) {
                enTv.setTextSize((float) 17);
            }
            TextView phoneticTv = holder.getPhoneticTv();
            if (phoneticTv != null) {
                phoneticTv.setTextSize((float) 15);
            }
            TextView phoneticAltTv = holder.getPhoneticAltTv();
            if (phoneticAltTv != null) {
                phoneticAltTv.setTextSize((float) 15);
            }
            TextView cnTv = holder.getCnTv();
            if (cnTv != null) {
                cnTv.setTextSize((float) 15);
            }
        }
        else {
            TextView enTv = holder.getEnTv();
            if (enTv != null) {
                enTv.setTextSize((float) 20);
            }
            TextView phoneticTv = holder.getPhoneticTv();
            if (phoneticTv != null) {
                phoneticTv.setTextSize((float) 18);
            }
            TextView phoneticAltTv = holder.getPhoneticAltTv();
            if (phoneticAltTv != null) {
                phoneticAltTv.setTextSize((float) 18);
            }
            TextView cnTv = holder.getCnTv();
            if (cnTv != null) {
                cnTv.setTextSize((float) 18);
            }
        }
        // A row with no WordBean gets null text, which TextView shows as empty.
        TextView enTextTv = holder.getEnTv();
        if (enTextTv != null) {
            String enContent = null;
            if (items.get(position).getWord() != null)
                enContent = items.get(position).getWord().getEn_content();
            enTextTv.setText(enContent);
        }
        TextView cnTextTv = holder.getCnTv();
        if (cnTextTv != null) {
            String cnContent = null;
            if (items.get(position).getWord() != null)
                cnContent = items.get(position).getWord().getCn_content();
            cnTextTv.setText(cnContent);
        }
        // Without a phonetic, both phonetic views are emptied and the second-line view is removed
        // from the layout.
        if (items.get(position).getWord() == null || items.get(position).getWord().getPhonetic(bookType) == null || items.get(position).getWord().getPhonetic(bookType).length() <= 0) {
            TextView phoneticTv = holder.getPhoneticTv();
            if (phoneticTv != null) {
                phoneticTv.setText("");
            }
            TextView phoneticAltTv = holder.getPhoneticAltTv();
            if (phoneticAltTv != null) {
                phoneticAltTv.setText("");
            }
            TextView hiddenAltTv = holder.getPhoneticAltTv();
            if (hiddenAltTv != null) {
                hiddenAltTv.setVisibility(View.GONE);
            }
        }
        else {
            TextView phoneticTv = holder.getPhoneticTv();
            if (phoneticTv != null) {
                // The phonetic is wrapped in square brackets, so "ab" shows as "[ab]".
                String phoneticText = "[" + items.get(position).getWord().getPhonetic(bookType) + ']';
                phoneticTv.setText(phoneticText);
            }
            TextView phoneticAltTv = holder.getPhoneticAltTv();
            if (phoneticAltTv != null) {
                String phoneticText = "[" + items.get(position).getWord().getPhonetic(bookType) + ']';
                phoneticAltTv.setText(phoneticText);
            }
            TextView enView = holder.getEnTv();

            // The 6dp added to the word's width matches the phonetic's left margin from
            // createWordHolder. Example: if maxPhoneticWidth is 708, enWidth is 250 and the
            // bracketed phonetic measures 480, the sum 730 is over the limit, so only the
            // second-line view is shown.
            float enWidth = Util.dip2px(6f) + enView.getPaint().measureText(items.get(position).getWord().getEn_content());
            TextView phoneticsTv = holder.getPhoneticTv();
            TextPaint phoneticsTvPt = phoneticsTv.getPaint();
            float phoneticWidth = phoneticsTvPt.measureText(new StringBuilder().append('[').append(items.get(position).getWord().getPhonetic(bookType)).append(']').toString());
            // The phonetic moves to its own line when it doesn't fit beside the word
            if ((enWidth + phoneticWidth) > maxPhoneticWidth) {
                TextView inlineTv = holder.getPhoneticTv();
                if (inlineTv != null) {
                    inlineTv.setVisibility(View.GONE);
                }
                TextView altTv = holder.getPhoneticAltTv();
                if (altTv != null) {
                    altTv.setVisibility(View.VISIBLE);
                }
            }
            else {
                TextView inlineTv = holder.getPhoneticTv();
                if (inlineTv != null) {
                    inlineTv.setVisibility(View.VISIBLE);
                }
                TextView altTv = holder.getPhoneticAltTv();
                if (altTv != null) {
                    altTv.setVisibility(View.GONE);
                }
            }
        }
        // Stores the bound position, so the click handlers in ViewHolder act on the row as it was
        // last bound.
        holder.setPosition(position);
        TextView backgroundTv = holder.getEnTv();
        if (backgroundTv != null) {
            // Colour 0 is fully transparent. This clears any highlight background left on a
            // recycled view.
            Sdk27PropertiesKt.setBackgroundColor(backgroundTv, 0);
        }
        WordBean audioWord = items.get(position).getWord();
        String audioUrl = audioWord != null ? audioWord.getAudioUrl(bookType) : null;
        // Without an audio URL, the word is drawn in dark grey and both buttons become INVISIBLE
        // instead of GONE, so they still take space and the text column keeps its width.
        if (TextUtils.isEmpty(audioUrl)) {
            TextView hintTv = holder.getEnTv();
            if (hintTv != null) {
                Sdk27PropertiesKt.setTextColor(hintTv, hintTv.getContext().getResources().getColor(R.color.text_dark_grey));
            }
            ImageView audioIv = holder.getAudioIv();
            if (audioIv != null) {
                audioIv.setVisibility(View.INVISIBLE);
            }
            ImageView loopAudioIv = holder.getLoopIv();
            if (loopAudioIv != null) {
                loopAudioIv.setVisibility(View.INVISIBLE);
            }
        }
        else {
            // Both icons stop any rotation from an earlier bind; the playing icon starts it again.
            ImageView audioIv = holder.getAudioIv();
            if (audioIv != null) {
                audioIv.setVisibility(View.VISIBLE);
                audioIv.clearAnimation();
            }
            ImageView loopIv = holder.getLoopIv();
            if (loopIv != null) {
                loopIv.setVisibility(View.VISIBLE);
                loopIv.clearAnimation();
            }
            // Every branch below assigns enColor. It is green when this row's URL is the player's
            // current URL and the player is in the matching state, and dark grey otherwise.
            int enColor;
            // In loop mode, the play icon is reset and the player state is shown on the loop icon.
            // Outside loop mode, the roles are swapped.
            if (looping) {
                ImageView playIv = holder.getAudioIv();
                if (playIv != null) {
                    Sdk27PropertiesKt.setImageResource(playIv, R.drawable.ic_word_play);
                }
                // The loop icon shows the loading image while this row's URL is being prepared,
                // and the playing icon once it plays.
                if (AudioPlayer.Companion.getInstance().isPreparing() && audioUrl != null
                        && StringsKt.equals(audioUrl, AudioPlayer.Companion.getInstance().getCurrentUrl(), false)) {
                    // Glide is given the application context, so this load is not tied to the
                    // activity's lifecycle.
                    RequestBuilder<Drawable> builder = Glide.with(App.instance.getAppContext().getApplicationContext())
                            .load(holder.itemView.getContext().getResources().getDrawable(R.drawable.ic_word_looping));
                    builder.into(holder.getLoopIv());
                    enColor = R.color.theme_green;
                }
                else if (AudioPlayer.Companion.getInstance().isPlaying() && audioUrl != null
                        && StringsKt.equals(audioUrl, AudioPlayer.Companion.getInstance().getCurrentUrl(), false)) {
                    ImageView playingLoopIv = holder.getLoopIv();
                    if (playingLoopIv != null) {
                        Sdk27PropertiesKt.setImageResource(playingLoopIv, R.drawable.icon_loading);
                    }
                    // The rotate animation gets a LinearInterpolator, so it spins at constant
                    // speed rather than easing in and out.
                    Animation animation = AnimationUtils.loadAnimation(App.instance.getAppContext().getApplicationContext(), R.anim.anim_rotate_loading);
                    animation.setInterpolator(new LinearInterpolator());
                    ImageView animatedIv = holder.getLoopIv();
                    if (animatedIv != null) {
                        animatedIv.startAnimation(animation);
                    }
                    enColor = R.color.theme_green;
                }
                else {
                    ImageView idleLoopIv = holder.getLoopIv();
                    if (idleLoopIv != null) {
                        Sdk27PropertiesKt.setImageResource(idleLoopIv, R.drawable.ic_word_loop);
                    }
                    enColor = R.color.text_dark_grey;
                }
            }
            else {
                // Outside loop mode, the loop icon returns to its idle image and tint, which
                // undoes any state image a recycled holder showed in loop mode.
                ImageView idleLoopIv = holder.getLoopIv();
                if (idleLoopIv != null) {
                    Sdk27PropertiesKt.setImageResource(idleLoopIv, R.drawable.ic_word_loop);
                }
                ImageView tintedLoopIv = holder.getLoopIv();
                if (tintedLoopIv != null) {
                    int color = tintedLoopIv.getContext().getResources().getColor(R.color.audioIconColor);
                    tintedLoopIv.setImageTintList(ColorStateList.valueOf(color));
                }
                // StringsKt.equals with ignoreCase false is an exact, null-safe comparison against
                // the player's current URL. The audioUrl null check keeps rows without audio from
                // matching a null current URL.
                if (AudioPlayer.Companion.getInstance().isPaused() && audioUrl != null
                        && StringsKt.equals(audioUrl, AudioPlayer.Companion.getInstance().getCurrentUrl(), false)) {
                    RequestBuilder<Drawable> builder = Glide.with(App.instance.getAppContext().getApplicationContext())
                            .load(holder.itemView.getContext().getResources().getDrawable(R.drawable.ic_word_preparing));
                    builder.into(holder.getAudioIv());
                    enColor = R.color.theme_green;
                }
                else if (AudioPlayer.Companion.getInstance().isPlaying() && audioUrl != null
                        && StringsKt.equals(audioUrl, AudioPlayer.Companion.getInstance().getCurrentUrl(), false)) {
                    ImageView playingIv = holder.getAudioIv();
                    if (playingIv != null) {
                        Sdk27PropertiesKt.setImageResource(playingIv, R.drawable.icon_loading);
                    }
                    Animation animation = AnimationUtils.loadAnimation(App.instance.getAppContext().getApplicationContext(), R.anim.anim_rotate_loading);
                    animation.setInterpolator(new LinearInterpolator());
                    ImageView animatedIv = holder.getAudioIv();
                    if (animatedIv != null) {
                        animatedIv.startAnimation(animation);
                    }
                    enColor = R.color.theme_green;
                }
                else {
                    ImageView idleIv = holder.getAudioIv();
                    if (idleIv != null) {
                        Sdk27PropertiesKt.setImageResource(idleIv, R.drawable.ic_word_play);
                    }
                    enColor = R.color.text_dark_grey;
                }
            }
            TextView colorTv = holder.getEnTv();
            if (colorTv != null) {
                Sdk27PropertiesKt.setTextColor(colorTv, colorTv.getContext().getResources().getColor(enColor));
            }
        }

        // Applied last, so the highlight colour overrides both the playing colour and the no-audio
        // colour on that row.
        if (highlightedPosition == position) {
            TextView highlightTv = holder.getEnTv();
            if (highlightTv != null) {
                Sdk27PropertiesKt.setTextColor(highlightTv, holder.itemView.getContext().getResources().getColor(R.color.text_unlock));
            }
            TextView highlightBgTv = holder.getEnTv();
            if (highlightBgTv != null) {
                // A fixed translucent ARGB colour behind the highlighted word.
                int highlightColor = Color.parseColor("#800099ff");
                Sdk27PropertiesKt.setBackgroundColor(highlightBgTv, highlightColor);
            }
        }
    }

    /**
     * Every row is rebound so the new text sizes and the phonetic line choice that depends on them
     * take effect.
     */
    public final void setTextSizeLevel(int textSizeLevel) {
        this.textSizeLevel = textSizeLevel;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is used directly as the view type. onCreateViewHolder and
        // onBindViewHolder must agree on the mapping: 0 is a title, 2 is a footer, and anything
        // else is a word row.
        return items.get(position).getType();
    }

    /**
     * Builds the row tree: a padded FrameLayout holding a horizontal row. The row holds a weight-1
     * text column, a 24dp loop button and a 36dp play button. The column stacks the word line
     * (English plus inline phonetic), the second-line phonetic and the Chinese text.
     */
    public final ViewHolder createWordHolder(ViewGroup parent) {
        Context context = parent.getContext();
        $$Anko$Factories$Sdk27ViewGroup layoutFactories = $$Anko$Factories$Sdk27ViewGroup.INSTANCE;
        Function1<Context, _FrameLayout> frameFactory = layoutFactories.getFRAME_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        View rootView = frameFactory.invoke(internals.wrapContextIfNeeded(context, 0));
        _FrameLayout rootLayout = (_FrameLayout) rootView;
        rootLayout.setBackground(rootLayout.getResources().getDrawable(R.drawable.bg_word));
        CustomViewPropertiesKt.setLeftPadding(rootLayout, DimensionsKt.dip(rootLayout.getContext(), 20));

        View rowView = (View) layoutFactories.getLINEAR_LAYOUT().invoke(internals.wrapContextIfNeeded(internals.getContext(rootLayout), 0));
        _LinearLayout rowLayout = (_LinearLayout) rowView;
        CustomViewPropertiesKt.setRightPadding(rowLayout, DimensionsKt.dip(rowLayout.getContext(), 15));
        rowLayout.setOrientation(0);

        View textColumnView = (View) $$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT_FACTORY().invoke(internals.wrapContextIfNeeded(internals.getContext(rowLayout), 0));
        _LinearLayout textColumn = (_LinearLayout) textColumnView;

        View wordLineView = (View) layoutFactories.getLINEAR_LAYOUT().invoke(internals.wrapContextIfNeeded(internals.getContext(textColumn), 0));
        _LinearLayout wordLine = (_LinearLayout) wordLineView;
        wordLine.setOrientation(0);
        $$Anko$Factories$Sdk27View viewFactories = $$Anko$Factories$Sdk27View.INSTANCE;

        View enView = (View) viewFactories.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(wordLine), 0));
        TextView enTv = (TextView) enView;
        enTv.setTextSize(14.0F);
        Sdk27PropertiesKt.setTextColor(enTv, enTv.getResources().getColor(R.color.text_dark_grey));
        enTv.setTypeface(Typeface.DEFAULT_BOLD);
        internals.addView(wordLine, enView);
        int enWidth = CustomLayoutPropertiesKt.getWrapContent();
        int enHeight = CustomLayoutPropertiesKt.getWrapContent();
        enTv.setLayoutParams(new LinearLayout.LayoutParams(enWidth, enHeight));

        View phoneticView = (View) viewFactories.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(wordLine), 0));
        TextView phoneticTv = (TextView) phoneticView;
        phoneticTv.setTextSize(12.0F);
        Sdk27PropertiesKt.setTextColor(phoneticTv, phoneticTv.getResources().getColor(R.color.text_light_grey));
        internals.addView(wordLine, phoneticView);
        LinearLayout.LayoutParams phoneticParams = new LinearLayout.LayoutParams(-2, -2);
        // This 6dp margin is the gap that bindWord adds to the word's measured width.
        phoneticParams.leftMargin = DimensionsKt.dip(wordLine.getContext(), 6);
        phoneticTv.setLayoutParams(phoneticParams);
        // The phonetic font is loaded from the app's assets each time a word holder is created,
        // for both phonetic views.
        Typeface phoneticTypeface = Typeface.createFromAsset(context.getAssets(), "Kingsoft-Phonetic.ttf");
        phoneticTv.setTypeface(phoneticTypeface);
        internals.addView(textColumn, wordLineView);

        // Second phonetic line, used when the phonetic doesn't fit beside the word
        View phoneticAltView = (View) viewFactories.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(textColumn), 0));
        TextView phoneticAltTv = (TextView) phoneticAltView;
        phoneticAltTv.setTextSize(12.0F);
        Sdk27PropertiesKt.setTextColor(phoneticAltTv, phoneticAltTv.getResources().getColor(R.color.text_light_grey));
        internals.addView(textColumn, phoneticAltView);
        LinearLayout.LayoutParams phoneticAltParams = new LinearLayout.LayoutParams(-2, -2);
        phoneticAltParams.topMargin = DimensionsKt.dip(textColumn.getContext(), 2);
        phoneticAltTv.setLayoutParams(phoneticAltParams);
        Typeface alternateTypeface = Typeface.createFromAsset(context.getAssets(), "Kingsoft-Phonetic.ttf");
        phoneticAltTv.setTypeface(alternateTypeface);

        View cnView = (View) viewFactories.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(textColumn), 0));
        TextView cnTv = (TextView) cnView;
        cnTv.setTextSize(12.0F);
        Sdk27PropertiesKt.setTextColor(cnTv, cnTv.getResources().getColor(R.color.text_light_grey));
        CustomViewPropertiesKt.setTopPadding(cnTv, DimensionsKt.dip(cnTv.getContext(), 5));
        internals.addView(textColumn, cnView);
        internals.addView(rowLayout, textColumnView);
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(-2, -2);
        // Width 0 with weight 1 lets the text column take all the row width left after the two
        // fixed-size buttons.
        columnParams.width = 0;
        columnParams.weight = 1.0F;
        columnParams.height = CustomLayoutPropertiesKt.getWrapContent();
        textColumnView.setLayoutParams(columnParams);

        View loopView = (View) viewFactories.getIMAGE_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(rowLayout), 0));
        ImageView loopIv = (ImageView) loopView;
        Sdk27PropertiesKt.setImageResource(loopIv, R.drawable.ic_word_loop);
        loopIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        internals.addView(rowLayout, loopView);
        int loopWidth = DimensionsKt.dip(rowLayout.getContext(), 24);
        int loopHeight = DimensionsKt.dip(rowLayout.getContext(), 24);
        LinearLayout.LayoutParams loopParams = new LinearLayout.LayoutParams(loopWidth, loopHeight);
        // Gravity 16 is Gravity.CENTER_VERTICAL, which centres the 24dp icon in the row's height.
        loopParams.gravity = 16;
        loopParams.rightMargin = DimensionsKt.dip(rowLayout.getContext(), 12);
        loopIv.setLayoutParams(loopParams);
        loopIv.setImageTintList(ColorStateList.valueOf(rowLayout.getResources().getColor(R.color.audioIconColor)));

        View audioView = (View) viewFactories.getIMAGE_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(rowLayout), 0));
        ImageView audioIv = (ImageView) audioView;
        Sdk27PropertiesKt.setImageResource(audioIv, R.drawable.ic_word_play);
        audioIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // These paddings are raw pixels, unlike the dip-converted sizes around them.
        CustomViewPropertiesKt.setLeftPadding(audioIv, 6);
        CustomViewPropertiesKt.setRightPadding(audioIv, 6);
        internals.addView(rowLayout, audioView);
        int audioWidth = DimensionsKt.dip(rowLayout.getContext(), 36);
        int audioHeight = DimensionsKt.dip(rowLayout.getContext(), 36);
        LinearLayout.LayoutParams audioParams = new LinearLayout.LayoutParams(audioWidth, audioHeight);
        audioParams.gravity = 16;
        audioIv.setLayoutParams(audioParams);
        audioIv.setImageTintList(ColorStateList.valueOf(rowLayout.getResources().getColor(R.color.audioIconColor)));

        internals.addView(rootLayout, rowView);
        internals.addView(context, rootView);
        // The ViewHolder constructor attaches the row and loop-button click handlers.
        return new ViewHolder((FrameLayout) rootView, enTv, cnTv, audioIv, loopIv, phoneticTv, phoneticAltTv);
    }

    public final int getBookType() {
        return this.bookType;
    }

    public final int getPlayingIndex() {
        return this.playingIndex;
    }

    public final ArrayList<AllWordBean> getItems() {
        return this.items;
    }

    public final boolean isLooping() {
        return this.looping;
    }

    /**
     * The casts rely on onCreateViewHolder having built the matching holder type for each view
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindTitle((AllWordListAdapter.TitleViewHolder) holder, position);
        }
        else if (getItemViewType(position) == 2) {
            bindFooter((FooterViewHolder) holder, position);
        }
        else {
            bindWord((WordListAdapter.ViewHolder) holder, position);
        }
    }

    @Override
    public void onCompletion() {
        // Captured before any change, so the replay targets the row that just finished.
        int previousIndex = playingIndex;

        if (looping) {
            // Clearing first leaves at most one replay pending. After 600 ms the runnable plays
            // the same index again, and playingIndex stays unchanged.
            handler.removeCallbacks(playRunnable);
            if (playRunnable != null) {
                playRunnable.setPosition(previousIndex);
            }
            handler.postDelayed(playRunnable, 600L);
        }
        else {
            playingIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Maps 0 to a title holder, 2 to a footer holder, and every other view type to a word holder.
     * This matches the mapping in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType != 0) {
            if (viewType != 2) {
                holder = createWordHolder(parent);
            }
            else {
                holder = createFooterHolder(parent);
            }
        }
        else {
            holder = createTitleHolder(parent);
        }
        return holder;
    }

    /**
     * Dismissing the dialog removes the row highlight and redraws all rows.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.highlightedPosition = -1;
        this.notifyDataSetChanged();
    }

    @Override
    public void onError() {
        // A failed play clears the playing row so its icons go back to idle on the refresh.
        playingIndex = -1;
        notifyDataSetChanged();

    }

    @Override
    public void onPreparing() {
        // Refreshes all rows so the preparing state shows on the row whose URL matches the
        // player's current URL.
        notifyDataSetChanged();
    }

    @Override
    public void onProgressUpdate(int position) {
    }

    @Override
    public void onProgressUpdate(int completePosition, long duration) {
    }

    @Override
    public void onStart() {
        // Only the playing row is refreshed when playback starts.
        notifyItemChanged(playingIndex);
    }

    @Override
    public void onStop() {
        // In loop mode playingIndex is kept, so the replay and the icons still refer to the looped
        // row.
        if (!looping) {
            playingIndex = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onSucess() {
    }

    /**
     * Pressing the playing row again stops playback and cancels any pending replay. Any other row
     * saves the last study ids, starts its audio, refreshes the list and records the book in
     * StudyRecorder.
     */
    public final void togglePlay(int position) {
        if (playingIndex == position) {
            handler.removeCallbacks(playRunnable);
            playingIndex = -1;
            AudioPlayer.Companion.getInstance().stop();
            notifyDataSetChanged();
        }
        else {
            // Saves the last book and course ids. The course key combines bookType and lastBookId,
            // for example "lastStudyCourseId-1-12".
            Preference<Integer> bookIdPref = new Preference<>("lastStudyBookId", 0);
            // Saves whatever setLastBookId and setLastCourseId provided, or -1 when they were
            // never called.
            persistLastBookId(bookIdPref, lastBookId);
            String courseKey = "lastStudyCourseId-" + bookType + "-" + lastBookId;
            Preference<Integer> courseIdPref = new Preference<>(courseKey, 0);
            persistLastCourseId(courseIdPref, lastCourseId);

            handler.removeCallbacks(playRunnable);
            playingIndex = position;
            WordBean word = items.get(playingIndex).getWord();
            // A row without a WordBean passes a null URL to the player.
            String audioUrl = word != null ? word.getAudioUrl(bookType) : null;
            // Passing this adapter as the listener routes the player's callbacks back into
            // onStart, onCompletion, onStop and the rest.
            AudioPlayer.Companion.getInstance().play(audioUrl, this, 1, 0, 3);
            notifyDataSetChanged();
            StudyRecorder recorder = StudyRecorder.Companion.instance();
            if (recorder != null) {
                // Only a course whose book_type is 1 counts units. Any other or null book_type
                // uses the course count, and a null course gives a null count.
                boolean unitBook = false;
                if (course != null) {
                    Integer courseBookType = course.getBook_type();
                    if (courseBookType != null && courseBookType.intValue() == 1) {
                        unitBook = true;
                    }
                }
                Integer count;
                if (unitBook) {
                    count = course != null ? course.getUnit_count() : null;
                }
                else {
                    count = course != null ? course.getCourse_count() : null;
                }
                recorder.save(new LastStudyBean(course != null ? course.getBook_name() : null,
                        course != null ? course.getBook_subTitle() : null,
                        course != null ? course.getBook_id() : null,
                        course != null ? course.getBook_cover() : null,
                        count,
                        course != null ? course.getBook_type() : null));
            }
        }
    }

    public final void setLastBookId(int lastBookId) {
        this.lastBookId = lastBookId;
    }

    public final void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public final void setCourse(CourseBean course) {
        this.course = course;
    }

    public final void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public final void setLastCourseId(int lastCourseId) {
        this.lastCourseId = lastCourseId;
    }

    public final void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public final void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    public final void setCourseListener(CourseActivity.OnChangeCourseListener courseListener) {
        this.courseListener = courseListener;
    }

    /**
     * Plays the word at the stored position again, used while looping.
     */
    public final class PlayWordRunnable implements Runnable {

        /**
         * Starts at -1, which run ignores until onCompletion sets a real index.
         */
        private int position = -1;

        public final void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Any exception during a replay is caught and its stack trace printed, so one failed
            // replay does not propagate through the Handler.
            try {
                if (getItems() != null) {
                    int current = this.position;
                    // The index is checked against the current list size, because the list can
                    // change during the 600 ms delay before this runs.
                    if (current >= 0 && current < getItems().size()) {
                        AudioPlayer player = AudioPlayer.Companion.getInstance();
                        WordBean word = getItems().get(this.position).getWord();
                        String audioUrl = word != null ? word.getAudioUrl(getBookType()) : null;
                        player.play(audioUrl, WordListAdapter.this, 1, 0, 3);
                        notifyItemChanged(this.position);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the two course buttons, and gives the footer full width with wrap-content height
     * inside the RecyclerView.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView lastTv;
        private TextView nextTv;

        public FooterViewHolder(View view, TextView lastTv, TextView nextTv) {
            super(view);
            rootView = view;
            this.lastTv = lastTv;
            this.nextTv = nextTv;
            view.setLayoutParams(new RecyclerView.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent()));
        }

        public final TextView getLastTv() {
            return lastTv;
        }

        public final TextView getNextTv() {
            return nextTv;
        }
    }

    /**
     * Holds the word row's views and the position from the latest bind, and wires the row and
     * loop-button clicks to the adapter's shared play state.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView audioIv;
        private TextView cnTv;
        private TextView enTv;
        private View rootView;
        /**
         * Written by bindWord through setPosition and read by both click handlers.
         */
        private int position;
        private TextView phoneticTv;
        private TextView phoneticAltTv;
        private ImageView loopIv;


        public ViewHolder(View view, TextView enTv, TextView cnTv, ImageView audioIv, ImageView loopIv, TextView phoneticTv, TextView phoneticAltTv) {
            super(view);

            this.rootView = view;
            this.enTv = enTv;
            this.cnTv = cnTv;
            this.audioIv = audioIv;
            this.loopIv = loopIv;
            this.phoneticTv = phoneticTv;
            this.phoneticAltTv = phoneticAltTv;

            view.setLayoutParams(new RecyclerView.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent()));
            View clickView = rootView;

            if (clickView != null) {
                clickView.setOnClickListener((v) -> {
                    // Reads the adapter's items and bookType at click time, and uses the position
                    // stored by the latest bind. A row with no word or an empty audio URL ignores
                    // the click.
                    if (items.get(position).getWord() == null || TextUtils.isEmpty(items.get(position).getWord().getAudioUrl(bookType))) {
                        return;
                    }
                    // Example traces: clicking a different row plays it, and clicking the row that
                    // plays once stops it. Clicking the row that is looping skips togglePlay and
                    // only clears looping, so the current playback finishes without another
                    // replay.
                    if (playingIndex != position || !looping) {
                        togglePlay(position);
                    }
                    // After a row click, the adapter is always in single-play mode.
                    looping = false;
                    MobclickAgent.onEvent(rootView.getContext(), "click_lesson_word_single");

                });
            }
            ImageView loopButton = this.loopIv;
            if (loopButton != null) {
                loopButton.setOnClickListener((v) -> {
                    if (items.get(position).getWord() == null || TextUtils.isEmpty(items.get(position).getWord().getAudioUrl(bookType))) {
                        return;
                    }
                    // If this row is already looping, looping becomes false and togglePlay stops
                    // it. Pressing the loop button on a row that is not playing sets looping to
                    // true and starts it.
                    looping = playingIndex != position || !looping;
                    togglePlay(position);
                    MobclickAgent.onEvent(rootView.getContext(), "click_lesson_word_loop");
                });
            }
        }

        public final TextView getPhoneticTv() {
            return phoneticTv;
        }

        public final ImageView getAudioIv() {
            return audioIv;
        }

        public final ImageView getLoopIv() {
            return loopIv;
        }

        public final TextView getEnTv() {
            return enTv;
        }

        public final TextView getCnTv() {
            return cnTv;
        }

        public final TextView getPhoneticAltTv() {
            return phoneticAltTv;
        }

        /**
         * Called on every bind, so a recycled holder's clicks follow its new row.
         */
        public final void setPosition(int position) {
            this.position = position;
        }
    }
}
