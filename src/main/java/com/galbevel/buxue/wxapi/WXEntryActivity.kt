package com.galbevel.buxue.wxapi

import android.app.Activity
import android.os.Bundle
import com.galbevel.buxue.event.WXLoginSuccessEvent
import com.galbevel.buxue.net.bean.WeChatAccessTokenBean
import com.galbevel.buxue.presenter.WXEntryPresenter
import com.galbevel.buxue.view.WXEntryView
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat starts this (screenless) Activity with its answer. The answer is posted as it is, for a
 * platform-channel call that MainActivity holds; a granted sign-in code is traded for WeChat's
 * token, which LoginActivity signs in with.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler, WXEntryView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(intent, this)
        // The Activity has no screen of its own: it finishes at once, and the answer travels on as
        // events.
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        // Every answer is posted, failures and cancels too, so the waiting channel call always
        // gets a reply; the payment subclass relies on this post as well.
        EventBus.getDefault().post(resp)
        // Only a granted sign-in carries a code to trade; any other answer stops at the post
        // above.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) WXEntryPresenter(this).accessToken(resp.code)
    }

    override fun onLoadSuccess(bean: WeChatAccessTokenBean) {
        // A missing expires_in is passed on as null, not as zero.
        EventBus.getDefault().post(WXLoginSuccessEvent(bean.access_token, bean.openid, bean.expires_in?.toInt()))
    }

    override fun onLoadError() {}
}
