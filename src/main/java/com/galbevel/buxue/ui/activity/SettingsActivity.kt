/*
 * Shows the settings screen with its layout, title and back button; SettingPresenter is created
 * for it, but no call to it is made here.
 */
package com.galbevel.buxue.ui.activity

import android.widget.ImageView
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.presenter.SettingPresenter
import com.galbevel.buxue.view.SettingView

class SettingsActivity : BaseActivity<SettingView, SettingPresenter>(), SettingView {

    override fun createPresenter(): SettingPresenter = SettingPresenter(this)

    override fun setContentView() {
        setContentView(R.layout.activity_settings)
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.title).text = "设置"
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }
}
