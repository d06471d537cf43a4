/*
 * Shows one daily sentence full-screen over a background picture, with today's day and month.
 * dealIntent stores the DailySentenceBean from the "data" extra, and initData then fills the
 * English and Chinese text views from it and loads its picture. initView wires the close button
 * and fills the date views. The presenter is an EmptViewPresenter, so the screen gets no data from
 * one.
 */
package com.galbevel.buxue.ui.activity

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.DailySentenceBean
import com.galbevel.buxue.custom.IndexBgTransformation
import com.galbevel.buxue.view.EmptView
import com.gyf.immersionbar.ImmersionBar
import com.galbevel.buxue.presenter.EmptViewPresenter
import java.text.SimpleDateFormat
import java.util.Date

class BigImageActivity : BaseActivity<EmptView, EmptViewPresenter<EmptView>>() {
    private var mDailySentence: DailySentenceBean? = null

    override fun createPresenter(): EmptViewPresenter<EmptView> {
        return EmptViewPresenter()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_big_image)
    }

    override fun dealIntent() {
        super.dealIntent()
        // The caller must put a DailySentenceBean under "data", because this non-null cast throws
        // on a missing or different extra.
        mDailySentence = intent.getSerializableExtra("data") as DailySentenceBean
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.bi_tv_en_sentence).text = mDailySentence?.en_sentence
        findViewById<TextView>(R.id.bi_tv_cn_sentence).text = mDailySentence?.cn_sentence

        // The placeholder shows until the picture comes (and stays if background_img is null);
        // the picture is dimmed under the text.
        Glide.with(this)
            .load(mDailySentence?.background_img)
            .placeholder(R.drawable.empty_pic2)
            .transform(IndexBgTransformation())
            .into(findViewById<ImageView>(R.id.bi_iv_background))
    }

    /**
     * Both system bars are made transparent so the background picture reaches behind them.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .transparentNavigationBar()
            .init()
    }

    override fun initView() {
        super.initView()

        findViewById<ImageView>(R.id.bi_iv_close).setOnClickListener { finish() }

        // "dd-MMMM yyyy" puts the only dash between the day and the rest, so a fifth day of March
        // gives "05" and "March" plus the year. The month name follows the device locale.
        val parts = SimpleDateFormat("dd-MMMM yyyy").format(Date()).split("-")
        findViewById<TextView>(R.id.bi_tv_day).text = parts[0]
        findViewById<TextView>(R.id.bi_tv_month_year).text = parts[1]
    }
}
