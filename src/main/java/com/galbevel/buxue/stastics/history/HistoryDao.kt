/*
 * Room access to per-day History rows: addHistory reads a day with query, then inserts or updates
 * it. Range bounds are inclusive yyyyMMdd ints; queryDuration gives null when no row matches,
 * which getHistory turns into 0.
 */
package com.galbevel.buxue.stastics.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface HistoryDao {

    @Insert
    fun insert(history: History)

    @Update
    fun update(history: History)

    /**
     * The day's row, or null when nothing was learned that day.
     */
    @Query("SELECT * FROM History where date = :time")
    fun query(time: Int): History?

    @Query("SELECT SUM(duration) FROM History where date >= :startTime and date <= :endTime")
    fun queryDuration(startTime: Int, endTime: Int): Int?

    @Query("SELECT * FROM History where date >= :startTime and date <= :endTime")
    fun queryAll(startTime: Int, endTime: Int): List<History>
}
