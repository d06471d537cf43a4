/*
 * One row per learned book, found by book_id and book_type, holding its summed learning seconds
 * and display fields.
 */
package com.galbevel.buxue.stastics.book

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Book(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,

    val book_type: String,

    val book_id: Int,

    var lang: String = "en",

    //学习时长
    var learn_duration: Int,

    val create_time: Long,

    var update_time: Long,

    val title: String,

    val subTitle: String,
    val thumb: String
)
