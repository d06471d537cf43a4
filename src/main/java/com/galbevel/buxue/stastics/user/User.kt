package com.galbevel.buxue.stastics.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class User(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "uid")
    val uid: Int,
    @ColumnInfo(name = "date")
    var date: Long?,
    @ColumnInfo(name = "duration")
    var duration: Int,
    @ColumnInfo(name = "createtime") var createtime: Long,
    @ColumnInfo(name = "updatetime") var updatetime: Long,
    @ColumnInfo(name = "days") var days: Int

)
