/*
 * Sign-in screen that starts WeChat or QQ sign-in through its presenter and shows the outcome. It
 * registers with EventBus after BaseActivity's onCreate and unregisters in onDestroy, so
 * onWXLoginSuccess is only delivered while the screen is registered. The WeChat token then goes to
 * presenter.login as type 3, and QQ results pass through onActivityResult to the presenter.
 */
package com.galbevel.buxue.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.LoginParam
import com.galbevel.buxue.event.WXLoginSuccessEvent
import com.galbevel.buxue.presenter.LoginPresenter
import com.galbevel.buxue.view.LoginView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Sign-in with WeChat or QQ; the QQ result comes back through onActivityResult, WeChat's token
 * through wxapi.WXEntryActivity's WXLoginSuccessEvent.
 */
class LoginActivity : BaseActivity<LoginView, LoginPresenter>(), LoginView {

    override fun createPresenter(): LoginPresenter = LoginPresenter(this, this)

    override fun setContentView() {
        setContentView(R.layout.activity_login)
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.title).text = "登录"
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        // The presenter?. calls tolerate a null presenter, though createPresenter here never
        // returns one.
        findViewById<TextView>(R.id.al_tv_wechat).setOnClickListener { presenter?.loginWithWechat() }
        findViewById<TextView>(R.id.al_tv_qq).setOnClickListener { presenter?.loginWithQQ() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered after super.onCreate, so the presenter and views already exist when the first
        // event arrives.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, whichever thread posted it. A null
     * token or openId becomes an empty string and a null expiry becomes 0, so login always
     * receives non-null values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWXLoginSuccess(event: WXLoginSuccessEvent) {
        // login type 3: WeChat
        presenter?.login(3, LoginParam(event.accessToken ?: "", event.openId ?: "", event.expireIn?.toLong() ?: 0))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after the super call so the presenter can read QQ's sign-in result.
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun loginSuccess() {
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
        // finish closes the screen on success, while loginFail leaves it open for another try.
        finish()
    }

    override fun loginFail() {
        Toast.makeText(this, "登录失败，请重试", Toast.LENGTH_SHORT).show()
    }
}
