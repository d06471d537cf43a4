package com.galbevel.buxue.db

import android.content.Context

/**
 * Access property for Context
 */

val Context.database: DatabaseOpenHelper
    get() = DatabaseOpenHelper.getInstance(this)
