/*
 * Tests MainActivity's user page and the WeChat sign-in round trip under Robolectric. wechatAnswer
 * builds the intent that reaches an entry Activity by sending through the WeChat SDK's own
 * channel, using a context that reports WeChat's package. UserProPageTest also uses it. The
 * sign-in test links MainActivity, LoginActivity and WXEntryActivity. The entry activity answers
 * MainActivity's waiting callback with the code. Then the login screen finishes and the user page
 * shows the signed-in name.
 */
package com.galbevel.buxue.ui

import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galbevel.buxue.MainActivity
import com.galbevel.buxue.MainActivityChannelsTest
import com.galbevel.buxue.R
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.presenter.StubServerRule
import com.galbevel.buxue.ui.activity.FeedbackActivity
import com.galbevel.buxue.ui.activity.LoginActivity
import com.galbevel.buxue.ui.activity.QuestionsActivity
import com.galbevel.buxue.ui.activity.SettingsActivity
import com.galbevel.buxue.ui.activity.ThemeActivity
import com.galbevel.buxue.ui.activity.UserProActivity
import com.galbevel.buxue.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The intent WeChat starts an entry Activity with: the answer's own bundle (Resp.toBundle) sent
 * through the SDK's channel from WeChat's package, with the token WeChat adds.
 */
fun wechatAnswer(entry: Class<*>, resp: BaseResp): Intent {
    val app = RuntimeEnvironment.getApplication()
    // Overriding getPackageName makes the message look as if it came from WeChat's package. send
    // then starts the target activity, which Robolectric records instead of running.
    MMessageActV2.send(object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }, MMessageActV2.Args().apply {
        // The target fields aim at the entry Activity, and toBundle writes the response's fields
        // into the bundle.
        targetPkgName = app.packageName; targetClassName = entry.name; content = "weixin://"; bundle = Bundle().also(resp::toBundle)
    })
    // the app's own request to WeChat may stand before it among the started activities
    return generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == entry.name }
        .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
}

@RunWith(RobolectricTestRunner::class)
class UserPageTest {

    @get:Rule
    val server = StubServerRule()

    // The account is kept by a store that outlives each test's Application.
    @Before @After
    fun signOut() = AccountManager.clearUserInfo()

    @Test
    fun signedOutUserPageOpensItsScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the page finish its posted setup before the label is read.
        shadowOf(Looper.getMainLooper()).idle()
        // With no stored account, the name row shows the sign-in prompt.
        assertEquals("登录/注册", activity.requireViewById<TextView>(R.id.m4).text.toString())

        // Each row is clicked in turn, and the next started intent must target that row's screen,
        // one intent per click.
        for ((row, screen) in listOf(
            R.id.L1 to LoginActivity::class.java, R.id.C1 to FeedbackActivity::class.java,
            R.id.F1 to QuestionsActivity::class.java,
            R.id.J1 to ThemeActivity::class.java, R.id.i4 to SettingsActivity::class.java,
            R.id.M1 to UserProActivity::class.java,
        )) {
            activity.requireViewById<View>(row).performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun wechatSignInCodeSignsInAndAnswersAWaitingChannelCall() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A Reply is set as MainActivity's waiting callback; its value is read after the WeChat
        // answer.
        val waiting = MainActivityChannelsTest.Reply().also { activity.pendingCallback = it }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The WeChat button sends the auth request, whose intent can sit ahead of the answer among
        // the started activities.
        login.requireViewById<View>(R.id.al_tv_wechat).performClick()

        // Only create() is run on the entry activity that receives the answer.
        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(WXEntryActivity::class.java, SendAuth.Resp().apply { code = "wx-code" })).create()
        // The code reaches the waiting call at once, with no server round trip in between.
        assertEquals("wx-code", waiting.value)
        server.await { login.isFinishing.takeIf { it } }
        // MainActivity, still alive behind the login, ends up showing the signed-in user's name.
        server.await { activity.requireViewById<TextView>(R.id.m4).text.toString().takeIf { it == "User 1" } }
    }
}
