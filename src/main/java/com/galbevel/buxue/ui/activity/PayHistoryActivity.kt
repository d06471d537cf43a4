/*
 * Shows a list of orders from the server. initView attaches an OrderAdapter to the activity's own
 * `orders` list, and initData asks PayHistoryPresenter for the orders. The presenter answers
 * through getOrderListSuccess, which refills that same list in place and tells the adapter to
 * redraw. One list is shared by the activity and the adapter, so nothing replaces it with a new
 * instance.
 */
package com.galbevel.buxue.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.OrderBean
import com.galbevel.buxue.presenter.PayHistoryPresenter
import com.galbevel.buxue.view.PayHistoryView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The signed-in user's membership orders: product, price, time and whether paid.
 */
class PayHistoryActivity : BaseActivity<PayHistoryView, PayHistoryPresenter>(), PayHistoryView {

    /**
     * OrderAdapter holds this exact instance. If the field pointed to a new list, the adapter
     * would go on showing the old one.
     */
    private val orders = ArrayList<OrderBean>()

    override fun createPresenter(): PayHistoryPresenter = PayHistoryPresenter(this)

    override fun setContentView() {
        setContentView(R.layout.activity_pay_history)
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.title).text = "购买记录"
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.aph_rv_order)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = OrderAdapter(orders)
    }

    override fun initData() {
        super.initData()
        presenter?.getOrderList()
    }

    /**
     * A null result clears the list, and the screen then shows no rows.
     */
    override fun getOrderListSuccess(orders: ArrayList<OrderBean>?) {
        this.orders.clear()
        orders?.let { this.orders.addAll(it) }
        findViewById<RecyclerView>(R.id.aph_rv_order).adapter?.notifyDataSetChanged()
    }

    private class OrderAdapter(val orders: List<OrderBean>) : RecyclerView.Adapter<OrderAdapter.Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pay_history, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val order = orders[position]
            holder.name.text = order.name
            // create_time counts seconds, so it is multiplied by 1000 to get the milliseconds Date
            // expects (90 becomes 90000). The format uses the device's default time zone. A
            // missing time gives an empty string.
            val time = order.create_time?.let { SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(it * 1000)) } ?: ""
            // Only order_status 1 is shown as 已支付. Every other value, including 0 and unknown
            // codes, shows 未支付.
            holder.detail.text = "¥${order.price}  $time  ${if (order.order_status == 1) "已支付" else "未支付"}"
        }

        override fun getItemCount() = orders.size

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.iph_tv_name)
            val detail: TextView = view.findViewById(R.id.iph_tv_detail)
        }
    }
}
