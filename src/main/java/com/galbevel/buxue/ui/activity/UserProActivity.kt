/*
 * Shows the Pro membership purchase screen: initData asks the presenter for products,
 * onGetProductSuccess fills up to two price views, and the user picks one and pays by WeChat or
 * Alipay through presenter order calls. The presenter answers through the UserProView callbacks,
 * which put the WeChat button into and out of a spinning loading state and show the pay result
 * view. selelcted and productList are the shared state: the price clicks and the product response
 * write them, and the pay buttons read both. WeChat results arrive as WxPayEvent on the EventBus,
 * which is registered in onCreate and unregistered in onDestroy.
 */
package com.galbevel.buxue.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.galbevel.buxue.R
import com.galbevel.buxue.bean.VipProduct
import com.galbevel.buxue.net.response.VipProductResponse
import com.galbevel.buxue.view.UserProView
import com.galbevel.buxue.event.WxPayEvent
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.presenter.UserProPresenter
import com.galbevel.buxue.util.NetUtils
import com.galbevel.buxue.widget.benefit.ProBenefitsAdapter
import com.youth.banner.listener.OnPageChangeListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_user_pro_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserProActivity : BaseActivity<UserProView, UserProPresenter>(), UserProView{

    /**
     * Index into productList of the chosen product; only 0 or 1 are ever assigned, one per price
     * view.
     */
    private var selelcted = 0
    /**
     * Filled only by onGetProductSuccess; the pay buttons index it with selelcted.
     */
    private val productList = ArrayList<VipProduct>()

    override fun createPresenter(): UserProPresenter = UserProPresenter(this, this)

    override fun initData() {
        super.initData()
        presenter?.getProductInfo()
    }

    override fun initView() {
        super.initView()
        aup_benefits.setAdapter(ProBenefitsAdapter(arrayListOf("ad", "more")))
        aup_benefits?.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 highlights the month indicator and any other page the year indicator, which
            // with the two-item adapter above means page 1.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    aup_iv_indicator_month.setImageResource(R.drawable.pro_indicator)
                    aup_iv_indicator_year.setImageResource(R.drawable.pro_indicator_1)
                } else {
                    aup_iv_indicator_month.setImageResource(R.drawable.pro_indicator_1)
                    aup_iv_indicator_year.setImageResource(R.drawable.pro_indicator)
                }
            }

        })
        // Without LinkMovementMethod the ClickableSpan set below would not receive taps.
        aup_tv_protocol?.movementMethod = LinkMovementMethod.getInstance()
        val sb = SpannableStringBuilder()
        val b1 = "支付开通即视为您同意Pro会员"
        val b2 = "《服务协议》"
        sb.append(b1)
        // start and end are taken around b2, so both spans cover only the bracketed agreement text
        // and not b1.
        val start = sb.length
        sb.append(b2)
        val end = sb.length
        val underLineSpan = UnderlineSpan()
        sb.setSpan(underLineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@UserProActivity, ProtocolActivity::class.java)
                // ProtocolActivity receives 2 under the "type" key.
                intent.putExtra("type", 2)
                startActivity(intent)
            }

            // Colors the link with orange_1 and clears the underline flag in this span's own
            // drawing; the UnderlineSpan set on the same range is separate.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.orange_1)
                ds.isUnderlineText = false
            }

        }
        sb.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        aup_tv_protocol.text = sb
        aup_title.findViewById<TextView>(R.id.title).text = "升级PRO"
        aup_title.findViewById<TextView>(R.id.title).setOnClickListener { finish() }
        aup_title.findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        aup_title.findViewById<ImageView>(R.id.tl_iv_share).setImageResource(R.drawable.vip_record)
        // The share icon slot is reused as a record button: logged-in users open
        // PayHistoryActivity, others are sent to LoginActivity.
        aup_title.findViewById<ImageView>(R.id.tl_iv_share).setOnClickListener {
            if (AccountManager.isUserLogin()) {
                startActivity(Intent(this, PayHistoryActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        aup_ll_wechat.setOnClickListener {
            if (AccountManager.isUserLogin()) {
                // The selected product's pid is passed to the presenter as a string.
                presenter?.wechatOrder(productList[selelcted].pid.toString())
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        aup_ll_alipay.setOnClickListener {
            if (AccountManager.isUserLogin()){
                presenter?.alipayOrder(productList[selelcted].pid.toString())
            }else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        aup_price_first.setOnClickListener {
            selelcted = 0
            updateSelected()
        }
        aup_price_second.setOnClickListener {
            selelcted = 1
            updateSelected()
        }
    }

    /**
     * Mirrors selelcted onto the two price views, so exactly one of them shows as selected.
     */
    private fun updateSelected() {
        if (selelcted == 0){
            aup_price_first.setProductSelected(true)
            aup_price_second.setProductSelected(false)
        }else {
            aup_price_first.setProductSelected(false)
            aup_price_second.setProductSelected(true)
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_user_pro_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun onGetProductFail() {
    }

    /**
     * Example: with two products where the second has is_rec() equal to 1, selelcted becomes 1 and
     * the second view is selected; with one product the second view is hidden and selelcted keeps
     * its value.
     */
    override fun onGetProductSuccess(productResponse: VipProductResponse) {
        productList.clear()
        productList.addAll(productResponse.product_list)
        if (productResponse.product_list.size > 0){
            aup_price_first.setUpData(productResponse.product_list[0])
        }
        if (productResponse.product_list.size > 1){
            aup_price_second.setUpData(productResponse.product_list[1])
            if (productResponse.product_list[1].is_rec() == 1){
                selelcted = 1
            }
        }else {
            aup_price_second.visibility = View.GONE
        }
        // Runs even for an empty list, so the views still match selelcted.
        updateSelected()
    }

    override fun onPaying() {
        aup_pay_result.visibility = View.VISIBLE
        aup_pay_result.onLoading()
    }

    override fun onPaySuccess(time: Long) {
        aup_pay_result.visibility = View.VISIBLE
        aup_pay_result.onSuccess(time)
    }

    override fun onPayFail(msg: String?) {
        aup_pay_result.visibility = View.VISIBLE
        aup_pay_result.onFail(msg)
    }

    /**
     * Only paytype 0 changes anything, and it drives the WeChat button views; other values are
     * ignored.
     */
    override fun onOrdering(paytype: Int) {
        if (paytype == 0){
            aup_ll_wechat.setBackgroundResource(R.drawable.user_pro_item_checked)
            // Stops any earlier rotation before the icon is swapped and a new rotation is started.
            aup_iv_wechat.clearAnimation()
            aup_iv_wechat.setImageResource(R.drawable.icon_loading)
            aup_iv_wechat.visibility = View.VISIBLE
            // spin the icon while the order is being created
            val animation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading)
            // A linear interpolator keeps the spin at a constant speed instead of easing in and
            // out on each turn.
            animation.interpolator = LinearInterpolator()
            aup_iv_wechat.startAnimation(animation)
            aup_tv_wechat.text = "加载中..."
        }
    }

    /**
     * Undoes onOrdering for paytype 0: normal background, no rotation, the WeChat icon and label
     * back.
     */
    override fun onOrderComplete(paytype: Int) {
        if (paytype == 0){
            aup_ll_wechat.setBackgroundResource(R.drawable.user_pro_item_normal)
            aup_iv_wechat.clearAnimation()
            aup_iv_wechat.setImageResource(R.drawable.pay_wx_img)
            aup_tv_wechat.text = "微信支付"
        }
    }

    override fun onOrderFail() {
        var msg = "网络异常，请检查网络。"
        // The first message is kept only when NetUtils returns -1; any other value switches to the
        // second message.
        if (NetUtils.getCurrentNetType(this) != -1){
            msg = "加载失败，请稍后再试。"
        }
        val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        toast.show()
        // Always resets the WeChat button, whichever order call failed.
        onOrderComplete(0)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the handler can touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPayResult(event: WxPayEvent) {
        // Code 0 leads to presenter.checkPayResult to confirm the payment; any other code goes
        // straight to the failure display.
        if (event.code == 0) {
            presenter?.checkPayResult()
        } else {
            onPayFail()
        }
    }
}
