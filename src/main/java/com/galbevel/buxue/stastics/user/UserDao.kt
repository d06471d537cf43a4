package com.galbevel.buxue.stastics.user

import androidx.annotation.Keep
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * Every query here suspends, so callers must run them from a coroutine.
 */
@Dao
@Keep
interface UserDao {
    @Query("SELECT * FROM user")
    suspend fun getAll(): List<User>

    /**
     * uid is a single Int, so the IN list holds one value; returns null when no row matches.
     */
    @Query("SELECT * FROM user WHERE uid IN (:uid)")
    suspend fun loadUserById(uid: Int): User?

    @Insert
    suspend fun insertAll(vararg users: User)

    /**
     * Update and delete locate the row by the primary key id, not by uid.
     */
    @Update
    suspend fun update(user: User)

    @Delete
    suspend fun delete(user: User)
}
