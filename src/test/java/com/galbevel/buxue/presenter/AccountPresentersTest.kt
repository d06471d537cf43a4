/*
 * Drives the account presenters against StubServer through StubServerRule, whose await advances
 * the main looper until a callback has stored a non-null result. signIn logs in first wherever a
 * test needs an account. The order test reads the server's recorded order, marks it paid and
 * expects the purchase callback only after that. Values that could be false or null are turned
 * into null or a marker, so await waits or ends correctly.
 */
package com.galbevel.buxue.presenter

import android.os.Looper
import com.galbevel.buxue.bean.LoginParam
import com.galbevel.buxue.bean.OrderBean
import com.galbevel.buxue.bean.UserInfo
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.net.ApiClient
import com.galbevel.buxue.net.response.VipProductResponse
import com.galbevel.buxue.view.LoginView
import com.galbevel.buxue.view.PayHistoryView
import com.galbevel.buxue.view.UserProView
import com.galbevel.buxue.view.UserView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Sign-in, user info and membership purchase through the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountPresentersTest {
    @get:Rule
    val stub = StubServerRule()

    private fun signIn() {
        var signedIn: Boolean? = null
        LoginPresenter(RuntimeEnvironment.getApplication(), object : LoginView {
            override fun loginSuccess() { signedIn = true }
            override fun loginFail() { signedIn = false }
        }).login(4, LoginParam(access_token = "qq-token", openId = "qq-open-id", expires_time = 7776000))
        // A loginFail gives false and fails the assertion; no callback at all makes await throw
        // after 5 s.
        assertTrue(stub.await { signedIn })
    }

    @Test
    fun userInfoFailsSignedOutAndComesAfterSignIn() {
        val results = mutableListOf<Any>()
        val presenter = UserPresenter(object : UserView {
            override fun getUserInfoSuccess(userInfo: UserInfo) { results.add(userInfo) }
            override fun getUserInfoFail() { results.add("fail") }
        })
        presenter.getUserInfo()
        // Before any sign-in the request must end in getUserInfoFail.
        assertEquals("fail", stub.await { results.firstOrNull() })

        signIn()
        assertTrue(AccountManager.isUserLogin())
        presenter.getUserInfo()
        val info = stub.await { results.getOrNull(1) } as UserInfo
        assertEquals(AccountManager.getUserId(), info.uid)
        // The expected nickname is formed from the returned uid.
        assertEquals("User ${info.uid}", info.nickname)
        assertTrue(AccountManager.isVipExpired())
    }

    @Test
    fun anOrderStaysUnpaidUntilATestMarksItPaid() {
        signIn()
        var products: VipProductResponse? = null
        var ordered = false
        var paidUntil: Long? = null
        val presenter = UserProPresenter(RuntimeEnvironment.getApplication(), object : UserProView {
            override fun onGetProductSuccess(productResponse: VipProductResponse) { products = productResponse }
            override fun onGetProductFail() {}
            override fun onPaying() {}
            override fun onPaySuccess(time: Long) { paidUntil = time }
            override fun onPayFail(msg: String?) {}
            override fun onOrdering(payType: Int) {}
            override fun onOrderComplete(payType: Int) { ordered = true }
            override fun onOrderFail() {}
        })
        presenter.getProductInfo()
        // single throws unless exactly one product has is_rec() equal to 1.
        val recommended = stub.await { products }.product_list.single { it.is_rec() == 1 }
        presenter.wechatOrder(recommended.pid!!)
        // takeIf turns false into null, so await keeps waiting until onOrderComplete.
        stub.await { ordered.takeIf { it } }
        val orderNo = stub.server.orders().single()["order_no"].asString

        presenter.checkPayResult()
        // Three rounds of a 200 ms pause and a 1 s looper advance give pending payment checks time
        // to run while the order is still unpaid.
        repeat(3) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertNull(paidUntil)

        stub.server.markPaid(orderNo)
        val until = stub.await {
            // Each await pass advances the looper 1 s, so delayed checks keep firing after the
            // order is marked paid.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            paidUntil
        }
        // Expects about 366 days ahead of now in epoch seconds, within 60 seconds.
        assertEquals(System.currentTimeMillis() / 1000 + 366 * 86400.0, until.toDouble(), 60.0)
    }

    @Test
    fun anErrorStatusGivesTheOrderHistoryNoOrders() {
        System.setProperty(ApiClient.BASE_URL_KEY, stub.server.baseUrl() + "gone/") // every call answers 404
        var orders: Any? = null
        PayHistoryPresenter(object : PayHistoryView {
            // A null list is recorded as none, so await, which needs a non-null value, can finish.
            override fun getOrderListSuccess(list: ArrayList<OrderBean>?) { orders = list ?: "none" }
        }).getOrderList()
        assertEquals("none", stub.await { orders })
    }
}
