/*
 * Shows a grid of phonetic symbols, each cell playing the audio clip whose URL comes from the
 * matching entry in ids. Playback goes through the shared GiantMediaManager singleton. The adapter
 * registers itself as the progress listener, so the callbacks update the playing flag and redraw
 * the grid. getView chooses each cell's look by comparing the manager's current path and state
 * with the cell's URL. Cells are inflated fresh on every call rather than recycled.
 */
package com.galbevel.buxue.adapter

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.galbevel.buxue.R
import com.galbevel.buxue.manager.AppManager
import com.galbevel.buxue.manager.GiantMediaManager
import com.galbevel.buxue.util.PhoneticUrlUtil
import com.galbevel.buxue.util.Util

class MenuGridAdapter(var datas:Array<String>,var ids:Array<String>):BaseAdapter(),
    GiantMediaManager.OnProgressUpdataListener {
    companion object {
        /**
         * Splits the screen width into four columns after removing three 8dp gaps and two 16dp
         * side margins. For example, on a 1080px screen where 8dp is 24px and 16dp is 48px, the
         * width is (1080 − 72 − 96) / 4 = 228. The same value is used for height, giving square
         * cells.
         */
        val itemWidth: Int
            get() = (Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(8f) * 3 - Util.dip2px(16f) * 2) / 4
    }
    override fun getItem(position: Int): Any = datas[position]

    override fun getItemId(position: Int): Long =position.toLong()

    override fun getCount(): Int =datas.size


    /**
     * Set true by onStart and false by onError, onCompletion and onStop. getView reads it to
     * decide whether the current clip's cell is highlighted.
     */
    var playing=false
    // 1 hides the play icon of idle items, any other value shows it dimmed
    var mode=1
    /**
     * The view argument is ignored, so each call inflates a new cell and loads the phonetic font
     * from assets again.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val rootView = LayoutInflater.from(parent?.context).inflate(R.layout.item_menu, null)
        val im_tv_vowel = rootView.findViewById<TextView>(R.id.im_tv_vowel)
        im_tv_vowel.text=datas[position]
        val phoneticFont = Typeface.createFromAsset(parent?.context?.getAssets(), "Kingsoft-Phonetic.ttf")
        rootView.findViewById<TextView>(R.id.im_tv_vowel)?.typeface = phoneticFont
        val params= AbsListView.LayoutParams(itemWidth, itemWidth)
        rootView.layoutParams=params
        val im_fl_root = rootView.findViewById<FrameLayout>(R.id.im_fl_root)
        val im_iv_play = rootView.findViewById<ImageView>(R.id.im_iv_play)
        // First case: this cell's clip is still preparing. The cell shows a rotating loading icon,
        // checked before the playing flag so that preparation wins.
        if (GiantMediaManager.getInstance().currentPath.equals(getPhoneticAudioUrl(ids[position])) && GiantMediaManager.getInstance()
                .isPreparing
        ) {
            im_iv_play.alpha = 1f
            im_iv_play.clearAnimation()
            im_iv_play.setImageResource(R.drawable.icon_loading)
            val rotation = AnimationUtils.loadAnimation(rootView.context, R.anim.loading)
            rotation.setInterpolator(LinearInterpolator())
            im_iv_play.startAnimation(rotation)
            im_fl_root.setBackgroundResource(R.drawable.bg_menu_playing_item)
            im_tv_vowel.setTextColor(parent!!.context.resources.getColor(R.color.mainColor))
            im_iv_play.visibility = View.VISIBLE
        } else if (playing && GiantMediaManager.getInstance().currentPath.equals(
                getPhoneticAudioUrl(ids[position])
            )
        ) {
            im_iv_play.alpha = 1f
            im_iv_play.clearAnimation()
            im_fl_root.setBackgroundResource(R.drawable.bg_menu_playing_item)
            im_tv_vowel.setTextColor(parent!!.context.resources.getColor(R.color.mainColor))
            im_iv_play.visibility = View.VISIBLE
            // Neither playing nor preparing means paused, so a static tinted icon is shown.
            // Otherwise the tint is cleared and an animated drawable is loaded through Glide.
            if (!GiantMediaManager.getInstance().isPlaying && !GiantMediaManager.getInstance()
                    .isPreparing
            ) {
                im_iv_play.setImageResource(R.drawable.ic_playing3)
                im_iv_play.setImageTintList(ColorStateList.valueOf(parent.context.resources.getColor(R.color.mainColor)))
            } else {
                im_iv_play.imageTintList=null
                Glide.with(parent.context).load(R.drawable.playing).into(im_iv_play)
            }
        } else {
            im_fl_root.setBackgroundResource(R.drawable.bg_menu_item)
            im_tv_vowel.setTextColor(parent!!.context.resources.getColor(R.color.contentBlackColor1))
            if (mode == 1) {
                im_iv_play.visibility = View.GONE
            } else {
                im_iv_play.setImageResource(R.drawable.ic_playing3)
                im_iv_play.setImageTintList(null)
                im_iv_play.visibility = View.VISIBLE
                im_iv_play.alpha = 0.38f
            }
        }
        return rootView
    }

    /**
     * Toggles only when this cell's clip is the one playing, by pausing it. In any other case,
     * including a paused clip, start is called with this adapter as listener, and the grid redraws
     * at once.
     */
    fun playOrPause(position: Int) {
        if (GiantMediaManager.getInstance().isPlaying && GiantMediaManager.getInstance()
                .currentPath.equals(getPhoneticAudioUrl(ids[position]))
        ) {
            GiantMediaManager.getInstance().pause()
        } else {
            GiantMediaManager.getInstance().start(
                getPhoneticAudioUrl(ids[position]), this, 0, 0,
                1
            )
        }
        notifyDataSetChanged()
    }

    fun setShowMode(showMode:Int)
    {
        mode=showMode
        notifyDataSetChanged()
    }

    /**
     * Left empty; the playing state is driven by onStart, onError, onCompletion and onStop.
     */
    override fun onSucess() {

    }

    /**
     * Clears the highlight and shows a short toast, but only when AppManager reports a current
     * activity to attach it to.
     */
    override fun onError() {
        playing = false
        notifyDataSetChanged()
        if(AppManager.appManager.currentActivity()!=null)
        Toast.makeText(AppManager.appManager.currentActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show()

    }

    override fun onCompletion() {
        playing = false
        notifyDataSetChanged()
    }

    override fun onPreparing() {

    }

    override fun onStart() {
        playing = true
        notifyDataSetChanged()
    }

    override fun onStop() {
        playing = false
        notifyDataSetChanged()
    }

    override fun onProgressUpdate(progress: Int, total: Long) {

    }

    override fun onProgressUpdate(second: Int) {
    }

    /**
     * Each ids entry must parse as an Int, or toInt throws NumberFormatException. ids must also be
     * at least as long as datas, since both are indexed by the same position.
     */
    private fun getPhoneticAudioUrl(id: String): String {
        return PhoneticUrlUtil.getPhoneticAudioUrl(id.toInt())
    }
}
