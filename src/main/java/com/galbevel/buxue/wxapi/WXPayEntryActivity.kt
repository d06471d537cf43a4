package com.galbevel.buxue.wxapi

import com.galbevel.buxue.event.WxPayEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus

/** WeChat starts this Activity with its answer to a payment; UserProActivity gets its code. */
class WXPayEntryActivity : WXEntryActivity() {

    override fun onResp(resp: BaseResp) {
        // The parent still posts the raw answer; a payment also gets its own event carrying just
        // the code.
        super.onResp(resp)
        if (resp is PayResp) EventBus.getDefault().post(WxPayEvent(resp.errCode))
    }
}
