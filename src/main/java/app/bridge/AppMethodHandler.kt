/*
 * Answers Flutter method-channel calls from the host activity, and the constructor's mode decides
 * which group of method names one instance serves: window metrics, notification clearing, ad SDK
 * startup and reward ads, channel, update-APK and device id lookups, QQ and WeChat login and
 * WeChat payment, or storage permission and database backups. Most calls are answered at once
 * through the MethodChannel.Result. Flows that hand control to another screen or app instead store
 * the Result in a field of the activity, such as pendingCallback, pendingPermissionResult,
 * pendingFileResult or pendingRestoreResult, and return without answering. The backup methods
 * share one folder lookup: they list the children of a tree URI through DocumentsContract and
 * match files by display name. Any name a group does not know is answered with notImplemented.
 */
package app.bridge

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.adshell.loader.AdSdkInit
import com.adshell.starter.AdSdkStart
import com.galbevel.buxue.MainActivity
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.comm.managers.GDTAdSdk
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import qqconfig.QqConfig

import adsupport.AdLoadType
import adsupport.RewardAdParams
import adsupport.TtAppContextHolder
import adsupport.TtAdConfig
import adsupport.TtAdConfigHolder
import adsupport.TtAdSdk

import backupmodel.BackupEntry
import backupmodel.BackupName

import qqlog.SdkLog

import qqutil.ApkChannelLocator
import qqutil.ApkChannelReader
import qqutil.DeviceInfoHolder
import qqutil.ContextHolder

import qqopen.ApiReporter

import appchannel.ChannelHelper

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import common.Analytics
import common.TtInitCallback

/**
 * The activity supplies the window metrics, the cached device id, the request codes and the
 * pending-result fields that the branches below read and write, so this handler holds no state of
 * its own beyond activity and mode.
 */
class AppMethodHandler(val activity: MainActivity, val mode: Int) : MethodChannel.MethodCallHandler {

    // mode selects which group of channel methods this handler serves

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Modes 0 to 4 each have their own branch, and any other value falls to the final else, so
        // the storage and backup group is the default rather than a fifth numbered mode.
        when (mode) {
            0 -> {
                when (call.method) {
                    "getWindowMode" -> {
                        // The value is passed to the channel codec as the activity holds it, with
                        // no conversion.
                        result.success(activity.windowMode)
                    }
                    "getNavigationBarHeight" -> {
                        // A failure is reported as an ERROR result with the exception message as
                        // details, so the exception never leaves onMethodCall.
                        try {
                            result.success(activity.getNavigationBarHeight())
                        } catch (e: Exception) {
                            result.error("ERROR", "Failed to get navigation bar height", e.message)
                        }
                    }
                    "getStatusBarHeight" -> {
                        try {
                            result.success(activity.getStatusBarHeight())
                        } catch (e: Exception) {
                            result.error("ERROR", "Failed to get status bar height", e.message)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
            1 -> {
                // This mode serves only clearNotification, and every other name is answered with
                // notImplemented.
                if (call.method == "clearNotification") {
                    try {
                        // The cast assumes the system returns a NotificationManager for this
                        // service name, and a failure anywhere in the block below becomes an ERROR
                        // result.
                        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Clearing is done in four passes: cancelAll, a fixed list of ids, each id
                        // still reported active, and a last cancelAll posted to the main thread.
                        // Cancelling an id that has nothing posted does nothing, so the repeated
                        // passes are harmless.
                        notificationManager.cancelAll()
                        // These ids are cancelled one by one even though cancelAll ran just above.
                        val knownIds = listOf(1, 100, 101, 200, 201, 1000, 1001)
                        for (id in knownIds) {
                            notificationManager.cancel(id)
                        }
                        try {
                            // A failure while listing active notifications is only printed with
                            // its message, and the call still goes on to answer true.
                            val activeNotifications = notificationManager.activeNotifications
                            if (activeNotifications != null) {
                                for (sbn in activeNotifications) {
                                    // Only the id is passed, so each cancel here matches
                                    // notifications posted without a tag.
                                    notificationManager.cancel(sbn.id)
                                }
                            }
                        } catch (e: Exception) {
                            println("无法获取活跃通知: ${e.message}")
                        }
                        val handler = Handler(Looper.getMainLooper())
                        // The posted cancelAll runs on a later turn of the main looper, after
                        // result.success below has already been sent, so the answer does not wait
                        // for it.
                        handler.post { notificationManager.cancelAll() }
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("ERROR", "Failed to clear notification", e.message)
                    }
                } else {
                    result.notImplemented()
                }
            }
            2 -> {
                when (call.method) {
                    "initSdk" -> {
                        // The order of the steps matters: the config is stored in TtAdConfigHolder
                        // and read back, the context is set, the SDK is started, and only then is
                        // initialize called with that config.
                        val adConfig = AdInitConfig()
                        val ttAdConfig = TtAdConfig()
                        ttAdConfig.enabled = true
                        ttAdConfig.initConfig = adConfig
                        AdSdkInit.init(activity)
                        TtAdConfigHolder.config = ttAdConfig
                        val storedConfig = TtAdConfigHolder.config
                        // The config was assigned just above, so this throws only if the holder
                        // does not keep it, and the exception leaves onMethodCall without
                        // answering result.
                        if (storedConfig == null) {
                            throw IllegalArgumentException("TTAdConfig is null, please check.")
                        }
                        TtAppContextHolder.setContext(activity)
                        // AdSdkStart.start runs after TtAppContextHolder has its context, which
                        // appContext() reads in the next lines.
                        AdSdkStart.start()
                        val callback = TtInitCallback()
                        // A null config here throws out of onMethodCall in the same way, before
                        // initialize runs.
                        val config = TtAdConfigHolder.config ?: throw IllegalArgumentException("TTAdConfig is null, please exec TTAdSdk.init before TTAdSdk.start.")
                        val appContext = TtAppContextHolder.appContext()
                        // The read-back config, the application context from TtAppContextHolder, and
                        // the init callback are handed to initialize.
                        TtAdSdk.instance.initialize(appContext, config, callback)
                        // The GDT SDK is set up without starting and then started with a separate
                        // listener.
                        GDTAdSdk.initWithoutStart(activity, "YOUR_GDT_APP_ID")
                        GDTAdSdk.start(GdtStartListener())
                        // Success is sent as soon as these calls return, without waiting for
                        // TtInitCallback or GdtStartListener to be called.
                        result.success(null)
                    }
                    "showAd" -> {
                        // The Ref holders are mutable boxes handed to RewardAdListener together
                        // with result, so this branch answers nothing itself and leaves the reply
                        // to the listener.
                        val rewardState = Ref.BooleanRef()
                        val adRef = Ref.ObjectRef<Any?>()
                        // The ad native object is built from the application context, not the
                        // activity.
                        val ttAdNative = TtAdSdk.instance.adManager().createAdNative(activity.applicationContext)
                        // The request asks for one ad with sound on, autoplay and deep links
                        // allowed, and fixes the image size at 640 by 320 with no express size.
                        val adParams = RewardAdParams()
                        adParams.adId = "YOUR_PANGLE_SLOT_ID"
                        adParams.adCount = 1
                        adParams.supportDeepLink = true
                        adParams.videoMuted = false
                        adParams.imageWidth = 640
                        adParams.imageHeight = 320
                        adParams.expressWidth = 0.0f
                        adParams.expressHeight = 0.0f
                        adParams.mediaExtra = null
                        adParams.userId = "defaultUser"
                        adParams.orientation = 2
                        adParams.autoPlay = true
                        adParams.primeRit = null
                        adParams.adLoadSeq = 0
                        adParams.creativeId = null
                        adParams.ext = null
                        adParams.bidAdm = null
                        adParams.nativeAdType = 0
                        adParams.userData = null
                        adParams.rewardName = null
                        // The load type is set to LOAD for a plain load request.
                        adParams.adLoadType = AdLoadType.LOAD
                        adParams.linkId = null
                        adParams.rewardAmount = 0
                        // Loading runs through the listener, which receives the reward state, the
                        // result, the ad holder and the activity.
                        ttAdNative.loadRewardVideoAd(adParams, RewardAdListener(rewardState, result, adRef, activity))
                    }
                    "showGdtAd" -> {
                        // The test marker is printed to standard output each time this method
                        // runs.
                        println("adtest2:showgdtad")
                        val rewardState = Ref.BooleanRef()
                        // The wrapper is created before the ad so that the listener built with it
                        // can reach the ad once the assignment below fills it; until then its
                        // element is null.
                        val rewardVideoADWrapper = Ref.ObjectRef<RewardVideoAD>()
                        val rewardVideoAD = RewardVideoAD(
                            activity,
                            "YOUR_GDT_POS_ID",
                            RewardAdListener(rewardVideoADWrapper, result, rewardState, activity)
                        )
                        rewardVideoADWrapper.element = rewardVideoAD
                        // Loading starts only after the wrapper holds the ad, so any callback the
                        // load triggers finds the ad in it.
                        rewardVideoAD.loadAD()
                    }
                    else -> result.notImplemented()
                }
            }
            3 -> {
                when (call.method) {
                    "getChannel" -> {
                        // An empty channel string is reported as default, so the caller never
                        // receives an empty channel name.
                        val channel = ChannelHelper.getChannel(activity)
                        if (channel.isNotEmpty()) {
                            result.success(channel)
                        } else {
                            result.success("default")
                        }
                    }
                    "installApk" -> {
                        try {
                            // The version picks the file name: version 1.2.3 gives
                            // files/ota_update/ota_update_1.2.3.apk, and a null or empty version
                            // gives ota_update.apk. checkApkFile uses the same rule, so both
                            // methods look at the same file.
                            val version = call.argument<String>("version")
                            val apkFileName = if (version.isNullOrEmpty()) "ota_update.apk" else "ota_update_$version.apk"
                            val apkFile = File(activity.filesDir, "ota_update/$apkFileName")
                            // Only existence is checked here, so a zero-length file still reaches
                            // the installer, unlike checkApkFile, which also requires a length
                            // above zero.
                            if (apkFile.exists()) {
                                // FileProvider turns the file into a content URI under the
                                // authority packageName plus .ota_update_provider. If no declared
                                // provider covers this path, getUriForFile throws, and that ends
                                // in an INSTALL_ERROR result.
                                val apkUri = FileProvider.getUriForFile(activity, "${activity.packageName}.ota_update_provider", apkFile)
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                                // NEW_TASK starts the installer in its own task, and the read
                                // grant lets it open the content URI.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                activity.startActivity(intent)
                                // True means only that the installer screen was started, not that
                                // the package was installed.
                                result.success(true)
                            } else {
                                // A missing file is answered with false rather than an error.
                                result.success(false)
                            }
                        } catch (e: Exception) {
                            result.error("INSTALL_ERROR", e.message, null)
                        }
                    }
                    "checkApkFile" -> {
                        val version = call.argument<String>("version")
                        val apkFileName = if (version.isNullOrEmpty()) "ota_update.apk" else "ota_update_$version.apk"
                        val apkFile = File(activity.filesDir, "ota_update/$apkFileName")
                        // A file of zero bytes counts as missing, so an empty download is not
                        // reported as ready.
                        val exists = apkFile.exists() && apkFile.length() > 0
                        result.success(exists)
                    }
                    "jumpToMarket" -> {
                        // The market link names a fixed package id, not the one read from the
                        // running app.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galbevel.buxue"))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            // The intent starts from the application context, which is not an
                            // activity, so it relies on the NEW_TASK flag added above. If no app
                            // handles the market link, the exception is caught, a toast is shown
                            // and the answer is false.
                            activity.applicationContext.startActivity(intent)
                            result.success(true)
                        } catch (e: Exception) {
                            Toast.makeText(activity, "打开应用市场失败", Toast.LENGTH_SHORT).show()
                            result.success(false)
                        }
                    }
                    "getDeviceId" -> {
                        // The id is worked out once and cached in activity.deviceId, and later
                        // calls return the cache.
                        if (activity.deviceId.isEmpty()) {
                            // The id is taken from ANDROID_ID first. Only when that is empty does
                            // the code fall back to a value stored in the preferences file giant,
                            // and then to a new random UUID that is saved there. For example, with
                            // an empty ANDROID_ID and nothing stored, a UUID is generated, written
                            // and returned, and a later run reads the same value back from the
                            // preferences.
                            var deviceIdFinal = ""
                            var deviceId: String? = null
                            try {
                                // A failure to read ANDROID_ID leaves deviceId null, which the
                                // next check turns into an empty string.
                                deviceId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
                            } catch (e: Exception) {
                                // treated as no id
                            }
                            if (deviceId == null) {
                                deviceId = ""
                            }
                            if (TextUtils.isEmpty(deviceId)) {
                                var newId: String? = null
                                try {
                                    // Mode 0 opens the preferences as private to the app.
                                    val prefs = activity.getSharedPreferences("giant", 0)
                                    deviceId = prefs.getString("deviceId", "")
                                    if (deviceId == null || deviceId.isEmpty()) {
                                        newId = UUID.randomUUID().toString()
                                        val editor = prefs.edit()
                                        editor.putString("deviceId", newId)
                                        // commit writes synchronously, so the new id is on disk
                                        // before it is returned.
                                        editor.commit()
                                        deviceId = newId
                                    }
                                } catch (e: Exception) {
                                    // If the exception comes after the UUID was made, that unsaved
                                    // UUID is still used. If it comes earlier, newId is null and
                                    // the id falls back to an empty string.
                                    e.printStackTrace()
                                    deviceId = newId
                                }
                                if (deviceId == null) {
                                    deviceId = ""
                                }
                            }
                            if (!TextUtils.isEmpty(deviceId)) {
                                deviceIdFinal = deviceId
                            }
                            // An empty result leaves the cache empty, so the next call repeats the
                            // whole lookup instead of returning a cached blank.
                            activity.deviceId = deviceIdFinal
                        }
                        result.success(activity.deviceId)
                    }
                    else -> result.notImplemented()
                }
            }
            4 -> {
                when (call.method) {
                    "loginWithQQ" -> {
                        // The result is kept in activity.pendingCallback and is not answered in
                        // this branch, except by the valid-session path below, which calls
                        // qqLoginListener.onComplete directly.
                        activity.pendingCallback = result
                        val model = Build.MODEL
                        SdkLog.i("openSDK_LOG.Tencent", "setIsPermissionGranted, isPermissionGranted: true, model = $model")
                        // A null or blank Build.MODEL is replaced by unknown, so the model passed
                        // on is never blank.
                        val finalModel = if (model == null || model.trim().isEmpty()) {
                            SdkLog.e("openSDK_LOG.Tencent", "setIsPermissionGranted error! model= [$model]")
                            "unknown"
                        } else {
                            model
                        }
                        // The permission flag is set before the instance is created below.
                        ApiReporter.permissionGranted = true
                        val deviceInfo = DeviceInfoHolder.instance
                        val contextObj = ContextHolder.appContext
                        SdkLog.i("openSDK_LOG.DeviceInfoUtils", "setBuildModel, model = $finalModel")
                        if (finalModel.trim().isEmpty()) {
                            deviceInfo.buildModel = ""
                            if (contextObj != null) {
                                contextObj.getSharedPreferences("device_info_file", Context.MODE_MULTI_PROCESS)
                                    .edit()
                                    .remove("build_model")
                                    .commit()
                            }
                        } else {
                            // The model is cached in DeviceInfoHolder and in the device_info_file
                            // preferences under build_model, and it is written only when it
                            // differs from the cached value. For example, a cached ABC-1 with a
                            // current ABC-1 writes nothing, while a cached null takes the update
                            // path.
                            val currentModel = deviceInfo.buildModel
                            if (currentModel != null && currentModel == finalModel) {
                                SdkLog.i("openSDK_LOG.DeviceInfoUtils", "setBuildModel, needn't update sp.")
                            } else {
                                deviceInfo.buildModel = finalModel
                                if (contextObj != null) {
                                    // The preferences are written only when an application context
                                    // is available, but the in-memory model is updated in either
                                    // case.
                                    contextObj.getSharedPreferences("device_info_file", Context.MODE_MULTI_PROCESS)
                                        .edit()
                                        .putString("build_model", deviceInfo.buildModel)
                                        .commit()
                                    SdkLog.i("openSDK_LOG.DeviceInfoUtils", "setBuildModel, update sp.")
                                }
                            }
                        }
                        // The custom logger is installed on SdkLog before the instance is created,
                        // and that installation is reported through ApiReporter.
                        val logger = TencentLogger()
                        SdkLog.i("openSDK_LOG.Tencent", "setCustomLogger")
                        ApiReporter.report("setCustomLogger")
                        SdkLog.logger().customLogger = logger
                        val applicationContext = activity.applicationContext
                        // Creation and its report run while holding the lock on the ApiReporter
                        // class, so they do not interleave with other code that locks on the same
                        // class. A null instance ends the branch without starting a login or
                        // answering result.
                        val instance = synchronized(ApiReporter::class.java) {
                            val tencent = ApiReporter.create(applicationContext)
                            SdkLog.i("openSDK_LOG.Tencent", "createInstance()  -- start, appId = YOUR_QQ_APP_ID, authorities=com.galbevel.buxue.buxue.fileprovider")
                            ApiReporter.report("createInstance_authority", "appid", "YOUR_QQ_APP_ID", "authorities", "com.galbevel.buxue.buxue.fileprovider")
                            if (tencent == null) {
                                SdkLog.i("openSDK_LOG.Tencent", "null == tencent set mAuthorities fail")
                            }
                            tencent
                        }
                        if (instance != null) {
                            // The session comes from the instance's qqAuth, and its validity is
                            // both logged and tracked through Analytics before the choice below.
                            val session = instance.qqAuth.session
                            SdkLog.i("openSDK_LOG.QQAuth", "isSessionValid(), result = ${if (session.isSessionValid) "true" else "false"}")
                            val isSessionValid = session.isSessionValid
                            SdkLog.i("openSDK_LOG.Tencent", "isSessionValid() isvalid =$isSessionValid")
                            Analytics.getInstance().track("isSessionValid", "", isSessionValid)
                            // Login starts only when the stored session is invalid. A valid session
                            // answers the pending result at once with its own token, in the form a
                            // login's answer takes.
                            if (!isSessionValid) {
                                val listener = activity.qqLoginListener
                                SdkLog.i("openSDK_LOG.Tencent", "login() with activity, scope is all")
                                ApiReporter.report("login_scope", "scope", "all")
                                val qqAuth = instance.qqAuth
                                SdkLog.i("openSDK_LOG.QQAuth", "login()")
                                SdkLog.i("openSDK_LOG.QQAuth", "-->login activity: $activity")
                                try {
                                    // The OEM path is tried first: the app's APK path is located
                                    // and a channel id is read from it. Only a non-empty id
                                    // switches QqConfig to OEM login with the channel fields set.
                                    val filePath = ApkChannelLocator.findApkPath(activity)
                                    if (filePath != null) {
                                        val channelId = ApkChannelReader.readChannelId(File(filePath))
                                        if (!TextUtils.isEmpty(channelId)) {
                                            SdkLog.d("openSDK_LOG.QQAuth", "-->login channelId: $channelId")
                                            SdkLog.i("openSDK_LOG.QQAuth", "loginWithOEM")
                                            QqConfig.oemLogin = true
                                            // The channel id and channel both receive the same
                                            // string read from the APK.
                                            val channelIdStr = if (channelId == "") "null" else channelId
                                            QqConfig.channelId = channelIdStr
                                            QqConfig.channel = channelIdStr
                                            // extra is set to the four-letter string null, not to
                                            // a null reference.
                                            QqConfig.extra = "null"
                                            qqAuth.authManager.login(activity, listener)
                                            // This returns from onMethodCall itself, so the plain
                                            // login below is skipped once the OEM login has
                                            // started.
                                            return
                                        }
                                    }
                                } catch (th: Throwable) {
                                    // Any Throwable while locating or reading the APK is logged
                                    // and the flow falls through to the plain login, so an
                                    // unreadable APK does not stop the login.
                                    SdkLog.e("openSDK_LOG.QQAuth", "-->login get channel id exception.", th)
                                }
                                SdkLog.w("openSDK_LOG.QQAuth", "-->login channelId is null ")
                                // oemLogin is reset to false before the plain login, so a value
                                // left over from an earlier OEM login does not carry into this
                                // one.
                                QqConfig.oemLogin = false
                                qqAuth.authManager.login(activity, listener)
                            } else {
                                // expires_in is the remaining lifetime in whole seconds: an
                                // expiresAt 7,200,000 milliseconds ahead of now gives 7200, and
                                // integer division drops any part of a second.
                                activity.qqLoginListener.onComplete(JSONObject().put("openid", session.openId).put("access_token", session.accessToken)
                                    .put("expires_in", (session.expiresAt - System.currentTimeMillis()) / 1000))
                            }
                        }
                    }
                    "loginWithWeChat" -> {
                        // The result is stored before sendReq so that a reply arriving later can
                        // find it, and it is cleared again below if the request is not sent.
                        activity.pendingCallback = result
                        val req = SendAuth.Req()
                        // The scope asks for user info, and the state value nce_login goes out
                        // with the request.
                        req.scope = "snsapi_userinfo"
                        req.state = "nce_login"
                        val api = WXAPIFactory.createWXAPI(activity.applicationContext, "YOUR_WECHAT_APP_ID")
                        // Without WeChat installed the request is not sent, and the call is answered here.
                        if (!api.sendReq(req)) { activity.pendingCallback = null; result.error("WECHAT_UNAVAILABLE", "WeChat request not sent", null) }
                    }
                    "payByWechat" -> {
                        activity.pendingCallback = result
                        val payReq = PayReq()
                        // Each pay field is read from the call arguments under these exact keys,
                        // and a missing key leaves that field null. The packageValue key is
                        // camelCase while the others are lowercase, so the Dart side must send
                        // that key in the same form.
                        payReq.appId = call.argument<String>("appid")
                        payReq.partnerId = call.argument<String>("partnerid")
                        payReq.prepayId = call.argument<String>("prepayid")
                        payReq.timeStamp = call.argument<String>("timestamp")
                        payReq.sign = call.argument<String>("sign")
                        payReq.nonceStr = call.argument<String>("noncestr")
                        payReq.packageValue = call.argument<String>("packageValue")
                        // The same WeChat app id as the login branch is used, and a request that
                        // is not sent clears pendingCallback before the error is sent, so no
                        // result is left waiting.
                        if (!WXAPIFactory.createWXAPI(activity.applicationContext, "YOUR_WECHAT_APP_ID").sendReq(payReq)) { activity.pendingCallback = null; result.error("WECHAT_UNAVAILABLE", "WeChat request not sent", null) }
                    }
                    else -> result.notImplemented()
                }
            }
            else -> {
                when (call.method) {
                    "checkStoragePermission" -> {
                        // On API 33 and above the answer is true without any check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            result.success(true)
                        } else {
                            val readGranted = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED
                            val writeGranted = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED
                            // Both read and write must be granted for the answer to be true, and
                            // one denied permission makes it false.
                            result.success(readGranted && writeGranted)
                        }
                    }
                    "requestStoragePermission" -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            result.success(true)
                        } else {
                            // The result waits in pendingPermissionResult, and the answer to the
                            // request comes back to the activity under permissionRequestCode. A
                            // second call before the first is answered replaces the stored result.
                            activity.pendingPermissionResult = result
                            ActivityCompat.requestPermissions(
                                activity,
                                arrayOf(
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ),
                                activity.permissionRequestCode
                            )
                        }
                    }
                    "selectBackupDirectory" -> {
                        // The result waits in pendingFileResult while the system folder picker is
                        // open. The directoryUri that the backup methods below parse is a tree URI
                        // of the kind this picker returns.
                        activity.pendingFileResult = result
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                        activity.startActivityForResult(intent, activity.filePickRequestCode)
                    }
                    "selectAndRestoreBackupFile" -> {
                        val localDbPath = call.argument<String>("localDbPath")
                        // A null path is rejected before any pending state is set, so the activity
                        // is left unchanged.
                        if (localDbPath == null) {
                            result.error("INVALID_ARGUMENTS", "localDbPath cannot be null", null)
                        } else {
                            // The result and the target path are both stored before the picker
                            // opens, because the pick arrives later through restorePickRequestCode
                            // and needs the path to restore into.
                            activity.pendingRestoreResult = result
                            activity.pendingRestoreDbPath = localDbPath
                            try {
                                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                                intent.addCategory(Intent.CATEGORY_OPENABLE)
                                intent.type = "*/*"
                                activity.startActivityForResult(intent, activity.restorePickRequestCode)
                            } catch (e: Exception) {
                                // If the picker cannot be started, both pending fields are
                                // cleared, so no stale result or path remains for a later pick.
                                activity.pendingRestoreResult = null
                                activity.pendingRestoreDbPath = null
                                result.error("ERROR", "Failed to start document picker: ${e.message}", null)
                            }
                        }
                    }
                    "backupDatabase" -> {
                        // Backup finds a child of the chosen folder whose display name equals
                        // fileName (default buxue_backup.db), creates that document if none is
                        // found, and then copies the local database file into it.
                        val directoryUri = call.argument<String>("directoryUri")
                        val localDbPath = call.argument<String>("localDbPath")
                        val fileName = call.argument<String>("fileName") ?: "buxue_backup.db"
                        if (directoryUri != null && localDbPath != null) {
                            try {
                                val treeUri = Uri.parse(directoryUri)
                                // getTreeDocumentId throws for a URI that is not a tree URI, and
                                // the catch below reports that as BACKUP_FAILED.
                                val parentDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
                                val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId)
                                val projection = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                // The scan checks names one by one and stops at the first exact
                                // match, so with duplicate names the first row the provider
                                // returns wins. A null cursor leaves backupFileUri null, which
                                // leads to creation below.
                                var backupFileUri: Uri? = activity.contentResolver.query(childrenUri, projection, null, null, null)?.use { cursor ->
                                    val documentIdIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
                                    val displayNameIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                    var foundUri: Uri? = null
                                    while (cursor.moveToNext()) {
                                        val displayName = cursor.getString(displayNameIndex)
                                        if (displayName == fileName) {
                                            val documentId = cursor.getString(documentIdIndex)
                                            foundUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId)
                                            break
                                        }
                                    }
                                    foundUri
                                }
                                if (backupFileUri == null) {
                                    val parentDocumentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, parentDocumentId)
                                    // createDocument can return null, and that case is answered
                                    // with CREATE_FILE_FAILED just below.
                                    backupFileUri = DocumentsContract.createDocument(activity.contentResolver, parentDocumentUri, "application/octet-stream", fileName)
                                }
                                if (backupFileUri == null) {
                                    result.error("CREATE_FILE_FAILED", "Failed to create backup file document", null)
                                    // This return leaves onMethodCall, so the code below runs only
                                    // with a target document in hand.
                                    return
                                }
                                val localDbFile = File(localDbPath)
                                if (!localDbFile.exists()) {
                                    result.error("LOCAL_DB_NOT_FOUND", "Local database file does not exist", null)
                                    return
                                }
                                val localFileInputStream = FileInputStream(localDbFile)
                                // The input is closed by use, also when the output can't be opened.
                                localFileInputStream.use { inputStream ->
                                    val outputStream = activity.contentResolver.openOutputStream(backupFileUri, "rwt")
                                    if (outputStream == null) {
                                        result.error("WRITE_ERROR", "Failed to open output stream for backup file", null)
                                        // This return exits onMethodCall from inside the use
                                        // block, and the input stream is still closed on the way
                                        // out.
                                        return
                                    }
                                    outputStream.use { output ->
                                        inputStream.copyTo(output)
                                    }
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                // The stack trace text is sent as the error details, so the caller
                                // receives it along with the message.
                                result.error("BACKUP_FAILED", "Backup failed: ${e.message}", e.stackTraceToString())
                            }
                        } else {
                            result.error("INVALID_ARGUMENTS", "directoryUri and localDbPath cannot be null", null)
                        }
                    }
                    "restoreDatabase" -> {
                        // Restore uses the same name lookup as backup. A missing backup is
                        // answered with false rather than an error, so the caller can tell no
                        // backup apart from a failed restore.
                        val directoryUri = call.argument<String>("directoryUri")
                        val localDbPath = call.argument<String>("localDbPath")
                        val fileName = call.argument<String>("fileName") ?: "buxue_backup.db"
                        if (directoryUri != null && localDbPath != null) {
                            try {
                                val treeUri = Uri.parse(directoryUri)
                                val parentDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
                                val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId)
                                val projection = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                val backupFileUri: Uri? = activity.contentResolver.query(childrenUri, projection, null, null, null)?.use { cursor ->
                                    val documentIdIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
                                    val displayNameIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                    var foundUri: Uri? = null
                                    while (cursor.moveToNext()) {
                                        val displayName = cursor.getString(displayNameIndex)
                                        if (displayName == fileName) {
                                            val documentId = cursor.getString(documentIdIndex)
                                            foundUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId)
                                            break
                                        }
                                    }
                                    foundUri
                                }
                                if (backupFileUri == null) {
                                    result.success(false)
                                    return
                                }
                                // openInputStream returning null is reported as READ_ERROR, and a
                                // thrown exception here reaches the RESTORE_FAILED catch instead.
                                val inputStream = activity.contentResolver.openInputStream(backupFileUri)
                                if (inputStream == null) {
                                    result.error("READ_ERROR", "Failed to open input stream for backup file", null)
                                    return
                                }
                                val localDbFile = File(localDbPath)
                                val parentDir = localDbFile.parentFile
                                // The result of mkdirs is ignored. If the folder still cannot be
                                // written, FileOutputStream throws and the call ends as
                                // RESTORE_FAILED.
                                parentDir?.mkdirs()
                                // Both streams are closed by use, even when opening the output or
                                // the copy throws.
                                inputStream.use { input ->
                                    val outputStream = FileOutputStream(localDbFile)
                                    outputStream.use { output ->
                                        input.copyTo(output)
                                    }
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("RESTORE_FAILED", "Restore failed: ${e.message}", e.stackTraceToString())
                            }
                        } else {
                            result.error("INVALID_ARGUMENTS", "directoryUri and localDbPath cannot be null", null)
                        }
                    }
                    "cleanupOldBackups" -> {
                        val directoryUri = call.argument<String>("directoryUri")
                        // keepCount defaults to 2 when the argument is missing. With 0, every
                        // matching backup is deleted, and a negative value makes the first index
                        // negative, so the list access throws and the call ends with an ERROR
                        // result before any deletion.
                        val keepCount = call.argument<Int>("keepCount") ?: 2
                        if (directoryUri != null) {
                            try {
                                val treeUri = Uri.parse(directoryUri)
                                val parentDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
                                val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId)
                                val projection = arrayOf(
                                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                    DocumentsContract.Document.COLUMN_LAST_MODIFIED
                                )
                                val backupFiles = mutableListOf<BackupEntry>()
                                activity.contentResolver.query(childrenUri, projection, null, null, null)?.use { cursor ->
                                    val documentIdIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
                                    val displayNameIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                    val lastModifiedIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
                                    while (cursor.moveToNext()) {
                                        val documentId = cursor.getString(documentIdIndex)
                                        // A null display name becomes an empty string, which fails
                                        // the .db test, so such rows are skipped.
                                        val displayName = cursor.getString(displayNameIndex) ?: ""
                                        val lastModified = cursor.getLong(lastModifiedIndex)
                                        // Only names ending in .db with one of the two known
                                        // prefixes count. For example, buxue_backup_7.db and
                                        // newconcept_backup.db count, while notes.db and
                                        // buxue_backup.db.tmp do not, so other files in the folder
                                        // are never deleted.
                                        if (displayName.endsWith(".db")) {
                                            val isValid = displayName == "buxue_backup.db" ||
                                                    displayName.startsWith("buxue_backup_") ||
                                                    displayName == "newconcept_backup.db" ||
                                                    displayName.startsWith("newconcept_backup_")
                                            if (isValid) {
                                                backupFiles.add(BackupEntry(documentId, displayName, lastModified))
                                            }
                                        }
                                    }
                                }
                                if (backupFiles.size > 1) {
                                    // sortByDescending is stable, so files with equal modification
                                    // times keep the order the provider returned them in.
                                    backupFiles.sortByDescending { it.lastModified }
                                }
                                // Entries before index keepCount survive and the rest are deleted,
                                // so the newest-first order decides which files are kept.
                                // For example, with 5 matching files and keepCount 2, indices 2, 3
                                // and 4 are deleted.
                                if (backupFiles.size > keepCount) {
                                    for (i in keepCount until backupFiles.size) {
                                        val oldFile = backupFiles[i]
                                        val oldDocumentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, oldFile.documentId)
                                        // A deletion that throws stops the loop and answers ERROR,
                                        // while the files already deleted stay deleted.
                                        DocumentsContract.deleteDocument(activity.contentResolver, oldDocumentUri)
                                    }
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("ERROR", e.message, null)
                            }
                        } else {
                            result.error("INVALID_ARGUMENTS", "directoryUri cannot be null", null)
                        }
                    }
                    "checkBackupFileExists" -> {
                        val directoryUri = call.argument<String>("directoryUri")
                        // The match is an exact, case-sensitive comparison of display names
                        // against fileName, which defaults to buxue_backup.db.
                        val fileName = call.argument<String>("fileName") ?: "buxue_backup.db"
                        if (directoryUri != null) {
                            try {
                                val treeUri = Uri.parse(directoryUri)
                                val parentDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
                                val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId)
                                val projection = arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                var exists = false
                                // A null cursor leaves exists false, so an unreadable folder is
                                // answered as not found rather than as an error.
                                activity.contentResolver.query(childrenUri, projection, null, null, null)?.use { cursor ->
                                    val displayNameIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                    while (cursor.moveToNext()) {
                                        val displayName = cursor.getString(displayNameIndex)
                                        if (displayName == fileName) {
                                            exists = true
                                            break
                                        }
                                    }
                                }
                                result.success(exists)
                            } catch (e: Exception) {
                                result.error("CHECK_FAILED", "Failed to check backup file: ${e.message}", null)
                            }
                        } else {
                            result.error("INVALID_ARGUMENTS", "directoryUri cannot be null", null)
                        }
                    }
                    "getMostRecentBackup" -> {
                        // The same name filter as cleanupOldBackups applies, so the file this
                        // method reports is one that cleanup would count and could keep.
                        val directoryUri = call.argument<String>("directoryUri")
                        if (directoryUri != null) {
                            try {
                                Log.d("BackupDebug", "getMostRecentBackup direct query for URI: $directoryUri")
                                val treeUri = Uri.parse(directoryUri)
                                val parentDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
                                val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId)
                                val projection = arrayOf(
                                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                    DocumentsContract.Document.COLUMN_LAST_MODIFIED
                                )
                                val backupFiles = mutableListOf<BackupName>()
                                activity.contentResolver.query(childrenUri, projection, null, null, null)?.use { cursor ->
                                    val displayNameIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                    val lastModifiedIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
                                    while (cursor.moveToNext()) {
                                        val displayName = cursor.getString(displayNameIndex) ?: ""
                                        val lastModified = cursor.getLong(lastModifiedIndex)
                                        if (displayName.endsWith(".db")) {
                                            val isValid = displayName == "buxue_backup.db" ||
                                                    displayName.startsWith("buxue_backup_") ||
                                                    displayName == "newconcept_backup.db" ||
                                                    displayName.startsWith("newconcept_backup_")
                                            if (isValid) {
                                                backupFiles.add(BackupName(displayName, lastModified))
                                            }
                                        }
                                    }
                                }
                                if (backupFiles.size > 1) {
                                    // The reply is the newest entry, the first after sorting.
                                    // Only its display name is returned, not a document URI.
                                    backupFiles.sortByDescending { it.lastModified }
                                }
                                // The log prints the whole list after sorting, newest first.
                                Log.d("BackupDebug", "Backup files sorted: $backupFiles")
                                if (backupFiles.isNotEmpty()) {
                                    result.success(backupFiles.first().name)
                                } else {
                                    // An empty folder, or one with no matching names, is answered
                                    // with null rather than an error.
                                    result.success(null)
                                }
                            } catch (e: Exception) {
                                Log.e("BackupDebug", "getMostRecentBackup direct query failed: ${e.message}", e)
                                // Failures are logged with their exception under BackupDebug and
                                // answered as a generic ERROR carrying the message.
                                result.error("ERROR", e.message, null)
                            }
                        } else {
                            result.error("INVALID_ARGUMENTS", "directoryUri cannot be null", null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }
}
