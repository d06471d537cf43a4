// Stands in for Anko SQLite's table helpers (org.jetbrains.anko:anko-sqlite): column types and
// modifiers, and createTable, which writes the CREATE TABLE statement.
package org.jetbrains.anko.db

import android.database.sqlite.SQLiteDatabase

interface SqlType {
    val name: String

    /**
     * Here the modifier is folded into name, so INTEGER + PRIMARY_KEY has name "INTEGER PRIMARY
     * KEY"; Anko keeps the bare type name and the modifiers apart, and renders the same column
     * text.
     */
    operator fun plus(m: SqlTypeModifier): SqlType = SqlTypeImpl("$name ${m.modifier}")
}

interface SqlTypeModifier {
    val modifier: String
}

private class SqlTypeImpl(override val name: String) : SqlType

private class SqlTypeModifierImpl(override val modifier: String) : SqlTypeModifier

val INTEGER: SqlType = SqlTypeImpl("INTEGER")
val TEXT: SqlType = SqlTypeImpl("TEXT")
val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifierImpl("PRIMARY KEY")
val UNIQUE: SqlTypeModifier = SqlTypeModifierImpl("UNIQUE")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val escapedTableName = tableName.replace("`", "``")
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS" else ""
    execSQL(columns.joinToString(", ", prefix = "CREATE TABLE $ifNotExistsText `$escapedTableName`(", postfix = ");") { col ->
        "${col.first} ${col.second.name}"
    })
}
