/*
 * Defines the database implementation behind `Database` for SQLDelight and its schema. An
 * extension property exposes the schema, and an extension function builds an instance over a
 * driver. `Schema` creates the three tables directly in their version 8 layout for a new database.
 * It upgrades older files one version step at a time, pausing at each callback's version so the
 * callback runs against the schema of that version. Every statement is awaited before the next
 * starts, so all steps run strictly in sequence.
 */
package com.belnenia.braroria.composeApp

import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.belnenia.braroria.Database
import com.belnenia.braroria.DatabaseQueries
import kotlin.reflect.KClass

/**
 * Returns the single shared `Schema` object; callers reach it as `Database::class.schema`.
 */
internal val KClass<Database>.schema: SqlSchema<QueryResult.AsyncValue<Unit>>
  get() = DatabaseImpl.Schema

/**
 * Each call builds a new `DatabaseImpl`; the caller supplies the driver and decides its lifetime.
 */
internal fun KClass<Database>.newInstance(driver: SqlDriver): Database = DatabaseImpl(driver)

/**
 * The transacter base class and `databaseQueries` are both built from the same driver passed in
 * here.
 */
private class DatabaseImpl(driver: SqlDriver) : SuspendingTransacterImpl(driver), Database {
  override val databaseQueries: DatabaseQueries = DatabaseQueries(driver)

  public object Schema : SqlSchema<QueryResult.AsyncValue<Unit>> {
    // Must be one more than the highest step number in `migrateInternal` (7). Raising it needs a
    // new step there and matching columns in `create`.
    override val version: Long
      get() = 8

    // Builds the final layout in one pass instead of replaying migrations. Because of `IF NOT
    // EXISTS`, a table that already exists keeps its current columns.
    override fun create(driver: SqlDriver): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue {
      // `User` has no primary key or unique constraint, so nothing here stops duplicate rows.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS User (
          |    idToken TEXT NOT NULL ,
          |    email TEXT NOT NULL,
          |    refreshToken TEXT,
          |    name TEXT,
          |    localId TEXT
          |)
          """.trimMargin(), 0).await()
      // `UNIQUE(userId, learnableItemId)` allows at most one progress row per user and item,
      // separate from the `id` primary key.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS UserProgress (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    userId TEXT NOT NULL,
          |    learnableItemId TEXT NOT NULL,
          |    currentStageIndex INTEGER NOT NULL DEFAULT 0,
          |    lastAnsweredCorrectlyAt INTEGER,
          |    timesCorrectInARow INTEGER NOT NULL DEFAULT 0,
          |    timesSeen INTEGER NOT NULL DEFAULT 0,
          |    nextReviewAt INTEGER,
          |    isMastered INTEGER NOT NULL DEFAULT 0,
          |    lastSyncedAt INTEGER,
          |    deviceId TEXT,
          |    UNIQUE(userId, learnableItemId)
          |)
          """.trimMargin(), 0).await()
      // This column set must match what the migrations produce from version 1. Column order can
      // differ. Any new setting needs an entry here and an `ALTER` step in `migrateInternal`.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS UserSettings (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    userId TEXT NOT NULL,
          |    darkMode INTEGER NOT NULL DEFAULT 1, -- TODO: Remove darkMode compat — drop column once all clients use theme
          |    theme TEXT NOT NULL DEFAULT 'night',
          |    language TEXT NOT NULL DEFAULT 'en',
          |    targetDailyXp INTEGER NOT NULL DEFAULT 50,
          |    optOutOfLeaderboards INTEGER NOT NULL DEFAULT 0,
          |    showActivityToFriends INTEGER NOT NULL DEFAULT 1,
          |    allowProgressSharing INTEGER NOT NULL DEFAULT 1,
          |    dailyReminderEnabled INTEGER NOT NULL DEFAULT 1,
          |    dailyReminderTime TEXT NOT NULL DEFAULT '09:00',
          |    streakWarningsEnabled INTEGER NOT NULL DEFAULT 1,
          |    achievementNotificationsEnabled INTEGER NOT NULL DEFAULT 1,
          |    dailyGoalNotificationsEnabled INTEGER NOT NULL DEFAULT 1,
          |    socialNotificationsEnabled INTEGER NOT NULL DEFAULT 1,
          |    weeklySummaryEnabled INTEGER NOT NULL DEFAULT 1,
          |    enableHapticFeedback INTEGER NOT NULL DEFAULT 1,
          |    enableAudioAutoPlay INTEGER NOT NULL DEFAULT 1,
          |    skipAudioQuestions INTEGER NOT NULL DEFAULT 0,
          |    audioPlaybackSpeed REAL NOT NULL DEFAULT 1.0,
          |    reduceAnimations INTEGER NOT NULL DEFAULT 0,
          |    hasSeenLearningTutorial INTEGER NOT NULL DEFAULT 0,
          |    analyticsEnabled INTEGER NOT NULL DEFAULT 1,
          |    dailyGoalMinutes INTEGER,
          |    lastSyncedAt INTEGER,
          |    deviceId TEXT,
          |    createdAt INTEGER NOT NULL,
          |    updatedAt INTEGER NOT NULL,
          |    UNIQUE(userId)
          |)
          """.trimMargin(), 0).await()
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue {
      // Tracks the version the file has reached so far, so the next batch of steps starts where
      // the previous one stopped.
      var lastVersion = oldVersion
      // Example: old 3, new 8, callbacks after 2, 5 and 6. The callback after 2 is dropped.
      // `migrateInternal(3,6)` runs steps 3–5, then callback 5 runs. `migrateInternal(6,7)` runs
      // step 6, then callback 6 runs. `lastVersion` ends at 7.
      for (callback in callbacks.filter { it.afterVersion in oldVersion..< newVersion }.sortedBy { it.afterVersion }) {
        migrateInternal(driver, lastVersion, callback.afterVersion + 1L).await()
        // Runs once every step up to its version has been applied and before any later step.
        callback.block(driver)
        lastVersion = callback.afterVersion + 1L
      }
      // Applies the steps left after the last callback. With no callbacks, this is the only call,
      // covering `oldVersion` to `newVersion`.
      if (lastVersion < newVersion) {
        migrateInternal(driver, lastVersion, newVersion).await()
      }
    }

    // The block for step n runs when `oldVersion <= n < newVersion`, which moves the file from
    // version n to n+1. Blocks are checked in ascending order, so `(3,6)` runs steps 3, 4 and 5
    // once each.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue {
      // Version 1 to 2. Each new column is `NOT NULL` with a default, so existing rows take the
      // default value.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN allowProgressSharing INTEGER NOT NULL DEFAULT 1", 0).await()
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN dailyReminderEnabled INTEGER NOT NULL DEFAULT 1", 0).await()
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN dailyReminderTime TEXT NOT NULL DEFAULT '09:00'", 0).await()
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN streakWarningsEnabled INTEGER NOT NULL DEFAULT 1", 0).await()
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN achievementNotificationsEnabled INTEGER NOT NULL DEFAULT 1", 0).await()
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN enableHapticFeedback INTEGER NOT NULL DEFAULT 1", 0).await()
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN enableAudioAutoPlay INTEGER NOT NULL DEFAULT 1", 0).await()
      }
      // Version 2 to 3 adds audio speed and reduced-animation settings with defaults.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN audioPlaybackSpeed REAL NOT NULL DEFAULT 1.0", 0).await()
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN reduceAnimations INTEGER NOT NULL DEFAULT 0", 0).await()
      }
      // Version 3 to 4. The `UPDATE` must follow the `ADD COLUMN`. It maps `darkMode` 1 to 'night'
      // and any other value to 'evening'.
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN theme TEXT NOT NULL DEFAULT 'night'", 0).await()
        driver.execute(null, "UPDATE UserSettings SET theme = CASE WHEN darkMode = 1 THEN 'night' ELSE 'evening' END", 0).await()
      }
      // Version 4 to 5 rebuilds the table: create a copy, fill it, drop the old table, rename.
      // Four columns are absent from the copy list: `dailyGoalNotificationsEnabled`,
      // `socialNotificationsEnabled`, `weeklySummaryEnabled` and `skipAudioQuestions`. They get
      // their defaults in every copied row.
      if (oldVersion <= 4 && newVersion > 4) {
        driver.execute(null, """
            |CREATE TABLE UserSettings_new (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    userId TEXT NOT NULL,
            |    darkMode INTEGER NOT NULL DEFAULT 1,
            |    theme TEXT NOT NULL DEFAULT 'night',
            |    language TEXT NOT NULL DEFAULT 'en',
            |    targetDailyXp INTEGER NOT NULL DEFAULT 50,
            |    optOutOfLeaderboards INTEGER NOT NULL DEFAULT 0,
            |    showActivityToFriends INTEGER NOT NULL DEFAULT 1,
            |    allowProgressSharing INTEGER NOT NULL DEFAULT 1,
            |    dailyReminderEnabled INTEGER NOT NULL DEFAULT 1,
            |    dailyReminderTime TEXT NOT NULL DEFAULT '09:00',
            |    streakWarningsEnabled INTEGER NOT NULL DEFAULT 1,
            |    achievementNotificationsEnabled INTEGER NOT NULL DEFAULT 1,
            |    dailyGoalNotificationsEnabled INTEGER NOT NULL DEFAULT 1,
            |    socialNotificationsEnabled INTEGER NOT NULL DEFAULT 1,
            |    weeklySummaryEnabled INTEGER NOT NULL DEFAULT 1,
            |    enableHapticFeedback INTEGER NOT NULL DEFAULT 1,
            |    enableAudioAutoPlay INTEGER NOT NULL DEFAULT 1,
            |    skipAudioQuestions INTEGER NOT NULL DEFAULT 0,
            |    audioPlaybackSpeed REAL NOT NULL DEFAULT 1.0,
            |    reduceAnimations INTEGER NOT NULL DEFAULT 0,
            |    lastSyncedAt INTEGER,
            |    deviceId TEXT,
            |    createdAt INTEGER NOT NULL,
            |    updatedAt INTEGER NOT NULL,
            |    UNIQUE(userId)
            |)
            """.trimMargin(), 0).await()
        // Columns pair up by position, so the `INSERT` and `SELECT` lists must stay in the same
        // order.
        driver.execute(null, """
            |INSERT INTO UserSettings_new (id, userId, darkMode, theme, language, targetDailyXp,
            |    optOutOfLeaderboards, showActivityToFriends, allowProgressSharing,
            |    dailyReminderEnabled, dailyReminderTime, streakWarningsEnabled,
            |    achievementNotificationsEnabled, enableHapticFeedback, enableAudioAutoPlay,
            |    audioPlaybackSpeed, reduceAnimations, lastSyncedAt, deviceId, createdAt, updatedAt)
            |SELECT id, userId, darkMode, theme, language, targetDailyXp,
            |    optOutOfLeaderboards, showActivityToFriends, allowProgressSharing,
            |    dailyReminderEnabled, dailyReminderTime, streakWarningsEnabled,
            |    achievementNotificationsEnabled, enableHapticFeedback, enableAudioAutoPlay,
            |    audioPlaybackSpeed, reduceAnimations, lastSyncedAt, deviceId, createdAt, updatedAt
            |FROM UserSettings
            """.trimMargin(), 0).await()
        // The rename can only follow the drop, because the name `UserSettings` is taken until
        // then.
        driver.execute(null, "DROP TABLE UserSettings", 0).await()
        driver.execute(null, "ALTER TABLE UserSettings_new RENAME TO UserSettings", 0).await()
      }
      // Version 5 to 6: existing rows start with the tutorial marked unseen (0).
      if (oldVersion <= 5 && newVersion > 5) {
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN hasSeenLearningTutorial INTEGER NOT NULL DEFAULT 0", 0).await()
      }
      if (oldVersion <= 6 && newVersion > 6) {
        // Version 6 to 7: the column is nullable with no default, so existing rows get NULL.
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN dailyGoalMinutes INTEGER", 0).await()
      }
      if (oldVersion <= 7 && newVersion > 7) {
        // Version 7 to 8: analytics starts enabled (1) for existing rows.
        driver.execute(null, "ALTER TABLE UserSettings ADD COLUMN analyticsEnabled INTEGER NOT NULL DEFAULT 1", 0).await()
      }
    }
  }
}
