/*
 * Opens the app's single SQLite database, named BuxueEnglish at version 1, through Anko's
 * ManagedSQLiteOpenHelper. Callers reach the one helper through getInstance, which builds it from
 * the application context on first use. Construction stores itself so that later calls reuse it.
 * onCreate runs only when the database file is first created, and it defines three tables, each
 * keyed by an integer _id.
 */
package com.galbevel.buxue.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable

class DatabaseOpenHelper private constructor(ctx: Context) :
    ManagedSQLiteOpenHelper(ctx, "BuxueEnglish", null, 1) {
    /**
     * The assignment happens during construction, so the expression in getInstance builds and
     * registers the helper in one step.
     */
    init {
        instance = this
    }

    companion object {
        private var instance: DatabaseOpenHelper? = null

        fun getInstance(ctx: Context): DatabaseOpenHelper {
            // Passing the application context keeps the cached helper from holding on to a
            // short-lived Activity context.
            return instance ?: DatabaseOpenHelper(ctx.applicationContext)
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // Here you create tables
        db?.createTable(
            "AllNewConceptWord", true,
            "_id" to INTEGER + PRIMARY_KEY + UNIQUE,
            "id" to INTEGER,
            "lesson_id" to INTEGER,
            "lesson_no" to INTEGER,
            "en_content" to TEXT,
            "cn_content" to TEXT,
            "am_phonogram" to TEXT,
            "en_phonogram" to TEXT,
            "en_audio" to TEXT,
            "am_audio" to TEXT,
            "word_order" to INTEGER,
            "bookId" to INTEGER,
            "update_time" to INTEGER
        )
        // Mirrors AllNewConceptWord, but keeps lesson_title, a single en_ph column and sort in
        // place of lesson_no, the two phonogram columns, am_audio and word_order.
        db?.createTable(
            "AllHighWord", true,
            "_id" to INTEGER + PRIMARY_KEY + UNIQUE,
            "id" to INTEGER,
            "lesson_id" to INTEGER,
            "lesson_title" to TEXT,
            "en_content" to TEXT,
            "cn_content" to TEXT,
            "en_ph" to TEXT,
            "en_audio" to TEXT,
            "sort" to INTEGER,
            "bookId" to INTEGER,
            "update_time" to INTEGER
        )
        // A word book's words with one progress column per exercise type (WordStudyResetDialog).
        db?.createTable(
            "BookWord", true,
            "_id" to INTEGER + PRIMARY_KEY + UNIQUE,
            "book" to TEXT,
            "exam_word_trans" to INTEGER,
            "exam_trans_word" to INTEGER,
            "exam_audio_trans" to INTEGER,
            "exam_group_sort" to INTEGER,
            "exam_audio_fill" to INTEGER,
            "exam_fill" to INTEGER
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
}
