package com.galbevel.buxue.stastics.user

import androidx.annotation.Keep
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * Plain (not suspending) calls: callers run them on a worker thread.
 */
@Dao
@Keep
interface UserDao {
    @Query("SELECT * FROM user")
    fun getAll(): List<User>

    /**
     * uid is a single Int, so the IN list holds one value; returns null when no row matches.
     */
    @Query("SELECT * FROM user WHERE uid IN (:uid)")
    fun loadUserById(uid: Int): User?

    @Insert
    fun insertAll(vararg users: User)

    /**
     * Update and delete locate the row by the primary key id, not by uid.
     */
    @Update
    fun update(user: User)

    @Delete
    fun delete(user: User)
}
