/*
 * Shows a user account page. It fills the profile, ID, avatar and membership expiry from the
 * presenter, or resets them to a logged-out look, and it wires the rows to other screens and to
 * sharing. It also drives an update row whose V1 label and K1 click action follow the stored
 * update info and UpdateManager's download state. The two click listener fields are built in
 * onViewCreated and then reused by updateDownloadLayout and the download callbacks, so they must
 * exist before those run. EventBus registration runs from onCreate to onDestroy, so account change
 * events either reload the profile or clear it.
 */
package com.galbevel.buxue.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate

import com.bumptech.glide.Glide
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.bean.AppUpdateBean
import com.galbevel.buxue.bean.UserInfo
import com.galbevel.buxue.ui.activity.FeedbackActivity
import com.galbevel.buxue.ui.activity.LoginActivity
import com.galbevel.buxue.ui.activity.QuestionsActivity
import com.galbevel.buxue.ui.activity.SettingsActivity
import com.galbevel.buxue.ui.activity.ThemeActivity
import com.galbevel.buxue.ui.activity.UserProActivity
import com.galbevel.buxue.view.UserView
import com.galbevel.buxue.widget.RoundedImageView
import com.galbevel.buxue.widget.dialog.CancelDownloadDialog
import com.gyf.immersionbar.ImmersionBar

import com.galbevel.buxue.event.AccountInfoChangeEvent
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.manager.UpdateManager
import com.galbevel.buxue.presenter.UserPresenter
import com.galbevel.buxue.task.DownloadApkTask
import com.galbevel.buxue.util.Util
import com.galbevel.buxue.util.VersionUtil

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserFragment : BaseFragment<UserView?, UserPresenter>(), UserView, DownloadApkTask.OnDownloadListener,
    CancelDownloadDialog.OnDialogClickListener {

  /**
   * Set only by getUpdateInfoSuccess and null until then, which makes updateDownloadLayout show
   * the installed version. updateDownloadLayout wires the download and install actions, which use
   * !! on it, only after checking download_url and new_version.
   */
  private var updateBean: AppUpdateBean? = null
  /**
   * Kept so onResume can relabel the theme row without a lookup; it is null before onViewCreated,
   * hence the safe calls there.
   */
  private var themeTv: TextView? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_user, container, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Paired with unregister in onDestroy, so onAccountInfoChange is delivered for the whole
    // fragment lifetime rather than the view lifetime.
    EventBus.getDefault().register(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  /**
   * Delivered on the main thread because both branches touch views: a logged-in account reloads
   * through the presenter, and otherwise the fields are reset.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onAccountInfoChange(event: AccountInfoChangeEvent) {
    if (AccountManager.isUserLogin()) {
      presenter?.getUserInfo()
    } else {
      onNoLogin()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Paired with the add in updateDownloadLayout, which the next view of a user page runs again
    // while the download goes on.
    UpdateManager.getInstance().removeDownloadListener(this)
  }

  override fun createPresenter(): UserPresenter {
    return UserPresenter(this)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Pushes g4 below the status bar. The cast holds only while its layout params are
    // LinearLayout.LayoutParams; otherwise it throws ClassCastException.
    val params = requireView().findViewById<FrameLayout>(R.id.g4).layoutParams
    (params as LinearLayout.LayoutParams).topMargin = Util.getStatusBarHeight(activity)

    themeTv = view.findViewById(R.id.as_tv_theme)

    // Opens login only when logged out; for a logged-in user the tap does nothing.
    requireView().findViewById<LinearLayout>(R.id.L1).setOnClickListener {
      if (!AccountManager.isUserLogin()) {
        startActivity(Intent(activity, LoginActivity::class.java))
        activity?.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
      }
    }
    requireView().findViewById<LinearLayout>(R.id.C1).setOnClickListener {
      startActivity(Intent(activity, FeedbackActivity::class.java))
      activity?.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_alpha_out)
    }
    requireView().findViewById<LinearLayout>(R.id.F1).setOnClickListener {
      startActivity(Intent(activity,QuestionsActivity::class.java))
      activity?.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_alpha_out)
    }
    // Offers a plain text link through the system chooser, so the user picks the target app.
    requireView().findViewById<LinearLayout>(R.id.I1).setOnClickListener {
      val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, "http://www.download.example/download/hs/")
        type = "text/plain"
      }

      val shareIntent = Intent.createChooser(sendIntent, "高中英语全册")
      startActivity(shareIntent)
    }

    requireView().findViewById<LinearLayout>(R.id.J1).setOnClickListener {
      startActivity(Intent(activity, ThemeActivity::class.java))
      activity?.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_alpha_out)
    }

    // Kept in fields because updateDownloadLayout, onDownloadStart and onDownloadProgress reattach
    // them to K1 as the download state changes.
    cancelDownloadListener = View.OnClickListener {
      val dialog = CancelDownloadDialog(requireContext(), this)
      dialog.show()
    }
    openApkListener = View.OnClickListener {
      // openApk returns false when no file for that version is found, and the row is then rebuilt
      // so it falls back to whatever state UpdateManager now reports.
      val fileExists = UpdateManager.getInstance().openApk(updateBean!!.new_version!!)
      if (!fileExists) {
        activity?.let {
          Toast.makeText(it,"文件不存在，请重新下载",Toast.LENGTH_SHORT).show()
        }
        updateDownloadLayout()
      }
    }

    requireView().findViewById<ImageView>(R.id.i4).setOnClickListener {
      startActivity(Intent(activity,SettingsActivity::class.java))
    }

    requireView().findViewById<LinearLayout>(R.id.M1).setOnClickListener {
      startActivity(Intent(activity,UserProActivity::class.java))
    }

    // Runs after both listeners are assigned. With no update info yet, it only shows the installed
    // version.
    updateDownloadLayout()

    if (AccountManager.isUserLogin()) {
      presenter?.getUserInfo()
    } else {
      onNoLogin()
    }

    // The bottom padding of k4 is 56dp converted by Util.dip2px, plus the navigation bar height
    // when ImmersionBar reports a bar.
    if (ImmersionBar.hasNavigationBar(this)) {
      requireView().findViewById<LinearLayout>(R.id.k4).setPadding(
        0, 0, 0,
        ImmersionBar.getNavigationBarHeight(requireActivity()) + Util.dip2px(56F)
      )
    } else {
      requireView().findViewById<LinearLayout>(R.id.k4).setPadding(
        0, 0, 0,
        Util.dip2px(56F)
      )
    }
  }

  /**
   * Counterpart of getUserInfoSuccess, which fills the same views, so any view that method sets
   * needs a reset here too.
   */
  private fun onNoLogin() {
    requireView().findViewById<TextView>(R.id.m4).text = "登录/注册"
    requireView().findViewById<TextView>(R.id.l4).visibility = View.GONE
    requireView().findViewById<TextView>(R.id.l4).text = ""
    Glide.with(requireActivity()).load(R.drawable.icon_default_user)
      .into(requireView().findViewById<RoundedImageView>(R.id.h4))
    requireView().findViewById<TextView>(R.id.n4).text = ""
    requireView().findViewById<ImageView>(R.id.j4).visibility = View.VISIBLE
  }

  /**
   * Picks one look for the update row: installed version with an up-to-date toast, ready to
   * install, not yet downloaded, or downloading. It returns early when the view is gone, so
   * callers need not check.
   */
  private fun updateDownloadLayout() {

    //视图不存在时直接返回
    if(view?.findViewById<TextView>(R.id.V1) == null) return

    //更新apk
    if (updateBean?.download_url == null || updateBean?.new_version == null
      || VersionUtil.compare(VersionUtil.getVersionName(),updateBean!!.new_version!!) >= 0){
      // Reached when the update info lacks a URL or version, or when compare returns zero or more,
      // which is treated as no update needed.
      requireView().findViewById<TextView>(R.id.V1).text = VersionUtil.getVersionName()
      requireView().findViewById<TextView>(R.id.V1).setTextColor(resources.getColor(R.color.text_light_grey))
      requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener {
        activity?.let {
          Toast.makeText(it, "当前已是最新版本", Toast.LENGTH_SHORT).show()
        }
      }
      return
    }

    // 下载状态：0 未下载，1 下载中，2 已下载
    val downloadState = UpdateManager.getInstance().downloadIngState
    //如果已经下载完成，即可跳到安装
    if (downloadState == 2 || UpdateManager.getInstance().isApkDownloaded(updateBean!!.new_version!!)){
      // A true result from isApkDownloaded also leads here, so a state other than 2 still shows
      // install when the file is reported present.
      requireView().findViewById<TextView>(R.id.V1).text = "新版本下载完成，立即更新"
      requireView().findViewById<TextView>(R.id.V1).setTextColor(resources.getColor(R.color.ent_c6))
      requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener(openApkListener)
    } else {
      when(downloadState){
        0 -> {
          // A jump_store of 1 sends the user to the store; null or any other value downloads
          // directly.
          requireView().findViewById<TextView>(R.id.V1).text = "有新版本更新"
          requireView().findViewById<TextView>(R.id.V1).setTextColor(Color.parseColor("#f7534f"))
          requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener {
            //判断跳转商店
            if(updateBean!!.jump_store != null && updateBean!!.jump_store!!.toInt() == 1) {
              UpdateManager.getInstance().toMarket(requireContext())
            }else {
              downloadApk()
            }
          }
        }

        1 -> {
          // Shows the progress last stored in UpdateManager until the next onDownloadProgress
          // callback replaces it.
          requireView().findViewById<TextView>(R.id.V1).text = "正在下载最新版本：${UpdateManager.getInstance().downloadProgress}%"
          requireView().findViewById<TextView>(R.id.V1).setTextColor(resources.getColor(R.color.text_light_grey))
          requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener(cancelDownloadListener)
          UpdateManager.getInstance().addDownloadListener(this)
        }
        else -> {}
      }
    }
  }

  /**
   * Passes this fragment as the listener. It needs updateBean with a non-null download_url and
   * new_version.
   */
  fun downloadApk(){
    UpdateManager.getInstance().downLoadApk(updateBean!!.download_url!!, updateBean!!.new_version!!, this)
    activity?.let {
      Toast.makeText(it, "正在下载最新版本", Toast.LENGTH_SHORT).show()
    }
  }

  /**
   * Stores the info and rebuilds the row. If the view does not exist yet, the call returns early
   * and the call in onViewCreated uses the stored bean later.
   */
  fun getUpdateInfoSuccess(updateBean: AppUpdateBean?){
    this.updateBean = updateBean
    updateDownloadLayout()
  }

  /**
   * Also stores the nickname in AccountManager before filling the views.
   */
  override fun getUserInfoSuccess(userInfo: UserInfo) {
    AccountManager.setName(userInfo.nickname)
    requireView().findViewById<TextView>(R.id.m4).text = userInfo.nickname
    requireView().findViewById<TextView>(R.id.l4).visibility = View.VISIBLE
    requireView().findViewById<TextView>(R.id.l4).text = "ID:" + userInfo.uid
    requireView().findViewById<ImageView>(R.id.j4).visibility = View.INVISIBLE
    Glide.with(requireActivity()).load(userInfo.avatar)
      .into(requireView().findViewById<RoundedImageView>(R.id.h4))
    // vip_expire_time is read as seconds and multiplied by 1000 for milliseconds, so 1,000 becomes
    // 1,000,000 ms. A time equal to now still counts as active, while null or a past time shows
    // the expired text.
    if (userInfo.vip_expire_time != null
      && userInfo.vip_expire_time!! * 1000 >= System.currentTimeMillis()
    ) {
      // Built without a locale or time zone, so the shown date follows the device defaults.
      val sf = SimpleDateFormat("yyyy-MM-dd")
      requireView().findViewById<TextView>(R.id.n4).text =
        sf.format(Date(userInfo.vip_expire_time!! * 1000)) + " 到期"
    } else {
      requireView().findViewById<TextView>(R.id.n4).text = "会员已到期"
    }
  }

  override fun getUserInfoFail() {

  }

  /**
   * Dismissing the dialog without confirming leaves the download running and the row unchanged.
   */
  override fun onCancel() {

  }

  /**
   * Stops listening before cancelling the download. The lines after updateDownloadLayout then
   * force the new-version text and a restart action, whatever state it chose.
   */
  override fun onSure() {
    activity?.let { Toast.makeText(it, "已取消下载更新", Toast.LENGTH_SHORT).show() }
    UpdateManager.getInstance().removeDownloadListener(this)
    UpdateManager.getInstance().cancelDownload()
    updateDownloadLayout()
    requireView().findViewById<TextView>(R.id.V1).text = "有新版本更新"
    requireView().findViewById<TextView>(R.id.V1).setTextColor(Color.parseColor("#f7534f"))
    requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener {
      UpdateManager.getInstance().downLoadApk(updateBean!!.download_url!!, updateBean!!.new_version!!, this@UserFragment)
      activity?.let { Toast.makeText(it, "正在下载最新版本", Toast.LENGTH_SHORT).show() }
    }
  }

  /**
   * Assigned in onViewCreated. While null, setOnClickListener(null) would clear the K1 action
   * instead of setting one.
   */
  var cancelDownloadListener: View.OnClickListener? = null
  var openApkListener: View.OnClickListener? = null

  /**
   * Shows the stored progress and makes the row open the cancel dialog.
   */
  override fun onDownloadStart() {
    requireView().findViewById<TextView>(R.id.V1).text = "正在下载最新版本：${UpdateManager.getInstance().downloadProgress}%"
    requireView().findViewById<TextView>(R.id.V1).setTextColor(resources.getColor(R.color.text_light_grey))
    requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener(cancelDownloadListener)
  }

  /**
   * A progress of -1 means failure: stop listening and offer a restart. A value below 100 shows
   * the percentage and re-adds this listener on each call. A value of 100 or more switches the row
   * to install, stops listening and calls openApk at once.
   */
  override fun onDownloadProgress(progress: Int) {
    if (progress == -1) {
      activity?.let { Toast.makeText(it, "下载失败，请重试", Toast.LENGTH_SHORT).show() }
      UpdateManager.getInstance().removeDownloadListener(this)

      requireView().findViewById<TextView>(R.id.V1).text = "有新版本更新"
      requireView().findViewById<TextView>(R.id.V1).setTextColor(Color.parseColor("#f7534f"))
      requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener {
        UpdateManager.getInstance().downLoadApk(updateBean!!.download_url!!, updateBean!!.new_version!!, this@UserFragment)
        activity?.let { Toast.makeText(it, "正在下载最新版本", Toast.LENGTH_SHORT).show() }
      }
      return
    }
    if (progress < 100) {
      requireView().findViewById<TextView>(R.id.V1).text = "正在下载最新版本：${progress}%"
      requireView().findViewById<TextView>(R.id.V1).setTextColor(resources.getColor(R.color.text_light_grey))
      UpdateManager.getInstance().addDownloadListener(this)
      requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener(cancelDownloadListener)
    } else {
      requireView().findViewById<TextView>(R.id.V1).text = "新版本下载完成，立即更新"
      requireView().findViewById<TextView>(R.id.V1).setTextColor(resources.getColor(R.color.ent_c6))
      requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener(openApkListener)
      UpdateManager.getInstance().removeDownloadListener(this)

      //判断是否存在文件
      UpdateManager.getInstance().openApk(updateBean!!.new_version!!)
    }
  }

  /**
   * Runs on every resume, so a change to App.mode made while away shows on return. Any mode other
   * than the three listed leaves the text unchanged.
   */
  override fun onResume() {
    super.onResume()
    when (App.mode) {
      AppCompatDelegate.MODE_NIGHT_YES -> {
        themeTv?.text = "暗黑模式"
      }
      AppCompatDelegate.MODE_NIGHT_NO -> {
        themeTv?.text = "明亮模式"
      }
      AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> {
        themeTv?.text = "跟随系统"
      }
    }
  }
}
