/*
 * Shows a dialog anchored to the bottom of the screen, where a seek bar picks one of six playback
 * speeds and writes the pick to both App.speed and AudioPlayer.instance.sentenceSpeed. show()
 * inflates the layout and wires the seek bar listener. It then sizes the sliding indicator to one
 * sixth of the usable width and sets the seek bar from App.speed, which lets the listener place
 * the indicator and recolour the labels. The AlertDialog itself is kept in the companion object,
 * so dissmiss() can close it without the instance, and a new show() replaces any dialog still
 * open.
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
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.util.Util
import com.galbevel.buxue.manager.AudioPlayer

/**
 * context inflates the layout, resolves colours and builds the AlertDialog. onDismissListener is
 * attached to each dialog this instance shows and runs when that dialog closes, including through
 * dissmiss().
 */
class SelectAudioSpeedDialog(var context: Context, var onDismissListener: DialogInterface.OnDismissListener) {
    /**
     * Holds the inflated root until it is handed to setContentView; each show() inflates a fresh
     * one.
     */
    private var view: View? = null
    private var psasSeekBar: SeekBar? = null
    private var psasTvSpeed1: TextView? = null
    private var psasTvSpeed2: TextView? = null
    private var psasTvSpeed3: TextView? = null
    private var psasTvSpeed4: TextView? = null
    private var psasTvSpeed5: TextView? = null
    private var psasTvSpeed6: TextView? = null
    /**
     * Indicator image slid under the selected label by changing its left margin. It is looked up
     * later in show() than the labels, but before the first progress is set.
     */
    private var psasIvBar: ImageView? = null

    /**
     * Pixel width of one of the six speed slots, and also the step for the indicator's left
     * margin. It stays zero until show() computes it.
     */
    private var barWidth = 0

    fun show() {
        view = View.inflate(context, R.layout.dialog_select_audio_speed, null)
        psasSeekBar = view!!.findViewById(R.id.psas_seekbar)
        psasTvSpeed1 = view!!.findViewById(R.id.psas_tv_speed_1)
        psasTvSpeed2 = view!!.findViewById(R.id.psas_tv_speed_2)
        psasTvSpeed3 = view!!.findViewById(R.id.psas_tv_speed_3)
        psasTvSpeed4 = view!!.findViewById(R.id.psas_tv_speed_4)
        psasTvSpeed5 = view!!.findViewById(R.id.psas_tv_speed_5)
        psasTvSpeed6 = view!!.findViewById(R.id.psas_tv_speed_6)
        // The dialog is not cancelable, so this back image is the control in the view that closes
        // it.
        view!!.findViewById<ImageView>(R.id.psas_iv_back).setOnClickListener { dissmiss() }

        // Snaps the progress to one of six speed steps, applies the speed and moves the indicator bar
        psasSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress bands: 0-17 gives 0.5x, 18-33 gives 0.75x, 34-49 gives 1.0x, 50-66 gives
            // 1.25x, 67-84 gives 1.5x, and above 84 gives 2.0x. Each branch writes back a snapped
            // progress, so a drag to 30 settles on 26. That write re-enters this method with a
            // value inside the same band, so it lands on the same step.
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress <= 17) {
                    bar?.progress = 9
                    App.speed = 0.5f
                    AudioPlayer.instance.sentenceSpeed = 0.5f
                    psasTvSpeed1?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
                    psasTvSpeed2?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed3?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed4?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed5?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed6?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    // The indicator's margin is barWidth times the slot index, which is 0 for this
                    // first slot. psasIvBar must already be assigned when this runs, so show()
                    // looks it up before setting any progress.
                    var layoutParams = psasIvBar!!.layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = 0
                    psasIvBar ?: return
                    psasIvBar!!.layoutParams = layoutParams
                } else if (progress > 17 && progress <= 33) {
                    bar?.progress = 26
                    AudioPlayer.instance.sentenceSpeed = 0.75f
                    App.speed = 0.75f
                    psasTvSpeed1?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed2?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
                    psasTvSpeed3?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed4?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed5?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed6?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    val layoutParams = psasIvBar!!.layoutParams as FrameLayout.LayoutParams
                    // Second slot: with barWidth 139 the indicator starts 139 px from the left.
                    layoutParams.leftMargin = barWidth * 1
                    if (psasIvBar == null) {
                        return
                    }
                    psasIvBar!!.layoutParams = layoutParams
                } else if (progress > 33 && progress <= 49) {
                    bar?.progress = 41
                    AudioPlayer.instance.sentenceSpeed = 1.0f
                    App.speed = 1.0f
                    psasTvSpeed1?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed2?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed3?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
                    psasTvSpeed4?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed5?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed6?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    val layoutParams = psasIvBar!!.layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = barWidth * 2
                    if (psasIvBar == null) {
                        return
                    }
                    psasIvBar!!.layoutParams = layoutParams
                } else if (progress > 49 && progress <= 66) {
                    // 1.25x is the fourth slot, so with barWidth 139 the margin is 3 * 139 = 417
                    // px.
                    bar?.progress = 57
                    AudioPlayer.instance.sentenceSpeed = 1.25f
                    App.speed = 1.25f
                    psasTvSpeed1?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed2?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed3?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed4?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
                    psasTvSpeed5?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed6?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    val layoutParams = psasIvBar!!.layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = barWidth * 3
                    if (psasIvBar == null) {
                        return
                    }
                    psasIvBar!!.layoutParams = layoutParams
                } else if (progress > 66 && progress <= 84) {
                    bar?.progress = 75
                    AudioPlayer.instance.sentenceSpeed = 1.5f
                    App.speed = 1.5f
                    psasTvSpeed1?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed2?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed3?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed4?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed5?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
                    psasTvSpeed6?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    val layoutParams = psasIvBar!!.layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = barWidth * 4
                    if (psasIvBar == null) {
                        return
                    }
                    psasIvBar!!.layoutParams = layoutParams
                } else if (progress > 84) {
                    // Covers every progress above 84, up to the seek bar's maximum as set in the
                    // layout.
                    bar?.progress = 92
                    AudioPlayer.instance.sentenceSpeed = 2f
                    App.speed = 2.0f
                    psasTvSpeed1?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed2?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed3?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed4?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed5?.let { it.setTextColor(context.resources.getColor(R.color.font_dark_grey)) }
                    psasTvSpeed6?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
                    val layoutParams = psasIvBar!!.layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = barWidth * 5
                    if (psasIvBar == null) {
                        return
                    }
                    psasIvBar!!.layoutParams = layoutParams
                }
            }

            // Only the progress value matters here; the start and end of a touch need no handling.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // One sixth of the screen width left after subtracting Util.dip2px(82f). If the width is
        // 1080 px and dip2px returns 246, integer division gives (1080 - 246) / 6 = 139.
        barWidth = (Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(82f)) / 6
        // Assigned after the listener is set but before any progress is set, so the first callback
        // finds the indicator.
        psasIvBar = view!!.findViewById(R.id.psas_iv_bar)
        if (psasIvBar != null) {
            psasIvBar!!.layoutParams?.width = barWidth
        }
        // Maps the stored speed back to its snapped progress. Any value outside the five listed,
        // such as 1.0f or an unexpected 3f, gives 41, the 1.0x slot. If the progress changes, the
        // listener above runs, moves the indicator and writes the step it picks back to App.speed.
        val savedSpeed = App.speed
        if (savedSpeed == 0.5f) {
            psasSeekBar?.progress = 9
        } else if (savedSpeed == 0.75f) {
            psasSeekBar?.progress = 26
        } else if (savedSpeed == 1.25f) {
            psasSeekBar?.progress = 57
        } else if (savedSpeed == 1.5f) {
            psasSeekBar?.progress = 75
        } else if (savedSpeed == 2f) {
            psasSeekBar?.progress = 92
        } else {
            psasSeekBar?.progress = 41
        }
        // Highlights the label for the stored speed directly. Setting a progress equal to the seek
        // bar's current one does not call the listener, and without this step every label would
        // keep its layout colour.
        val currentSpeed = App.speed
        if (currentSpeed == 0.5f) {
            psasTvSpeed1?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
        } else if (currentSpeed == 0.75f) {
            psasTvSpeed2?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
        } else if (currentSpeed == 1.25f) {
            psasTvSpeed4?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
        } else if (currentSpeed == 1.5f) {
            psasTvSpeed5?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
        } else if (currentSpeed == 2f) {
            psasTvSpeed6?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
        } else {
            psasTvSpeed3?.let { it.setTextColor(context.resources.getColor(R.color.colorTheme)) }
        }
        // The dialog is held in the companion object, so only one instance is tracked at a time. A
        // second show() first closes the dialog shown before, so dissmiss() reaches every one.
        dissmiss()
        // Created only after any earlier dialog is dismissed and the shared reference is cleared.
        dialog = AlertDialog.Builder(context).create()

        // Back key and outside taps do not close the dialog; only the back image or a call to
        // dissmiss() does.
        dialog!!.setCancelable(false)
        dialog!!.show()
        // Closing through dissmiss() or the back image runs this listener.
        dialog!!.setOnDismissListener(onDismissListener)
        // Set after show() so the custom view replaces the layout the AlertDialog installs when it
        // first shows; if set earlier, that layout would overwrite it.
        dialog!!.setContentView(view!!)
        var params: WindowManager.LayoutParams? = null
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                params = window.attributes
            }
        }
        if (params != null) {
            // Sets the window width to the same screen width that barWidth is computed from.
            params.width = Util.getScreenWidthAndSizeInPx()[0]
        }
        if (dialog != null) {
            val window = dialog!!.window
            window?.setBackgroundDrawableResource(R.drawable.bg_dialog)
        }
        if (dialog != null) {
            val window = dialog!!.window
            // Anchors the dialog to the bottom edge of the screen.
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        /**
         * Shared by all instances of the class; it is null when no dialog from this class is
         * tracked.
         */
        private var dialog: AlertDialog? = null

        /**
         * Callable when nothing is showing. It dismisses the dialog only if it is showing, which
         * runs the listener of the instance that showed it. It clears the reference in every case,
         * so the next show() starts fresh.
         */
        fun dissmiss() {
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            dialog = null
        }
    }
}
