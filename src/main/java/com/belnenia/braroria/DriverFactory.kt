package com.belnenia.braroria

import app.cash.sqldelight.async.coroutines.synchronous
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.io.File

class DriverFactory {
    fun createDriver(): SqlDriver {
        // Путь к файлу в tmp-директории
        val databaseFile = File(System.getProperty("java.io.tmpdir"), "firebase.db")
        val driver = JdbcSqliteDriver("jdbc:sqlite:${databaseFile.absolutePath}")
        
        val schema = Database.Schema.synchronous()
        val currentVersion = driver.executeQuery(
            null,
            "PRAGMA user_version",
            { cursor ->
                cursor.next()
                // A null column value becomes 0, so the database is then treated as fresh below.
                QueryResult.Value(cursor.getLong(0) ?: 0L)
            },
            0
        ).value
        
        when {
            // user_version 0 means a fresh database; a lower version than the schema's needs migrating
            currentVersion == 0L -> {
                schema.create(driver)
                driver.execute(null, "PRAGMA user_version = ${schema.version}", 0)
            }
            // For example, a file at version 2 with schema version 3 runs migrate(2, 3) and then
            // stores 3. Equal or higher versions fall through unchanged.
            currentVersion < schema.version -> {
                schema.migrate(driver, currentVersion, schema.version)
                driver.execute(null, "PRAGMA user_version = ${schema.version}", 0)
            }
        }
        
        return driver
    }
}
