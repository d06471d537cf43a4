// Stand-in for the kotlinx.android.synthetic compiler plugin (it does not run under Maven): the
// view accessors of layout activity_user_pro_layout that UserProActivity uses.
package kotlinx.android.synthetic.main.activity_user_pro_layout

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.widget.benefit.PayResultView
import com.galbevel.buxue.widget.benefit.ProBenefitsAdapter
import com.galbevel.buxue.widget.benefit.ProPriceView
import com.youth.banner.Banner

/**
 * Every access here repeats findViewById, whereas the Kotlin Android Extensions accessors keep
 * each found view in a per-Activity cache.
 */
val Activity.aup_title: View get() = findViewById(R.id.aup_title)
val Activity.aup_benefits: Banner<String, ProBenefitsAdapter> get() = findViewById(R.id.aup_benefits)
val Activity.aup_iv_indicator_month: ImageView get() = findViewById(R.id.aup_iv_indicator_month)
val Activity.aup_iv_indicator_year: ImageView get() = findViewById(R.id.aup_iv_indicator_year)
val Activity.aup_price_first: ProPriceView get() = findViewById(R.id.aup_price_first)
val Activity.aup_price_second: ProPriceView get() = findViewById(R.id.aup_price_second)
val Activity.aup_ll_wechat: LinearLayout get() = findViewById(R.id.aup_ll_wechat)
val Activity.aup_ll_alipay: LinearLayout get() = findViewById(R.id.aup_ll_alipay)
val Activity.aup_iv_wechat: ImageView get() = findViewById(R.id.aup_iv_wechat)
val Activity.aup_tv_wechat: TextView get() = findViewById(R.id.aup_tv_wechat)
val Activity.aup_tv_protocol: TextView get() = findViewById(R.id.aup_tv_protocol)
val Activity.aup_pay_result: PayResultView get() = findViewById(R.id.aup_pay_result)
