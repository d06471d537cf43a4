/*
 * Room database holding three entity tables, reached through one lazily built instance. The first
 * getInstance call builds the database file named stastics from App's application context. Later
 * calls, and the three DAOs, come from that same instance.
 */
package com.galbevel.buxue.stastics

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.galbevel.buxue.App
import com.galbevel.buxue.stastics.book.Book
import com.galbevel.buxue.stastics.book.BookDao
import com.galbevel.buxue.stastics.history.History
import com.galbevel.buxue.stastics.history.HistoryDao
import com.galbevel.buxue.stastics.user.User
import com.galbevel.buxue.stastics.user.UserDao

/**
 * The study statistics: learning time per day (History), per book (Book) and the user's study
 * days (User).
 */
@Database(entities = [Book::class, History::class, User::class], version = 1, exportSchema = false)
abstract class StasticsDatabase : RoomDatabase() {

    abstract fun bookDao(): BookDao

    abstract fun historyDao(): HistoryDao

    abstract fun userDao(): UserDao

    companion object {
        private var instance: StasticsDatabase? = null

        /**
         * Synchronized so that two threads making the first call at once cannot build two
         * databases.
         */
        @Synchronized
        fun getInstance(): StasticsDatabase {
            if (instance == null) {
                // The application context keeps the long-lived database from holding on to any
                // screen.
                instance = Room.databaseBuilder(App.instance.applicationContext, StasticsDatabase::class.java, "stastics").build()
            }
            return instance!!
        }
    }
}
