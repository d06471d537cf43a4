/*
 * Returns the audio download directory under the external storage root, creating it and missing
 * parents when absent.
 */
package com.galbevel.buxue.util

import android.os.Environment
import java.io.File

object FileUtils {
    fun getAudioDownloadDir(): File {
        val directory =
            File(Environment.getExternalStorageDirectory().absolutePath + "/files/Download/audio")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }

}
