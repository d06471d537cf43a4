/*
 * Shows an agreement page whose title depends on the int extra "type", which dealIntent reads and
 * initView then uses; there is no presenter.
 */
package com.galbevel.buxue.ui.activity

import android.widget.ImageView
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.presenter.BasePresenter

/**
 * An agreement page; extra "type" 2 is the Pro membership service agreement.
 */
class ProtocolActivity : BaseActivity<Any, BasePresenter<Any>>() {

    /**
     * Stays 0 when the extra is absent, which leads to the generic 协议 title.
     */
    private var type = 0

    override fun createPresenter(): BasePresenter<Any>? = null

    override fun dealIntent() {
        type = intent.getIntExtra("type", 0)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_protocol)
    }

    override fun initView() {
        super.initView()
        // Any value other than 2, including the default 0, gives the generic title.
        findViewById<TextView>(R.id.title).text = if (type == 2) "服务协议" else "协议"
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }
}
