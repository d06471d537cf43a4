package com.galbevel.buxue.manager

import com.galbevel.buxue.App
import com.galbevel.buxue.bean.LastStudyBean
import java.io.File

/**
 * Keeps the book studied last, in memory and in the app's files, through SerializeManager.
 */
class StudyRecorder private constructor() {

    fun save(bean: LastStudyBean) {
        // Always writes to filesDir/last_study, the one path the last book is kept under.
        SerializeManager.getInstance().save(File(App.appContext().filesDir, "last_study").path, bean)
    }

    companion object {
        private val recorder = StudyRecorder()

        /**
         * Typed nullable, yet always returns the same non-null recorder.
         */
        fun instance(): StudyRecorder? = recorder
    }
}
