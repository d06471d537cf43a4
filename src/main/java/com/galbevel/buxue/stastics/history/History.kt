/*
 * One row per yyyyMMdd day, holding that day's summed learning seconds.
 */
package com.galbevel.buxue.stastics.history

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class History(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,

    val date: Int,

    var duration: Int
)
