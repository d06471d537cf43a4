/*
 * Room access to Book rows: addBook looks one up by id and type, then inserts or updates it.
 */
package com.galbevel.buxue.stastics.book

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface BookDao {

    /**
     * Most recently learned first; addBook resets update_time each session.
     */
    @Query("SELECT * FROM Book order by update_time DESC")
    fun getBooks(): List<Book>

    @Insert
    fun insert(book: Book)

    @Update
    fun update(book: Book)

    /**
     * Null when the book has no row yet.
     */
    @Query("SELECT * FROM Book where book_id = :bookId and book_type = :type")
    fun queryBookById(bookId: Int, type: String): Book?

}
