/*
 * Exposes the generated queries and delegates both the schema and construction to generated
 * extensions on the interface's class.
 */
package com.belnenia.braroria

import app.cash.sqldelight.SuspendingTransacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.belnenia.braroria.composeApp.newInstance
import com.belnenia.braroria.composeApp.schema

/**
 * The local SQLite database (tables User, UserProgress, UserSettings), in the shape SQLDelight
 * generates; the implementation and Schema are in composeApp/DatabaseImpl.kt.
 */
public interface Database : SuspendingTransacter {
  public val databaseQueries: DatabaseQueries

  public companion object {
    /**
     * AsyncValue means creating or migrating through this schema is asynchronous and has to be
     * awaited.
     */
    public val Schema: SqlSchema<QueryResult.AsyncValue<Unit>>
      get() = Database::class.schema

    public operator fun invoke(driver: SqlDriver): Database = Database::class.newInstance(driver)
  }
}
