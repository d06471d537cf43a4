/*
 * Checks UserProActivity's VIP purchase through WeChat Pay. Once prices load, the second price is
 * chosen by default. A signed-out payment goes to LoginActivity first, and after signing in the
 * order is placed on the server. WeChat's answers are replayed into WXPayEntryActivity with
 * wechatAnswer. An unpaid answer shows failure. After the server marks the order paid, a success
 * answer shows the new expiry.
 */
package com.galbevel.buxue.ui

import android.view.View
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.LoginParam
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.activity.LoginActivity
import com.galbevel.buxue.ui.activity.UserProActivity
import com.galbevel.buxue.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class UserProPageTest {

    @get:Rule
    val server = StubServerRule()

    // The account is kept by a store that outlives each test's Application.
    @Before @After
    fun signOut() = AccountManager.clearUserInfo()

    @Test
    fun wechatOrderFailsUnpaidAndShowsTheNewExpiryOncePaid() {
        val activity = Robolectric.buildActivity(UserProActivity::class.java).setup().get()
        val second = activity.requireViewById<View>(R.id.aup_price_second)
        // Waits until the prices have arrived and the second one is chosen.
        server.await { second.takeIf { it.isSelected } }
        assertFalse(activity.requireViewById<View>(R.id.aup_price_first).isSelected)
        assertEquals("12 months", second.requireViewById<TextView>(R.id.ppv_tv_title).text.toString())

        // Signed out, paying asks for a sign-in first; QQ's answer to it is played by the test.
        val wechat = activity.requireViewById<View>(R.id.aup_ll_wechat)
        wechat.performClick()
        // While signed out, the tap starts LoginActivity instead of placing an order.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The presenter's login is called directly with a token and a user id, skipping the
        // third-party app.
        login.presenter!!.login(4, LoginParam("qq-token", "qq-user", 0))
        server.await { login.isFinishing.takeIf { it } }

        // Now signed in, the same tap places the order.
        wechat.performClick()
        // The order is the app's to check once its answer has come back (the label is restored then).
        val label = activity.requireViewById<TextView>(R.id.aup_tv_wechat)
        server.await { label.text.toString().takeIf { it == "微信支付" } }
        // Exactly one order exists, since the signed-out tap placed none.
        val order = server.server.orders().single()
        // vip_year goes with the default 12-month price.
        assertEquals("vip_year", order.get("pid").asString)
        val result = activity.requireViewById<TextView>(R.id.prv_tv_state)
        // WeChat's answer when the order is left unpaid.
        answerPayment(-2)
        // The order was not paid, so the result shows failure.
        server.await { result.text.toString().takeIf { it == "支付失败" } }

        // The order is marked paid first, so the check that follows the next answer finds it paid.
        server.server.markPaid(order.get("order_no").asString)
        answerPayment(0)
        // 366 days is 366 × 86,400,000 = 31,622,400,000 ms, which is beyond Int's range, so the L
        // suffix keeps the product a Long.
        val expiry = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 366 * 86_400_000L))
        server.await { result.text.toString().takeIf { it == "支付成功\n会员有效期至 $expiry" } }
    }

    /**
     * Each call builds and creates a new WXPayEntryActivity with a PayResp carrying the given
     * errCode.
     */
    private fun answerPayment(errCode: Int) =
        Robolectric.buildActivity(WXPayEntryActivity::class.java, wechatAnswer(WXPayEntryActivity::class.java, PayResp().apply { this.errCode = errCode })).create()
}
