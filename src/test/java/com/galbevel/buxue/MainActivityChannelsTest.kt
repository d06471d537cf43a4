/*
 * Drives MainActivity's method channels the way the Flutter side does: each call goes through the
 * activity's binaryMessenger on MainActivity.CHANNELS[mode], and a Reply records the handler's
 * answer. The tests send window calls on mode 0, notifications on 1, reward videos on 2, app and
 * device calls on 3, logins on 4 and storage and backup calls on 5. Calls that wait for the user
 * (permission prompt, folder or file picker) are finished by feeding a result back through
 * Robolectric's shadows, after which the same Reply holds the answer.
 */
package com.galbevel.buxue

import adsupport.TtAdSdk
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.DocumentsContract
import com.qq.e.ads.rewardvideo.RewardVideoAD
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import qqauth.AuthManager
import java.io.File

/** The Flutter side's calls on MainActivity's channels, each group through its AppMethodHandler. */
@RunWith(RobolectricTestRunner::class)
class MainActivityChannelsTest {

    /** The reply the Flutter side reads. */
    class Reply : MethodChannel.Result {
        /**
         * Stays null until the handler answers, so null means the reply is still pending.
         */
        var answer: String? = null
        /**
         * The success result, or the error message of an error reply.
         */
        var value: Any? = null

        override fun success(result: Any?) { answer = "success"; value = result }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { answer = errorCode; value = errorMessage }
        override fun notImplemented() { answer = "notImplemented" }
    }

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Returns the Reply at once; a handler that answers later fills it in afterwards.
     */
    private fun MainActivity.send(mode: Int, method: String, args: Map<String, Any?>? = null) =
        Reply().also { binaryMessenger.send(MainActivity.CHANNELS[mode], MethodCall(method, args), it) }

    /**
     * Clears the static reward and login switches that tests set, so a granted reward or queued QQ
     * user does not carry into the next test.
     */
    @After
    fun resetStandIns() {
        TtAdSdk.grantReward = false
        RewardVideoAD.grantReward = false
        AuthManager.nextUser = null
    }

    @Test
    fun windowGroupReportsBarHeights() {
        assertTrue(activity.send(0, "getStatusBarHeight").value as Int > 0)
        assertTrue(activity.send(0, "getNavigationBarHeight").value as Int > 0)
    }

    @Test
    fun clearNotificationRemovesPostedNotifications() {
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = Notification.Builder(activity, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build()
        manager.notify(5, notification)
        manager.notify(77, notification)
        // Two ids are posted so the check below shows clearNotification removed all of them, not
        // just one.
        assertEquals(2, shadowOf(manager).size())

        assertEquals(true, activity.send(1, "clearNotification").value)
        assertEquals(0, shadowOf(manager).size())
    }

    @Test
    fun appGroupReportsChannelApkAndDeviceId() {
        assertEquals("default", activity.send(3, "getChannel").value)

        val version = mapOf("version" to "1.2")
        // Before the file exists both calls answer false; once
        // filesDir/ota_update/ota_update_1.2.apk is written, both answer true.
        assertEquals(false, activity.send(3, "checkApkFile", version).value)
        assertEquals(false, activity.send(3, "installApk", version).value)
        File(activity.filesDir, "ota_update").mkdirs()
        File(activity.filesDir, "ota_update/ota_update_1.2.apk").writeBytes(byteArrayOf(1, 2, 3))
        assertEquals(true, activity.send(3, "checkApkFile", version).value)
        assertEquals(true, activity.send(3, "installApk", version).value)
        // The install is an ACTION_VIEW whose data URI carries the ota_update_provider authority.
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("com.galbevel.buxue.ota_update_provider", install.data!!.authority)

        val id = activity.send(3, "getDeviceId").value as String
        assertTrue(id.isNotEmpty())
        // A second activity must report the same id, so the id persists across activities.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(id, again.send(3, "getDeviceId").value)

        assertEquals(true, activity.send(3, "jumpToMarket").value)
        assertEquals("market", shadowOf(activity.application).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun storagePermissionRequestIsAnsweredAfterTheGrant() {
        // Pins SDK_INT to 32 for this request; the finally block sets 35 back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            val reply = activity.send(5, "requestStoragePermission")
            // No answer yet: the reply is held until the permission result arrives.
            assertEquals(null, reply.answer)
            val request = shadowOf(activity).lastRequestedPermission
            shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            // Delivers the grant as the system would, which releases the held reply with true.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            assertEquals(true, reply.value)
            assertEquals(true, activity.send(5, "checkStoragePermission").value)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    /**
     * Serves cacheDir/picked through the test provider, answers the folder picker with that
     * provider's root tree URI, and returns the directory URI string the handler replied with.
     */
    private fun pickedFolder(): String {
        val folder = File(activity.cacheDir, "picked").apply { mkdirs() }
        Robolectric.setupContentProvider(FolderDocumentsProvider::class.java, AUTHORITY).folder = folder
        val reply = activity.send(5, "selectBackupDirectory")
        val picker = shadowOf(activity).nextStartedActivityForResult
        val tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, FolderDocumentsProvider.ROOT)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        return reply.value as String
    }

    @Test
    fun backupThenFindCheckAndRestoreIt() {
        val folder = pickedFolder()
        val db = File(activity.filesDir, "buxue.db").apply { writeBytes(byteArrayOf(7, 8, 9, 10)) }

        // The backup is written as buxue_backup.db, which the next two calls then find.
        assertEquals(true, activity.send(5, "backupDatabase", mapOf("directoryUri" to folder, "localDbPath" to db.path)).value)
        assertEquals("buxue_backup.db", activity.send(5, "getMostRecentBackup", mapOf("directoryUri" to folder)).value)
        assertEquals(true, activity.send(5, "checkBackupFileExists", mapOf("directoryUri" to folder)).value)

        val restored = File(activity.filesDir, "restored/buxue.db")
        // The restore target's parent directory does not exist yet; the call must still succeed
        // and reproduce the bytes 7, 8, 9, 10.
        assertEquals(true, activity.send(5, "restoreDatabase", mapOf("directoryUri" to folder, "localDbPath" to restored.path)).value)
        assertArrayEquals(db.readBytes(), restored.readBytes())

        val picked = File(activity.filesDir, "picked/buxue.db")
        // This call opens a document picker itself; answering with the buxue_backup.db document
        // copies it to picked/buxue.db.
        val reply = activity.send(5, "selectAndRestoreBackupFile", mapOf("localDbPath" to picked.path))
        val picker = shadowOf(activity).nextStartedActivityForResult
        val document = DocumentsContract.buildDocumentUri(AUTHORITY, "buxue_backup.db")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(document))
        assertEquals(true, reply.value)
        assertArrayEquals(db.readBytes(), picked.readBytes())
    }

    @Test
    fun cleanupKeepsTheNewestBackups() {
        val folder = pickedFolder()
        val dir = File(activity.cacheDir, "picked")
        // Modified times are 1, 2, 3 and 4 million ms in list order, so buxue_backup.db is newest
        // and buxue_backup_1.db oldest.
        listOf("buxue_backup_1.db", "buxue_backup_2.db", "newconcept_backup.db", "buxue_backup.db").forEachIndexed { i, name ->
            File(dir, name).apply { writeText(name); setLastModified(1_000_000L * (i + 1)) }
        }
        File(dir, "notes.db").writeText("kept")

        assertEquals(true, activity.send(5, "cleanupOldBackups", mapOf("directoryUri" to folder, "keepCount" to 2)).value)
        // With keepCount 2 the two newest backups stay (newconcept_backup.db and buxue_backup.db),
        // both numbered ones go, and notes.db, not named as a backup, is untouched.
        assertEquals(setOf("newconcept_backup.db", "buxue_backup.db", "notes.db"), dir.list()!!.toSet())
        assertEquals("buxue_backup.db", activity.send(5, "getMostRecentBackup", mapOf("directoryUri" to folder)).value)
    }

    @Test
    fun errorReplies() {
        for (mode in listOf(0, 1, 2, 5)) {
            assertEquals("notImplemented", activity.send(mode, "noSuchMethod").answer)
        }
        // Leaving out directoryUri gives the INVALID_ARGUMENTS error code.
        assertEquals("INVALID_ARGUMENTS", activity.send(5, "backupDatabase", mapOf("localDbPath" to "/x.db")).answer)
    }

    @Test
    fun rewardVideosReplyWhetherTheyRewarded() {
        // With both reward switches off the ad calls answer false; once they are set, true.
        assertEquals("success", activity.send(2, "initSdk").answer)
        assertEquals(false, activity.send(2, "showAd").value)
        assertEquals(false, activity.send(2, "showGdtAd").value)

        TtAdSdk.grantReward = true
        RewardVideoAD.grantReward = true
        assertEquals(true, activity.send(2, "showAd").value)
        assertEquals(true, activity.send(2, "showGdtAd").value)
    }

    @Test
    fun loginsReplyThroughTheStandIns() {
        val weChat = activity.send(4, "loginWithWeChat")
        assertEquals("WECHAT_UNAVAILABLE", weChat.answer)

        assertEquals("QQ_LOGIN_CANCEL", activity.send(4, "loginWithQQ").answer)
        // With no queued user the QQ login answers QQ_LOGIN_CANCEL; a queued user JSON makes the
        // reply a string carrying its openid.
        AuthManager.nextUser = JSONObject().put("openid", "u1").put("access_token", "t").put("expires_in", 3600)
        val qq = activity.send(4, "loginWithQQ")
        assertNotNull(qq.value)
        assertTrue((qq.value as String).contains("u1"))
        // The session is now valid: the next login answers at once with its token.
        val again = activity.send(4, "loginWithQQ")
        assertEquals("success", again.answer)
        assertTrue((again.value as String).contains("u1"))
    }

    companion object {
        /**
         * The authority pickedFolder registers the folder provider under and builds picker results
         * with.
         */
        const val AUTHORITY = "com.galbevel.buxue.test.documents"
    }
}
