/*
 * Shows a settings sheet anchored to the bottom of the screen, with four snapping seek bars for
 * word playback: speed, repeat rounds, pause level and display mode. show() inflates the layout
 * and sizes one highlight image per bar from the screen width. It then installs a listener on each
 * bar and sets each bar's starting progress from the current values, so the listeners already in
 * place draw the starting state. Each listener maps progress to a band, snaps the thumb to that
 * band's midpoint, stores the value and shifts the highlight by whole band widths. Speed goes
 * straight into the AudioPlayer singleton, rounds and pause level are written through Preference
 * delegates, and the mode is only reported through OnJumpClickListener. The dialog itself is held
 * in the companion object, so the static dissmiss() can close it from anywhere.
 */
package com.galbevel.buxue.widget.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.util.Util
import com.galbevel.buxue.util.Preference
import com.galbevel.buxue.manager.AudioPlayer

/**
 * Each show() builds a fresh view and AlertDialog and stores the dialog in the shared companion
 * field. The instance keeps only the view references that its listeners recolour and move.
 */
class ConfigWordPlayDialog {
    companion object {
        /**
         * Shared by all instances. It points at the dialog most recently created by show() and is
         * cleared by dissmiss(), so only that last dialog can be closed through the companion.
         */
        private var dialog: AlertDialog? = null

        /**
         * Dismisses only when the stored dialog exists and is still showing, then clears the
         * reference in every case. Calling it twice, or before any show(), therefore does nothing
         * beyond the null assignment.
         */
        fun dissmiss() {
            if (dialog != null && dialog!!.isShowing)
                dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Repeat-round choice persisted under "word_round". The round bar writes 0, 1, 2 or 100 to it,
     * and show() reads it to place that bar. A stored value outside those four moves the bar to
     * progress 0, whose listener writes 0 back.
     */
    private var roundTime by Preference("word_round", 0)
    /**
     * This value is persisted under "word_time" as a band index from 0 to 3: the level of the
     * pause before the next repeat, as the word list adapters read it.
     */
    private var pauseLevel by Preference("word_time", 0)

    /**
     * Receives the jump-button click, which arrives after the dialog is already dismissed. It also
     * receives every display-mode value the mode bar settles on.
     */
    var onJumpClickListener: OnJumpClickListener
    var context: Context
    /**
     * Attached to the AlertDialog in show(), so it runs whenever that dialog is dismissed,
     * including through dissmiss() from the close and jump buttons. Passing null attaches no
     * listener.
     */
    var onDismissListener: DialogInterface.OnDismissListener?
    private var view: View? = null
    /**
     * Starts as the constructor's value and is read by show() to place the mode bar. The mode
     * bar's listener overwrites it with 0 to 3, and it is not persisted here.
     */
    var showType: Int = 0//播放模式
    private var psas_seek_bar: SeekBar? = null
    /**
     * Width in pixels of one of the six speed bands: screen width minus dip2px(50f), divided by 6
     * with integer division. For example, on a 1080px screen where dip2px(50f) returns 150, this
     * is (1080 - 150) / 6 = 155, so the speed highlight moves in steps of 155px.
     */
    private var bar_width = 0
    /**
     * The same span split into four bands and shared by the round, pause and mode bars. With the
     * same 930px span this is 930 / 4 = 232, and the 0.5px remainder is dropped.
     */
    private var bar_width2 = 0
    private var psas_round_seek_bar: SeekBar? = null
    private var psas_time_seek_bar: SeekBar? = null
    private var psas_show_mode_bar: SeekBar? = null

    /**
     * Speed labels from left to right, one per speed band. The selected label gets
     * setting_word_color1 and the others get setting_word_color2.
     */
    private var psas_tv_speed1: TextView? = null
    private var psas_tv_speed2: TextView? = null
    private var psas_tv_speed3: TextView? = null
    private var psas_tv_speed4: TextView? = null
    private var psas_tv_speed5: TextView? = null
    private var psas_tv_speed6: TextView? = null

    /**
     * Round labels, in the order of the stored values 0, 1, 2 and 100.
     */
    private var psas_tv_round1: TextView? = null
    private var psas_tv_round2: TextView? = null
    private var psas_tv_round3: TextView? = null
    private var psas_tv_round4: TextView? = null

    /**
     * Pause labels for pause levels 0 to 3, left to right.
     */
    private var psas_tv_time1: TextView? = null
    private var psas_tv_time2: TextView? = null
    private var psas_tv_time3: TextView? = null
    private var psas_tv_time4: TextView? = null

    /**
     * Mode labels for showType 0 to 3, left to right.
     */
    private var psas_tv_mode1: TextView? = null
    private var psas_tv_mode2: TextView? = null
    private var psas_tv_mode3: TextView? = null
    private var psas_tv_mode4: TextView? = null

    /**
     * Highlight images, one per bar. show() sets each one's width to one band, and each listener
     * sets its left margin to band index times band width. The listeners cast their layout params
     * to FrameLayout.LayoutParams, so these images must sit in a FrameLayout.
     */
    private var psas_iv_bar: ImageView? = null
    private var psas_iv_round_bar: ImageView? = null
    private var psas_iv_time_bar: ImageView? = null
    private var psas_iv_show_mode_bar: ImageView? = null

    /**
     * Only stores the arguments. Nothing is inflated or shown until show() is called.
     */
    constructor(context: Context, onDismissListener: DialogInterface.OnDismissListener?, onJumpClickListener: OnJumpClickListener, showType: Int) {
        this.context = context
        this.onDismissListener = onDismissListener
        this.onJumpClickListener = onJumpClickListener
        this.showType = showType
    }

    /**
     * Builds and shows the sheet in a fixed order: find the views, size the highlights, install
     * the listeners, then set the starting progress so the listeners apply the starting colours,
     * margins and stored values. Each call inflates a new layout and replaces the views this
     * instance refers to.
     */
    fun show() {
        // Inflated without a parent. The dialog's window holds it once it is set as content near
        // the end of this method.
        view = View.inflate(context, R.layout.pop_setting_article, null)
        psas_seek_bar = view?.findViewById(R.id.psas_seek_bar)
        psas_tv_speed1 = view?.findViewById(R.id.psas_tv_speed1)
        psas_tv_speed2 = view?.findViewById(R.id.psas_tv_speed2)
        psas_tv_speed3 = view?.findViewById(R.id.psas_tv_speed3)
        psas_tv_speed4 = view?.findViewById(R.id.psas_tv_speed4)
        psas_tv_speed5 = view?.findViewById(R.id.psas_tv_speed5)
        psas_tv_speed6 = view?.findViewById(R.id.psas_tv_speed6)
        // Must be set before the starting setProgress calls further down, because the listeners
        // they trigger multiply this value to place the highlight.
        bar_width = (Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(50f)) / 6
        psas_iv_bar = view?.findViewById(R.id.psas_iv_bar)
        psas_iv_bar?.layoutParams?.width = bar_width

        psas_round_seek_bar = view?.findViewById(R.id.psas_round_seek_bar)
        psas_tv_round1 = view?.findViewById(R.id.psas_tv_round1)
        psas_tv_round2 = view?.findViewById(R.id.psas_tv_round2)
        psas_tv_round3 = view?.findViewById(R.id.psas_tv_round3)
        psas_tv_round4 = view?.findViewById(R.id.psas_tv_round4)
        // Computed once and reused for all three four-band bars, so the round, pause and mode
        // highlights share one width.
        bar_width2 = (Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(50f)) / 4
        psas_iv_round_bar = view?.findViewById(R.id.psas_iv_round_bar)
        psas_iv_round_bar?.layoutParams?.width = bar_width2

        psas_time_seek_bar = view?.findViewById(R.id.psas_time_seek_bar)
        psas_tv_time1 = view?.findViewById(R.id.psas_tv_time1)
        psas_tv_time2 = view?.findViewById(R.id.psas_tv_time2)
        psas_tv_time3 = view?.findViewById(R.id.psas_tv_time3)
        psas_tv_time4 = view?.findViewById(R.id.psas_tv_time4)
        psas_iv_time_bar = view?.findViewById(R.id.psas_iv_time_bar)
        psas_iv_time_bar?.layoutParams?.width = bar_width2

        psas_show_mode_bar = view?.findViewById(R.id.psas_show_mode_bar)
        psas_iv_show_mode_bar = view?.findViewById(R.id.psas_iv_show_mode_bar)
        psas_iv_show_mode_bar?.layoutParams?.width = bar_width2
        psas_tv_mode1 = view?.findViewById(R.id.psas_tv_mode1)
        psas_tv_mode2 = view?.findViewById(R.id.psas_tv_mode2)
        psas_tv_mode3 = view?.findViewById(R.id.psas_tv_mode3)
        psas_tv_mode4 = view?.findViewById(R.id.psas_tv_mode4)

        // Close only dismisses. The listeners have already stored every value as the thumbs moved,
        // so there is no separate save step.
        view?.findViewById<ImageView>(R.id.psas_iv_close)?.setOnClickListener {
            dissmiss()
        }

        // Dismisses before calling back, so the listener runs with the dialog already closed and
        // the companion reference already null.
        view?.findViewById<ImageView>(R.id.psas_iv_jump)?.setOnClickListener {
            dissmiss()
            onJumpClickListener.onJumpClick()

        }
        // Speed listener with six bands: up to 17, 18–33, 34–49, 50–66, 67–84 and above 84, mapped
        // to speeds 0.5, 0.75, 1, 1.25, 1.5 and 2. For example, progress 30 falls in the second
        // band: it snaps to 26, sets wordSpeed to 0.75, colours the second label and moves the
        // highlight to leftMargin bar_width * 1.
        psas_seek_bar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val lp: FrameLayout.LayoutParams
                // The branch depends on progress alone. It runs the same way for user drags, for
                // the starting setProgress calls in show() and for the snap inside each branch.
                if (progress <= 17) {
                    // The snap value lies inside the same band. If the change it causes is
                    // reported again, it lands in this same branch and sets the same speed and
                    // margin, so the snap settles instead of looping.
                    seekBar?.progress = 9
                    // Written straight to the shared AudioPlayer instance, so the new speed
                    // applies as soon as the thumb enters the band, not when the dialog closes.
                    AudioPlayer.getInstance().wordSpeed = 0.5f
                    psas_tv_speed1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }

                    psas_tv_speed2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed5?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed6?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    // Each branch recolours all six labels before moving the highlight, so exactly
                    // one label stays highlighted whatever was highlighted before. The layout
                    // params are assigned back so that the new margin is applied.
                    lp = psas_iv_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = 0
                    psas_iv_bar?.layoutParams = lp
                } else if (progress > 17 && progress <= 33) {
                    seekBar?.progress = 26
                    AudioPlayer.getInstance().wordSpeed = 0.75f
                    psas_tv_speed1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_speed2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_speed3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed5?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed6?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    lp = psas_iv_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width * 1
                    psas_iv_bar?.layoutParams = lp
                } else if (progress > 33 && progress <= 49) {
                    seekBar?.progress = 41
                    AudioPlayer.getInstance().wordSpeed = 1f
                    psas_tv_speed1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_speed2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_speed4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed5?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed6?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    lp = psas_iv_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width * 2
                    psas_iv_bar?.layoutParams = lp
                } else if (progress > 49 && progress <= 66) {
                    seekBar?.progress = 57
                    AudioPlayer.getInstance().wordSpeed = 1.25f
                    psas_tv_speed1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_speed2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_speed5?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed6?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    lp = psas_iv_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width * 3
                    psas_iv_bar?.layoutParams = lp
                } else if (progress > 66 && progress <= 84) {
                    seekBar?.progress = 75
                    AudioPlayer.getInstance().wordSpeed = 1.5f
                    psas_tv_speed1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_speed2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed5?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_speed6?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    lp = psas_iv_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width * 4
                    psas_iv_bar?.layoutParams = lp
                } else if (progress > 84) {
                    seekBar?.progress = 92
                    AudioPlayer.getInstance().wordSpeed = 2f
                    psas_tv_speed1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_speed2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed5?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_speed6?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    lp = psas_iv_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width * 5
                    psas_iv_bar?.layoutParams = lp
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // Round listener with four bands of 25: up to 25, 26–50, 51–75 and 76–100, snapping to 13,
        // 37, 63 and 88. The last band stores 100 rather than 3. show() maps 100 back to progress
        // 88, so these two places must change together.
        psas_round_seek_bar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val lp: FrameLayout.LayoutParams
                if (progress <= 25) {
                    seekBar?.progress = 13
                    // Each assignment goes through the Preference delegate and is persisted at
                    // once, so every band change during a drag writes the preference.
                    roundTime = 0
                    psas_tv_round1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }

                    psas_tv_round2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_round3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_round4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    lp = psas_iv_round_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = 0
                    psas_iv_round_bar?.layoutParams = lp
                } else if (progress > 25 && progress <= 50) {
                    seekBar?.progress = 37
                    roundTime = 1
                    psas_tv_round1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_round2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_round3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_round4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    lp = psas_iv_round_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width2 * 1
                    psas_iv_round_bar?.layoutParams = lp
                } else if (progress > 50 && progress <= 75) {
                    seekBar?.progress = 63
                    roundTime = 2
                    psas_tv_round1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_round2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_round3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_round4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    lp = psas_iv_round_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width2 * 2
                    psas_iv_round_bar?.layoutParams = lp
                } else if (progress > 75 && progress <= 100) {
                    seekBar?.progress = 88
                    // Stored as 100, not 3. This is the value show() matches to put the thumb back
                    // in the fourth band.
                    roundTime = 100
                    psas_tv_round1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_round2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_round3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_round4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }

                    lp = psas_iv_round_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width2 * 3
                    psas_iv_round_bar?.layoutParams = lp
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // Pause listener with the same four bands and snap points as the round bar. It writes
        // levels 0 to 3 to pauseLevel, so each level equals its band index.
        psas_time_seek_bar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val lp: FrameLayout.LayoutParams
                if (progress <= 25) {
                    seekBar?.progress = 13
                    // Persisted immediately through the Preference delegate, like the round value.
                    this@ConfigWordPlayDialog.pauseLevel = 0
                    psas_tv_time1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }

                    psas_tv_time2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_time3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_time4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    lp = psas_iv_time_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = 0
                    psas_iv_time_bar?.layoutParams = lp
                } else if (progress > 25 && progress <= 50) {
                    seekBar?.progress = 37
                    this@ConfigWordPlayDialog.pauseLevel = 1
                    psas_tv_time1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_time2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_time3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_time4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    lp = psas_iv_time_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width2 * 1
                    psas_iv_time_bar?.layoutParams = lp
                } else if (progress > 50 && progress <= 75) {
                    seekBar?.progress = 63
                    this@ConfigWordPlayDialog.pauseLevel = 2
                    psas_tv_time1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_time2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_time3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_time4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    lp = psas_iv_time_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width2 * 2
                    psas_iv_time_bar?.layoutParams = lp
                } else if (progress > 75 && progress <= 100) {
                    seekBar?.progress = 88
                    this@ConfigWordPlayDialog.pauseLevel = 3
                    psas_tv_time1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_time2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_time3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_time4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }

                    lp = psas_iv_time_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width2 * 3
                    psas_iv_time_bar?.layoutParams = lp
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // Mode listener with the same four bands, setting showType to 0 to 3. Unlike the other
        // bars, the value is not stored. It is passed to onShowModeChange after whichever branch
        // ran.
        psas_show_mode_bar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val lp: FrameLayout.LayoutParams
                if (progress <= 25) {
                    seekBar?.progress = 13
                    // Assigned to this instance's field, which show() reads only during setup. The
                    // caller learns of the change only through the callback at the end of this
                    // method.
                    showType = 0
                    psas_tv_mode1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }

                    psas_tv_mode2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_mode3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_mode4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    // The highlight moves in four-band steps. For example, with bar_width2 of 232,
                    // modes 0 to 3 sit at margins 0, 232, 464 and 696.
                    lp = psas_iv_show_mode_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = 0
                    psas_iv_show_mode_bar?.layoutParams = lp
                } else if (progress > 25 && progress <= 50) {
                    seekBar?.progress = 37
                    showType = 1
                    psas_tv_mode1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_mode2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_mode3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_mode4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    lp = psas_iv_show_mode_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width2 * 1
                    psas_iv_show_mode_bar?.layoutParams = lp
                } else if (progress > 50 && progress <= 75) {
                    seekBar?.progress = 63
                    showType = 2
                    psas_tv_mode1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_mode2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_mode3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }
                    psas_tv_mode4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    lp = psas_iv_show_mode_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width2 * 2
                    psas_iv_show_mode_bar?.layoutParams = lp
                } else if (progress > 75 && progress <= 100) {
                    seekBar?.progress = 88
                    showType = 3
                    psas_tv_mode1?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }

                    psas_tv_mode2?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_mode3?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color2))
                    }
                    psas_tv_mode4?.run {
                        this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                    }

                    lp = psas_iv_show_mode_bar!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = bar_width2 * 3
                    psas_iv_show_mode_bar?.layoutParams = lp
                }
                // This runs after every progress change, including the snap re-entry and the
                // initial setProgress in show(), so the listener can see the same mode more than
                // once.
                onJumpClickListener.onShowModeChange(showType)


            }


            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        // Places the speed thumb from the player's current speed by exact float comparison; the
        // six listed values are exactly the ones the listener writes. Any other speed falls back
        // to progress 41. If that changes the bar's progress, the listener then sets wordSpeed to
        // 1.
        when (AudioPlayer.getInstance().wordSpeed) {
            0.5f->psas_seek_bar?.setProgress(9)
            0.75f->psas_seek_bar?.setProgress(26)
            1f->psas_seek_bar?.setProgress(41)
            1.25f->psas_seek_bar?.setProgress(57)
            1.5f->psas_seek_bar?.setProgress(75)
            2f->psas_seek_bar?.setProgress(92)
            else ->psas_seek_bar?.setProgress(41)
        }
        // Colours the matching speed label directly. This still holds when the progress set above
        // equals the bar's current progress, since ProgressBar does not call the listener for an
        // unchanged value.
        when (AudioPlayer.getInstance().wordSpeed) {
            0.5f->
                psas_tv_speed1?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }

            0.75f->
                psas_tv_speed2?.run {
                    this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                }
            1f->
                psas_tv_speed3?.run {
                    this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                }
            1.25f->
                psas_tv_speed4?.run {
                    this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                }
            1.5f->
                psas_tv_speed5?.run {
                    this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                }
            2f->
                psas_tv_speed6?.run {
                    this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                }
            else ->
                psas_tv_speed3?.run {
                    this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
                }
        }
        // Maps the stored round value back to a band midpoint. Any other stored value sets
        // progress 0, which the listener treats as the first band: it snaps to 13 and writes 0
        // back to the preference.
        when(roundTime) {
            0 ->psas_round_seek_bar?.setProgress(13)
            1 ->psas_round_seek_bar?.setProgress(37)
            2 ->psas_round_seek_bar?.setProgress(63)
            100 ->psas_round_seek_bar?.setProgress(88)
            else -> psas_round_seek_bar?.setProgress(0)
        }
        // An unrecognised value highlights the first label, matching the first band the bar was
        // moved to above.
        when(roundTime) {
            0 -> psas_tv_round1?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            1 -> psas_tv_round2?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            2 -> psas_tv_round3?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            100 -> psas_tv_round4?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            else -> psas_tv_round1?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
        }


        // Same mapping for the pause level: 0 to 3 go to 13, 37, 63 and 88. Any other value goes
        // to progress 0, which the listener turns into level 0 and stores.
        when(pauseLevel) {
            0 ->psas_time_seek_bar?.setProgress(13)
            1 ->psas_time_seek_bar?.setProgress(37)
            2 ->psas_time_seek_bar?.setProgress(63)
            3 ->psas_time_seek_bar?.setProgress(88)
            else -> psas_time_seek_bar?.setProgress(0)
        }
        // As with rounds, an unrecognised level highlights the first label.
        when(pauseLevel) {
            0 -> psas_tv_time1?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            1 -> psas_tv_time2?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            2 -> psas_tv_time3?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            3 -> psas_tv_time4?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            else -> psas_tv_time1?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
        }

        // The mode bar is set last of the four bars. When this changes its progress, the listener
        // reports the starting mode to onShowModeChange before the dialog is shown, and an
        // out-of-range showType is reported as 0.
        when(showType) {
            0 ->psas_show_mode_bar?.setProgress(13)
            1 ->psas_show_mode_bar?.setProgress(37)
            2 ->psas_show_mode_bar?.setProgress(63)
            3 ->psas_show_mode_bar?.setProgress(88)
            else -> psas_show_mode_bar?.setProgress(0)
        }
        // An out-of-range showType highlights the first mode label, matching the first band chosen
        // above.
        when(showType) {
            0 -> psas_tv_mode1?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            1 -> psas_tv_mode2?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            2 -> psas_tv_mode3?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            3 -> psas_tv_mode4?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
            else -> psas_tv_mode1?.run {
                this.textColor(this@ConfigWordPlayDialog.context.resources.getColor(R.color.setting_word_color1))
            }
        }

        // Created from a bare builder with no title or buttons. The inflated view becomes its
        // content after show().
        dialog = AlertDialog.Builder(context).create()
        // Back presses and outside touches do not close it, which leaves the close and jump
        // buttons, through dissmiss(), as the ways to close it that this code provides.
        dialog!!.setCancelable(false)
        // Shown before the content is set. setContentView afterwards replaces the content the
        // AlertDialog installed when it was shown.
        dialog!!.show()
        // Attached after show(). The listener only matters at dismissal, which comes later, so
        // this order does not miss it.
        dialog!!.setOnDismissListener(onDismissListener)
        // The view was inflated at the start of show(), so the non-null assertion holds here.
        dialog!!.setContentView(view!!)

        // getWindow() may return null. In that case lp stays null, and the ?. call below skips the
        // width change.
        val dialogWindow = dialog?.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow  != null)
            lp = dialogWindow.attributes // 获取对话框当前的参数值
        // Sets the width field of the attributes obtained above to the screen width in pixels.
        lp?.width = Util.getScreenWidthAndSizeInPx()[0]
        // Replaces the dialog window's background with this drawable resource.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.shape_rect_normal)
        // Anchors the sheet to the bottom of the screen.
        dialog?.window?.setGravity(Gravity.BOTTOM)

    }

    /**
     * Callbacks to the code that opened the dialog. The constructor requires a non-null
     * implementation.
     */
    interface OnJumpClickListener {
        /**
         * Called by the jump button after the dialog has been dismissed.
         */
        fun onJumpClick()
        /**
         * Receives the showType value, 0 to 3, that the mode bar has just settled on.
         */
        fun onShowModeChange(mode: Int)
    }

}

/** The label colour, set in the call form this dialog uses. */
private fun TextView.textColor(color: Int) = setTextColor(color)
