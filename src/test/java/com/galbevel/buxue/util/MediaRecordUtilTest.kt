/*
 * Drives MediaRecordUtil under Robolectric in two cases. With both permissions granted,
 * startRecord must set up its MediaRecorder on the microphone, writing to the phonetic record
 * path, and stopRecord must hand that path to the listener's onStop. Without permission, the first
 * startRecord asks for it and the second shows a toast about the microphone, and neither call
 * starts recording.
 */
package com.galbevel.buxue.util

import android.Manifest
import android.app.Activity
import android.media.MediaRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MediaRecordUtilTest {

    /**
     * Paths passed to onStop, checked after stopRecord.
     */
    private val stopped = ArrayList<String>()

    private val listener = object : MediaRecordUtil.OnAudioStatusUpdateListener {
        override fun onUpdate(db: Double, time: Long) {}
        override fun onStop(filePath: String) { stopped.add(filePath) }
        override fun onError(what: Int) {}
    }

    @Test
    fun recordingGoesToTheRecordPathOfThePhonetic() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val path = MediaRecordPathUtil.getPhoneticRecordPath(app, 3)
        val recorder = MediaRecordUtil.getInstance()

        recorder.startRecord(app, path, listener)

        // Reads the private mMediaRecorder field by reflection to reach its Robolectric shadow, so
        // renaming that field breaks this line.
        val media = MediaRecordUtil::class.java.getDeclaredField("mMediaRecorder").apply { isAccessible = true }.get(recorder) as MediaRecorder
        val shadow = shadowOf(media)
        assertEquals(path, shadow.outputPath)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.state)
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.audioSource)
        assertTrue(recorder.isRecording)
        // While the recording runs, the test expects no record file to be reported for phonetic 3.
        assertFalse(MediaRecordPathUtil.isRecordFileExists(app, 3))
        recorder.stopRecord()
        assertEquals(listOf(path), stopped)
        assertFalse(recorder.isRecording)
    }

    @Test
    fun withoutPermissionItAsksOnceADayThenTellsTheUser() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val path = MediaRecordPathUtil.getPhoneticRecordPath(activity, "hello")

        MediaRecordUtil.getInstance().startRecord(activity, path, listener)
        val asked = shadowOf(activity).lastRequestedPermission
        // The request code that startRecord passes when it asks for permission.
        assertEquals(1024, asked.requestCode)
        assertTrue(Manifest.permission.RECORD_AUDIO in asked.requestedPermissions)
        assertNull(ShadowToast.getLatestToast())

        // A second call with the permission still missing shows a toast mentioning the microphone
        // instead of asking again.
        MediaRecordUtil.getInstance().startRecord(activity, path, listener)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("麦克风"))
        assertFalse(MediaRecordUtil.getInstance().isRecording)
    }
}
