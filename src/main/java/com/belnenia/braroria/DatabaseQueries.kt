/*
 * Wraps a SqlDriver with typed reads and writes for three tables: User, UserProgress and
 * UserSettings. Reads return SQLDelight Query objects. Unfiltered reads use the library's Query
 * factory, while filtered reads use private inner Query subclasses that keep their arguments, bind
 * them on every execution and register listeners on the driver for their table. Each read has two
 * forms: one takes a mapper over the row's columns, and the other passes the matching entity
 * constructor. Writes are suspend functions that await the driver's execute result and then call
 * notifyQueries for the table they touched, so listening queries are told to re-run. The column
 * order in each SELECT, the cursor indices in each mapper and the bind order in each statement
 * must stay in step.
 */
package com.belnenia.braroria

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Inheriting from SuspendingTransacterImpl gives the class the driver property that every
 * statement and query here uses, along with notifyQueries and the suspending transaction API that
 * callers can wrap these writes in.
 */
public class DatabaseQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Builds a Query over every User row, registered on the User table. The mapper receives the five
   * columns in SELECT order. idToken (index 0) and email (index 1) are asserted with !!, so a row
   * holding NULL in either throws NullPointerException while mapping. refreshToken, name and
   * localId pass through as nullable.
   */
  public fun <T : Any> selectAllUsers(mapper: (
    idToken: String,
    email: String,
    refreshToken: String?,
    name: String?,
    localId: String?,
  ) -> T): Query<T> = Query(1283693015, arrayOf("User"), driver, "Database.sq", "selectAllUsers",
      """
      |SELECT User.idToken, User.email, User.refreshToken, User.name, User.localId
      |FROM User
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)
    )
  }

  /**
   * Passes User's constructor as the mapper, which compiles only while that constructor takes
   * these five values in the same order and with compatible nullability.
   */
  public fun selectAllUsers(): Query<User> = selectAllUsers(::User)

  /**
   * Returns every UserProgress row with no filter. Indices 0 to 2 are strings, 3 to 9 are Longs
   * and 10 is a string. Only lastAnsweredCorrectlyAt (4), nextReviewAt (7), lastSyncedAt (9) and
   * deviceId (10) may be null; every other column is asserted with !!, so an unexpected NULL there
   * throws during mapping.
   */
  public fun <T : Any> selectAllUserProgress(mapper: (
    id: String,
    userId: String,
    learnableItemId: String,
    currentStageIndex: kotlin.Long,
    lastAnsweredCorrectlyAt: kotlin.Long?,
    timesCorrectInARow: kotlin.Long,
    timesSeen: kotlin.Long,
    nextReviewAt: kotlin.Long?,
    isMastered: kotlin.Long,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
  ) -> T): Query<T> = Query(437449833, arrayOf("UserProgress"), driver, "Database.sq",
      "selectAllUserProgress", """
  |SELECT UserProgress.id, UserProgress.userId, UserProgress.learnableItemId, UserProgress.currentStageIndex, UserProgress.lastAnsweredCorrectlyAt, UserProgress.timesCorrectInARow, UserProgress.timesSeen, UserProgress.nextReviewAt, UserProgress.isMastered, UserProgress.lastSyncedAt, UserProgress.deviceId
  |FROM UserProgress
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getLong(9),
      cursor.getString(10)
    )
  }

  /**
   * Maps rows straight into UserProgress through its constructor reference, so that constructor
   * must accept the mapper's eleven arguments in the same order.
   */
  public fun selectAllUserProgress(): Query<UserProgress> = selectAllUserProgress(::UserProgress)

  /**
   * Hands the filter to SelectUserProgressByUserIdQuery, which keeps userId and binds it on every
   * execution, including re-runs after a notification. The lambda here only converts one cursor
   * row, with the same indices and null handling as selectAllUserProgress.
   */
  public fun <T : Any> selectUserProgressByUserId(userId: String, mapper: (
    id: String,
    userId: String,
    learnableItemId: String,
    currentStageIndex: kotlin.Long,
    lastAnsweredCorrectlyAt: kotlin.Long?,
    timesCorrectInARow: kotlin.Long,
    timesSeen: kotlin.Long,
    nextReviewAt: kotlin.Long?,
    isMastered: kotlin.Long,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
  ) -> T): Query<T> = SelectUserProgressByUserIdQuery(userId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getLong(9),
      cursor.getString(10)
    )
  }

  /**
   * Entity form of the userId filter; the mapper is the UserProgress constructor.
   */
  public fun selectUserProgressByUserId(userId: String): Query<UserProgress> =
      selectUserProgressByUserId(userId, ::UserProgress)

  /**
   * Looks up progress rows by id through SelectUserProgressByIdQuery. An id that matches nothing
   * produces an empty result rather than an error at this point.
   */
  public fun <T : Any> selectUserProgressById(id: String, mapper: (
    id: String,
    userId: String,
    learnableItemId: String,
    currentStageIndex: kotlin.Long,
    lastAnsweredCorrectlyAt: kotlin.Long?,
    timesCorrectInARow: kotlin.Long,
    timesSeen: kotlin.Long,
    nextReviewAt: kotlin.Long?,
    isMastered: kotlin.Long,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
  ) -> T): Query<T> = SelectUserProgressByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getLong(9),
      cursor.getString(10)
    )
  }

  /**
   * Entity form of the id lookup, mapping through the UserProgress constructor.
   */
  public fun selectUserProgressById(id: String): Query<UserProgress> =
      selectUserProgressById(id, ::UserProgress)

  /**
   * Filters on both userId and learnableItemId. The inner query binds them in that order to match
   * WHERE userId = ? AND learnableItemId = ?, so swapping the two arguments would compare each
   * value against the other column.
   */
  public fun <T : Any> selectUserProgressByUserAndItem(
    userId: String,
    learnableItemId: String,
    mapper: (
      id: String,
      userId: String,
      learnableItemId: String,
      currentStageIndex: kotlin.Long,
      lastAnsweredCorrectlyAt: kotlin.Long?,
      timesCorrectInARow: kotlin.Long,
      timesSeen: kotlin.Long,
      nextReviewAt: kotlin.Long?,
      isMastered: kotlin.Long,
      lastSyncedAt: kotlin.Long?,
      deviceId: String?,
    ) -> T,
  ): Query<T> = SelectUserProgressByUserAndItemQuery(userId, learnableItemId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getLong(9),
      cursor.getString(10)
    )
  }

  /**
   * Entity form of the user-and-item lookup.
   */
  public fun selectUserProgressByUserAndItem(userId: String, learnableItemId: String):
      Query<UserProgress> = selectUserProgressByUserAndItem(userId, learnableItemId, ::UserProgress)

  /**
   * Selects progress rows for syncing, with lastSyncedAt as the cut-off in WHERE lastSyncedAt IS
   * NULL OR lastSyncedAt > ?. Rows whose lastSyncedAt is NULL always match. With a cut-off of
   * 1000, a row at 1500 is returned and a row at 1000 is not, because the comparison is strict.
   * Passing null makes the comparison evaluate to NULL in SQL, so only rows never synced come
   * back.
   */
  public fun <T : Any> selectUserProgressForSync(lastSyncedAt: kotlin.Long?, mapper: (
    id: String,
    userId: String,
    learnableItemId: String,
    currentStageIndex: kotlin.Long,
    lastAnsweredCorrectlyAt: kotlin.Long?,
    timesCorrectInARow: kotlin.Long,
    timesSeen: kotlin.Long,
    nextReviewAt: kotlin.Long?,
    isMastered: kotlin.Long,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
  ) -> T): Query<T> = SelectUserProgressForSyncQuery(lastSyncedAt) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getLong(9),
      cursor.getString(10)
    )
  }

  /**
   * Entity form of the progress sync read, mapping each row into UserProgress.
   */
  public fun selectUserProgressForSync(lastSyncedAt: kotlin.Long?): Query<UserProgress> =
      selectUserProgressForSync(lastSyncedAt, ::UserProgress)

  /**
   * Returns all UserSettings rows with their 28 columns. Index 19, audioPlaybackSpeed, is the only
   * column read with getDouble. Strings sit at 0, 1, 3, 4, 10 and 25, and the rest are Longs. Only
   * dailyGoalMinutes (23), lastSyncedAt (24) and deviceId (25) may be null; a NULL in any other
   * column makes its !! throw while the row is mapped.
   */
  public fun <T : Any> selectAllUserSettings(mapper: (
    id: String,
    userId: String,
    darkMode: kotlin.Long,
    theme: String,
    language: String,
    targetDailyXp: kotlin.Long,
    optOutOfLeaderboards: kotlin.Long,
    showActivityToFriends: kotlin.Long,
    allowProgressSharing: kotlin.Long,
    dailyReminderEnabled: kotlin.Long,
    dailyReminderTime: String,
    streakWarningsEnabled: kotlin.Long,
    achievementNotificationsEnabled: kotlin.Long,
    dailyGoalNotificationsEnabled: kotlin.Long,
    socialNotificationsEnabled: kotlin.Long,
    weeklySummaryEnabled: kotlin.Long,
    enableHapticFeedback: kotlin.Long,
    enableAudioAutoPlay: kotlin.Long,
    skipAudioQuestions: kotlin.Long,
    audioPlaybackSpeed: kotlin.Double,
    reduceAnimations: kotlin.Long,
    hasSeenLearningTutorial: kotlin.Long,
    analyticsEnabled: kotlin.Long,
    dailyGoalMinutes: kotlin.Long?,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
    createdAt: kotlin.Long,
    updatedAt: kotlin.Long,
  ) -> T): Query<T> = Query(-1421808033, arrayOf("UserSettings"), driver, "Database.sq",
      "selectAllUserSettings", """
  |SELECT UserSettings.id, UserSettings.userId, UserSettings.darkMode, UserSettings.theme, UserSettings.language, UserSettings.targetDailyXp, UserSettings.optOutOfLeaderboards, UserSettings.showActivityToFriends, UserSettings.allowProgressSharing, UserSettings.dailyReminderEnabled, UserSettings.dailyReminderTime, UserSettings.streakWarningsEnabled, UserSettings.achievementNotificationsEnabled, UserSettings.dailyGoalNotificationsEnabled, UserSettings.socialNotificationsEnabled, UserSettings.weeklySummaryEnabled, UserSettings.enableHapticFeedback, UserSettings.enableAudioAutoPlay, UserSettings.skipAudioQuestions, UserSettings.audioPlaybackSpeed, UserSettings.reduceAnimations, UserSettings.hasSeenLearningTutorial, UserSettings.analyticsEnabled, UserSettings.dailyGoalMinutes, UserSettings.lastSyncedAt, UserSettings.deviceId, UserSettings.createdAt, UserSettings.updatedAt
  |FROM UserSettings
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getDouble(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getLong(27)!!
    )
  }

  /**
   * Entity form that builds UserSettings through its 28-argument constructor, which must keep this
   * parameter order.
   */
  public fun selectAllUserSettings(): Query<UserSettings> = selectAllUserSettings(::UserSettings)

  /**
   * Uses the same row mapping as selectAllUserSettings. The WHERE userId = ? filter lives in
   * SelectUserSettingsByUserIdQuery, which rebinds the captured userId on every execution.
   */
  public fun <T : Any> selectUserSettingsByUserId(userId: String, mapper: (
    id: String,
    userId: String,
    darkMode: kotlin.Long,
    theme: String,
    language: String,
    targetDailyXp: kotlin.Long,
    optOutOfLeaderboards: kotlin.Long,
    showActivityToFriends: kotlin.Long,
    allowProgressSharing: kotlin.Long,
    dailyReminderEnabled: kotlin.Long,
    dailyReminderTime: String,
    streakWarningsEnabled: kotlin.Long,
    achievementNotificationsEnabled: kotlin.Long,
    dailyGoalNotificationsEnabled: kotlin.Long,
    socialNotificationsEnabled: kotlin.Long,
    weeklySummaryEnabled: kotlin.Long,
    enableHapticFeedback: kotlin.Long,
    enableAudioAutoPlay: kotlin.Long,
    skipAudioQuestions: kotlin.Long,
    audioPlaybackSpeed: kotlin.Double,
    reduceAnimations: kotlin.Long,
    hasSeenLearningTutorial: kotlin.Long,
    analyticsEnabled: kotlin.Long,
    dailyGoalMinutes: kotlin.Long?,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
    createdAt: kotlin.Long,
    updatedAt: kotlin.Long,
  ) -> T): Query<T> = SelectUserSettingsByUserIdQuery(userId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getDouble(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getLong(27)!!
    )
  }

  /**
   * Entity form of the settings-by-user read.
   */
  public fun selectUserSettingsByUserId(userId: String): Query<UserSettings> =
      selectUserSettingsByUserId(userId, ::UserSettings)

  /**
   * Looks up settings rows by id through SelectUserSettingsByIdQuery, using the same 28-column
   * mapping and null rules as the other settings reads.
   */
  public fun <T : Any> selectUserSettingsById(id: String, mapper: (
    id: String,
    userId: String,
    darkMode: kotlin.Long,
    theme: String,
    language: String,
    targetDailyXp: kotlin.Long,
    optOutOfLeaderboards: kotlin.Long,
    showActivityToFriends: kotlin.Long,
    allowProgressSharing: kotlin.Long,
    dailyReminderEnabled: kotlin.Long,
    dailyReminderTime: String,
    streakWarningsEnabled: kotlin.Long,
    achievementNotificationsEnabled: kotlin.Long,
    dailyGoalNotificationsEnabled: kotlin.Long,
    socialNotificationsEnabled: kotlin.Long,
    weeklySummaryEnabled: kotlin.Long,
    enableHapticFeedback: kotlin.Long,
    enableAudioAutoPlay: kotlin.Long,
    skipAudioQuestions: kotlin.Long,
    audioPlaybackSpeed: kotlin.Double,
    reduceAnimations: kotlin.Long,
    hasSeenLearningTutorial: kotlin.Long,
    analyticsEnabled: kotlin.Long,
    dailyGoalMinutes: kotlin.Long?,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
    createdAt: kotlin.Long,
    updatedAt: kotlin.Long,
  ) -> T): Query<T> = SelectUserSettingsByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getDouble(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getLong(27)!!
    )
  }

  /**
   * Entity form of the settings-by-id read.
   */
  public fun selectUserSettingsById(id: String): Query<UserSettings> =
      selectUserSettingsById(id, ::UserSettings)

  /**
   * Same sync rule as selectUserSettingsForSync's progress counterpart: rows with NULL
   * lastSyncedAt always match, others only when strictly later than the cut-off, and a null
   * cut-off returns only the never-synced rows.
   */
  public fun <T : Any> selectUserSettingsForSync(lastSyncedAt: kotlin.Long?, mapper: (
    id: String,
    userId: String,
    darkMode: kotlin.Long,
    theme: String,
    language: String,
    targetDailyXp: kotlin.Long,
    optOutOfLeaderboards: kotlin.Long,
    showActivityToFriends: kotlin.Long,
    allowProgressSharing: kotlin.Long,
    dailyReminderEnabled: kotlin.Long,
    dailyReminderTime: String,
    streakWarningsEnabled: kotlin.Long,
    achievementNotificationsEnabled: kotlin.Long,
    dailyGoalNotificationsEnabled: kotlin.Long,
    socialNotificationsEnabled: kotlin.Long,
    weeklySummaryEnabled: kotlin.Long,
    enableHapticFeedback: kotlin.Long,
    enableAudioAutoPlay: kotlin.Long,
    skipAudioQuestions: kotlin.Long,
    audioPlaybackSpeed: kotlin.Double,
    reduceAnimations: kotlin.Long,
    hasSeenLearningTutorial: kotlin.Long,
    analyticsEnabled: kotlin.Long,
    dailyGoalMinutes: kotlin.Long?,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
    createdAt: kotlin.Long,
    updatedAt: kotlin.Long,
  ) -> T): Query<T> = SelectUserSettingsForSyncQuery(lastSyncedAt) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getDouble(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getLong(27)!!
    )
  }

  /**
   * Entity form of the settings sync read.
   */
  public fun selectUserSettingsForSync(lastSyncedAt: kotlin.Long?): Query<UserSettings> =
      selectUserSettingsForSync(lastSyncedAt, ::UserSettings)

  /**
   * Inserts one User row and returns the value the driver yields once execute is awaited. Nullable
   * arguments are bound as SQL NULL. Notification runs only after the await completes, so an
   * insert that throws never notifies listeners.
   */
  public suspend fun insertUser(
    idToken: String,
    email: String,
    refreshToken: String?,
    name: String?,
    localId: String?,
  ): kotlin.Long {
    // The trailing 5 is the parameter count and must equal the number of placeholders in VALUES.
    val result = driver.execute(896852984,
        """
        |INSERT INTO User(idToken,email,refreshToken,name,localId)
        |VALUES(?, ?, ?, ?,?)
        """.trimMargin(), 5) {
          // parameterIndex starts at 0 and is post-incremented, so each bind fills the next
          // placeholder; the order of these calls must follow the INSERT column list.
          var parameterIndex = 0
          bindString(parameterIndex++, idToken)
          bindString(parameterIndex++, email)
          bindString(parameterIndex++, refreshToken)
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, localId)
        }.await()
    // Announces a change to User so that queries listening on that table, such as selectAllUsers,
    // re-run.
    notifyQueries(896852984, { emit -> emit("User") })
    // Returns the driver's result for the insert.
    return result
  }

  /**
   * Deletes every User row, since the statement has no WHERE clause; with zero parameters no
   * binder is passed.
   */
  public suspend fun removeAllUsers(): kotlin.Long {
    val result = driver.execute(-1263053473, """DELETE FROM User""", 0).await()
    // Notifies User listeners after the bulk delete, so open queries re-run and see an empty
    // table.
    notifyQueries(-1263053473, { emit -> emit("User") })
    return result
  }

  /**
   * Deletes users by localId, including the null case. The SQL is built per call: a null argument
   * gives WHERE ? IS User.localId, so the bound NULL matches rows whose localId is NULL. Plain =
   * would never match those rows, because NULL = NULL is not true in SQL. A non-null value uses =
   * instead.
   */
  public suspend fun removeUser(localId: String?): kotlin.Long {
    // The statement identifier is null because the SQL text changes between the IS and = forms, so
    // no single identifier names one statement text.
    val result = driver.execute(null, """DELETE FROM User WHERE ? ${ if (localId == null) "IS" else "=" } User.localId""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, localId)
        }.await()
    // Notification still uses a fixed identifier and the User table, even though execute received
    // null.
    notifyQueries(1029258307, { emit -> emit("User") })
    return result
  }

  /**
   * Sets idToken on the users matched by localId, using the same IS/= switch as removeUser, so a
   * null localId updates rows whose localId is NULL. Placeholders run idToken first (SET), then
   * localId (WHERE), and the binds follow that order.
   */
  public suspend fun updateUserToken(idToken: String, localId: String?): kotlin.Long {
    // Identifier is null for the same reason as in removeUser: the WHERE text varies with
    // localId's nullness.
    val result = driver.execute(null, """UPDATE User SET idToken = ? WHERE localId ${ if (localId == null) "IS" else "=" } ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, idToken)
          bindString(parameterIndex++, localId)
        }.await()
    // Tells User listeners the token changed, so queries mapping idToken re-run.
    notifyQueries(-701301551, { emit -> emit("User") })
    return result
  }

  /**
   * Inserts a full UserProgress row, taking the same eleven columns in the same order the SELECTs
   * read them. Nullable Long arguments go through bindLong and become SQL NULL when null. id,
   * userId and learnableItemId are non-null strings.
   */
  public suspend fun insertUserProgress(
    id: String,
    userId: String,
    learnableItemId: String,
    currentStageIndex: kotlin.Long,
    lastAnsweredCorrectlyAt: kotlin.Long?,
    timesCorrectInARow: kotlin.Long,
    timesSeen: kotlin.Long,
    nextReviewAt: kotlin.Long?,
    isMastered: kotlin.Long,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
  ): kotlin.Long {
    // 11 is the parameter count and matches the eleven placeholders in VALUES.
    val result = driver.execute(-1705209275,
        """
        |INSERT INTO UserProgress(id, userId, learnableItemId, currentStageIndex, lastAnsweredCorrectlyAt, timesCorrectInARow, timesSeen, nextReviewAt, isMastered, lastSyncedAt, deviceId)
        |VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 11) {
          // Binds run in column order: three strings, then seven Longs, then deviceId as a string.
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, userId)
          bindString(parameterIndex++, learnableItemId)
          bindLong(parameterIndex++, currentStageIndex)
          bindLong(parameterIndex++, lastAnsweredCorrectlyAt)
          bindLong(parameterIndex++, timesCorrectInARow)
          bindLong(parameterIndex++, timesSeen)
          bindLong(parameterIndex++, nextReviewAt)
          bindLong(parameterIndex++, isMastered)
          bindLong(parameterIndex++, lastSyncedAt)
          bindString(parameterIndex++, deviceId)
        }.await()
    // Notifies UserProgress listeners, which include every inner progress query registered through
    // addListener.
    notifyQueries(-1705209275, { emit -> emit("UserProgress") })
    return result
  }

  /**
   * Overwrites eight columns of the progress row with the given id. userId and learnableItemId are
   * not in the SET list, so they keep their insert-time values. A null argument such as
   * nextReviewAt clears that column rather than leaving it unchanged. id comes last because its
   * placeholder follows the eight SET placeholders.
   */
  public suspend fun updateUserProgress(
    currentStageIndex: kotlin.Long,
    lastAnsweredCorrectlyAt: kotlin.Long?,
    timesCorrectInARow: kotlin.Long,
    timesSeen: kotlin.Long,
    nextReviewAt: kotlin.Long?,
    isMastered: kotlin.Long,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
    id: String,
  ): kotlin.Long {
    // 9 equals the eight SET placeholders plus the one in WHERE.
    val result = driver.execute(-1650757547,
        """
        |UPDATE UserProgress
        |SET currentStageIndex = ?,
        |    lastAnsweredCorrectlyAt = ?,
        |    timesCorrectInARow = ?,
        |    timesSeen = ?,
        |    nextReviewAt = ?,
        |    isMastered = ?,
        |    lastSyncedAt = ?,
        |    deviceId = ?
        |WHERE id = ?
        """.trimMargin(), 9) {
          // Bind order mirrors the SET list top to bottom.
          var parameterIndex = 0
          bindLong(parameterIndex++, currentStageIndex)
          bindLong(parameterIndex++, lastAnsweredCorrectlyAt)
          bindLong(parameterIndex++, timesCorrectInARow)
          bindLong(parameterIndex++, timesSeen)
          bindLong(parameterIndex++, nextReviewAt)
          bindLong(parameterIndex++, isMastered)
          bindLong(parameterIndex++, lastSyncedAt)
          bindString(parameterIndex++, deviceId)
          // id is bound ninth, to the ? of WHERE id = ?; moving it earlier would shift every value
          // into the wrong column.
          bindString(parameterIndex++, id)
        }.await()
    // Notifies UserProgress listeners once the update has been awaited.
    notifyQueries(-1650757547, { emit -> emit("UserProgress") })
    return result
  }

  /**
   * Deletes at most the rows whose id equals the argument; a missing id deletes nothing and does
   * not throw here.
   */
  public suspend fun removeUserProgress(id: String): kotlin.Long {
    val result = driver.execute(1953853328,
        """DELETE FROM UserProgress WHERE id = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
        }.await()
    // Notifies UserProgress listeners even when no row was removed.
    notifyQueries(1953853328, { emit -> emit("UserProgress") })
    return result
  }

  /**
   * Deletes every UserProgress row, since the statement has no WHERE clause.
   */
  public suspend fun removeAllUserProgress(): kotlin.Long {
    val result = driver.execute(1306963937, """DELETE FROM UserProgress""", 0).await()
    // Notifies UserProgress listeners so open progress queries re-run against the emptied table.
    notifyQueries(1306963937, { emit -> emit("UserProgress") })
    return result
  }

  /**
   * Inserts one UserSettings row with all 28 columns, including createdAt and updatedAt, which the
   * caller supplies because the statement fills in neither. audioPlaybackSpeed is the one value
   * bound as a Double. dailyGoalMinutes, lastSyncedAt and deviceId are the only nullable
   * arguments.
   */
  public suspend fun insertUserSettings(
    id: String,
    userId: String,
    darkMode: kotlin.Long,
    theme: String,
    language: String,
    targetDailyXp: kotlin.Long,
    optOutOfLeaderboards: kotlin.Long,
    showActivityToFriends: kotlin.Long,
    allowProgressSharing: kotlin.Long,
    dailyReminderEnabled: kotlin.Long,
    dailyReminderTime: String,
    streakWarningsEnabled: kotlin.Long,
    achievementNotificationsEnabled: kotlin.Long,
    dailyGoalNotificationsEnabled: kotlin.Long,
    socialNotificationsEnabled: kotlin.Long,
    weeklySummaryEnabled: kotlin.Long,
    enableHapticFeedback: kotlin.Long,
    enableAudioAutoPlay: kotlin.Long,
    skipAudioQuestions: kotlin.Long,
    audioPlaybackSpeed: kotlin.Double,
    reduceAnimations: kotlin.Long,
    hasSeenLearningTutorial: kotlin.Long,
    analyticsEnabled: kotlin.Long,
    dailyGoalMinutes: kotlin.Long?,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
    createdAt: kotlin.Long,
    updatedAt: kotlin.Long,
  ): kotlin.Long {
    // 28 is the parameter count and must match both the column list and the VALUES placeholders.
    val result = driver.execute(730500155,
        """
        |INSERT INTO UserSettings(id, userId, darkMode, theme, language, targetDailyXp, optOutOfLeaderboards, showActivityToFriends, allowProgressSharing, dailyReminderEnabled, dailyReminderTime, streakWarningsEnabled, achievementNotificationsEnabled, dailyGoalNotificationsEnabled, socialNotificationsEnabled, weeklySummaryEnabled, enableHapticFeedback, enableAudioAutoPlay, skipAudioQuestions, audioPlaybackSpeed, reduceAnimations, hasSeenLearningTutorial, analyticsEnabled, dailyGoalMinutes, lastSyncedAt, deviceId, createdAt, updatedAt)
        |VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 28) {
          // Each bind takes the next placeholder, so this sequence must match the INSERT column
          // list exactly.
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, userId)
          bindLong(parameterIndex++, darkMode)
          bindString(parameterIndex++, theme)
          bindString(parameterIndex++, language)
          bindLong(parameterIndex++, targetDailyXp)
          bindLong(parameterIndex++, optOutOfLeaderboards)
          bindLong(parameterIndex++, showActivityToFriends)
          bindLong(parameterIndex++, allowProgressSharing)
          bindLong(parameterIndex++, dailyReminderEnabled)
          bindString(parameterIndex++, dailyReminderTime)
          bindLong(parameterIndex++, streakWarningsEnabled)
          bindLong(parameterIndex++, achievementNotificationsEnabled)
          bindLong(parameterIndex++, dailyGoalNotificationsEnabled)
          bindLong(parameterIndex++, socialNotificationsEnabled)
          bindLong(parameterIndex++, weeklySummaryEnabled)
          bindLong(parameterIndex++, enableHapticFeedback)
          bindLong(parameterIndex++, enableAudioAutoPlay)
          bindLong(parameterIndex++, skipAudioQuestions)
          // Index 19 is bound with bindDouble, matching the getDouble(19) used when settings are
          // read back.
          bindDouble(parameterIndex++, audioPlaybackSpeed)
          bindLong(parameterIndex++, reduceAnimations)
          bindLong(parameterIndex++, hasSeenLearningTutorial)
          bindLong(parameterIndex++, analyticsEnabled)
          // Nullable values here bind SQL NULL when the argument is null.
          bindLong(parameterIndex++, dailyGoalMinutes)
          bindLong(parameterIndex++, lastSyncedAt)
          bindString(parameterIndex++, deviceId)
          bindLong(parameterIndex++, createdAt)
          bindLong(parameterIndex++, updatedAt)
        }.await()
    // Notifies UserSettings listeners after the insert completes.
    notifyQueries(730500155, { emit -> emit("UserSettings") })
    return result
  }

  /**
   * Rewrites 25 columns of one settings row chosen by id. userId and createdAt are absent from the
   * SET list, so an update never changes the owner or the creation time. updatedAt is whatever the
   * caller passes; it is not computed here.
   */
  public suspend fun updateUserSettings(
    darkMode: kotlin.Long,
    theme: String,
    language: String,
    targetDailyXp: kotlin.Long,
    optOutOfLeaderboards: kotlin.Long,
    showActivityToFriends: kotlin.Long,
    allowProgressSharing: kotlin.Long,
    dailyReminderEnabled: kotlin.Long,
    dailyReminderTime: String,
    streakWarningsEnabled: kotlin.Long,
    achievementNotificationsEnabled: kotlin.Long,
    dailyGoalNotificationsEnabled: kotlin.Long,
    socialNotificationsEnabled: kotlin.Long,
    weeklySummaryEnabled: kotlin.Long,
    enableHapticFeedback: kotlin.Long,
    enableAudioAutoPlay: kotlin.Long,
    skipAudioQuestions: kotlin.Long,
    audioPlaybackSpeed: kotlin.Double,
    reduceAnimations: kotlin.Long,
    hasSeenLearningTutorial: kotlin.Long,
    analyticsEnabled: kotlin.Long,
    dailyGoalMinutes: kotlin.Long?,
    lastSyncedAt: kotlin.Long?,
    deviceId: String?,
    updatedAt: kotlin.Long,
    id: String,
  ): kotlin.Long {
    // 26 equals the 25 SET placeholders plus the id in WHERE.
    val result = driver.execute(784951883,
        """
        |UPDATE UserSettings
        |SET darkMode = ?,
        |    theme = ?,
        |    language = ?,
        |    targetDailyXp = ?,
        |    optOutOfLeaderboards = ?,
        |    showActivityToFriends = ?,
        |    allowProgressSharing = ?,
        |    dailyReminderEnabled = ?,
        |    dailyReminderTime = ?,
        |    streakWarningsEnabled = ?,
        |    achievementNotificationsEnabled = ?,
        |    dailyGoalNotificationsEnabled = ?,
        |    socialNotificationsEnabled = ?,
        |    weeklySummaryEnabled = ?,
        |    enableHapticFeedback = ?,
        |    enableAudioAutoPlay = ?,
        |    skipAudioQuestions = ?,
        |    audioPlaybackSpeed = ?,
        |    reduceAnimations = ?,
        |    hasSeenLearningTutorial = ?,
        |    analyticsEnabled = ?,
        |    dailyGoalMinutes = ?,
        |    lastSyncedAt = ?,
        |    deviceId = ?,
        |    updatedAt = ?
        |WHERE id = ?
        """.trimMargin(), 26) {
          // Binds follow the SET list from darkMode down to updatedAt.
          var parameterIndex = 0
          bindLong(parameterIndex++, darkMode)
          bindString(parameterIndex++, theme)
          bindString(parameterIndex++, language)
          bindLong(parameterIndex++, targetDailyXp)
          bindLong(parameterIndex++, optOutOfLeaderboards)
          bindLong(parameterIndex++, showActivityToFriends)
          bindLong(parameterIndex++, allowProgressSharing)
          bindLong(parameterIndex++, dailyReminderEnabled)
          bindString(parameterIndex++, dailyReminderTime)
          bindLong(parameterIndex++, streakWarningsEnabled)
          bindLong(parameterIndex++, achievementNotificationsEnabled)
          bindLong(parameterIndex++, dailyGoalNotificationsEnabled)
          bindLong(parameterIndex++, socialNotificationsEnabled)
          bindLong(parameterIndex++, weeklySummaryEnabled)
          bindLong(parameterIndex++, enableHapticFeedback)
          bindLong(parameterIndex++, enableAudioAutoPlay)
          bindLong(parameterIndex++, skipAudioQuestions)
          // audioPlaybackSpeed is again the single Double bind, in SET position 18 (index 17).
          bindDouble(parameterIndex++, audioPlaybackSpeed)
          bindLong(parameterIndex++, reduceAnimations)
          bindLong(parameterIndex++, hasSeenLearningTutorial)
          bindLong(parameterIndex++, analyticsEnabled)
          bindLong(parameterIndex++, dailyGoalMinutes)
          bindLong(parameterIndex++, lastSyncedAt)
          bindString(parameterIndex++, deviceId)
          bindLong(parameterIndex++, updatedAt)
          // id is bound last, to WHERE id = ?; a row with no matching id is left untouched.
          bindString(parameterIndex++, id)
        }.await()
    // Notifies UserSettings listeners once the update has been awaited.
    notifyQueries(784951883, { emit -> emit("UserSettings") })
    return result
  }

  /**
   * Deletes the settings row whose id equals the argument; no match deletes nothing.
   */
  public suspend fun removeUserSettings(id: String): kotlin.Long {
    val result = driver.execute(94595462,
        """DELETE FROM UserSettings WHERE id = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
        }.await()
    // Notifies UserSettings listeners regardless of how many rows were removed.
    notifyQueries(94595462, { emit -> emit("UserSettings") })
    return result
  }

  /**
   * Deletes every UserSettings row, since the statement has no WHERE clause.
   */
  public suspend fun removeAllUserSettings(): kotlin.Long {
    val result = driver.execute(-552293929, """DELETE FROM UserSettings""", 0).await()
    // Notifies UserSettings listeners so open settings queries re-run.
    notifyQueries(-552293929, { emit -> emit("UserSettings") })
    return result
  }

  /**
   * Query subclass that stores userId, so the binding is repeated on every execute. Its listeners
   * are attached to the UserProgress table on the driver, which is how writes that notify
   * UserProgress reach this query.
   */
  private inner class SelectUserProgressByUserIdQuery<out T : Any>(
    public val userId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers the listener under the UserProgress table name, the same name the progress writes
     * pass to notifyQueries.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserProgress", listener = listener)
    }

    /**
     * Detaches the listener from the same table it was added to.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserProgress", listener = listener)
    }

    /**
     * Runs the filtered SELECT with the mapper supplied by the Query base; the 1 is the parameter
     * count for the single WHERE placeholder.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2089427547,
        """
    |SELECT UserProgress.id, UserProgress.userId, UserProgress.learnableItemId, UserProgress.currentStageIndex, UserProgress.lastAnsweredCorrectlyAt, UserProgress.timesCorrectInARow, UserProgress.timesSeen, UserProgress.nextReviewAt, UserProgress.isMastered, UserProgress.lastSyncedAt, UserProgress.deviceId
    |FROM UserProgress
    |WHERE userId = ?
    """.trimMargin(), mapper, 1) {
      // Binds the stored userId at index 0 on each run, so re-executions after a notification use
      // the same filter.
      var parameterIndex = 0
      bindString(parameterIndex++, userId)
    }

    /**
     * Label shown when the query is printed.
     */
    override fun toString(): String = "Database.sq:selectUserProgressByUserId"
  }

  /**
   * Holds the progress id and re-binds it on each execute; its listeners are registered on
   * UserProgress.
   */
  private inner class SelectUserProgressByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserProgress", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserProgress", listener = listener)
    }

    /**
     * Filters with WHERE id = ?, with one parameter.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(261047290,
        """
    |SELECT UserProgress.id, UserProgress.userId, UserProgress.learnableItemId, UserProgress.currentStageIndex, UserProgress.lastAnsweredCorrectlyAt, UserProgress.timesCorrectInARow, UserProgress.timesSeen, UserProgress.nextReviewAt, UserProgress.isMastered, UserProgress.lastSyncedAt, UserProgress.deviceId
    |FROM UserProgress
    |WHERE id = ?
    """.trimMargin(), mapper, 1) {
      // Binds the stored id to the only placeholder.
      var parameterIndex = 0
      bindString(parameterIndex++, id)
    }

    /**
     * Label shown when the query is printed.
     */
    override fun toString(): String = "Database.sq:selectUserProgressById"
  }

  /**
   * Holds both filter values; they are bound in constructor order to match the WHERE clause.
   */
  private inner class SelectUserProgressByUserAndItemQuery<out T : Any>(
    public val userId: String,
    public val learnableItemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserProgress", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserProgress", listener = listener)
    }

    /**
     * Two placeholders, so the parameter count is 2.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(96377664,
        """
    |SELECT UserProgress.id, UserProgress.userId, UserProgress.learnableItemId, UserProgress.currentStageIndex, UserProgress.lastAnsweredCorrectlyAt, UserProgress.timesCorrectInARow, UserProgress.timesSeen, UserProgress.nextReviewAt, UserProgress.isMastered, UserProgress.lastSyncedAt, UserProgress.deviceId
    |FROM UserProgress
    |WHERE userId = ? AND learnableItemId = ?
    """.trimMargin(), mapper, 2) {
      // userId goes to index 0 and learnableItemId to index 1, in the order they appear in the
      // WHERE clause.
      var parameterIndex = 0
      bindString(parameterIndex++, userId)
      bindString(parameterIndex++, learnableItemId)
    }

    /**
     * Label shown when the query is printed.
     */
    override fun toString(): String = "Database.sq:selectUserProgressByUserAndItem"
  }

  /**
   * Holds the nullable sync cut-off. The query listens on UserProgress, so any progress write
   * triggers a re-run with the same cut-off.
   */
  private inner class SelectUserProgressForSyncQuery<out T : Any>(
    public val lastSyncedAt: kotlin.Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserProgress", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserProgress", listener = listener)
    }

    /**
     * The strict > together with the IS NULL branch decides which rows count as pending; see
     * selectUserProgressForSync for the worked cut-off.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1975244252,
        """
    |SELECT UserProgress.id, UserProgress.userId, UserProgress.learnableItemId, UserProgress.currentStageIndex, UserProgress.lastAnsweredCorrectlyAt, UserProgress.timesCorrectInARow, UserProgress.timesSeen, UserProgress.nextReviewAt, UserProgress.isMastered, UserProgress.lastSyncedAt, UserProgress.deviceId
    |FROM UserProgress
    |WHERE lastSyncedAt IS NULL OR lastSyncedAt > ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      // bindLong accepts null here, which binds SQL NULL and leaves only the IS NULL branch able
      // to match.
      bindLong(parameterIndex++, lastSyncedAt)
    }

    /**
     * Label shown when the query is printed.
     */
    override fun toString(): String = "Database.sq:selectUserProgressForSync"
  }

  /**
   * Holds userId for settings lookups. Its listeners go on the UserSettings table, the name the
   * settings writes notify.
   */
  private inner class SelectUserSettingsByUserIdQuery<out T : Any>(
    public val userId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserSettings", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserSettings", listener = listener)
    }

    /**
     * Same 28-column SELECT as selectAllUserSettings, filtered by one userId placeholder.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1587707493,
        """
    |SELECT UserSettings.id, UserSettings.userId, UserSettings.darkMode, UserSettings.theme, UserSettings.language, UserSettings.targetDailyXp, UserSettings.optOutOfLeaderboards, UserSettings.showActivityToFriends, UserSettings.allowProgressSharing, UserSettings.dailyReminderEnabled, UserSettings.dailyReminderTime, UserSettings.streakWarningsEnabled, UserSettings.achievementNotificationsEnabled, UserSettings.dailyGoalNotificationsEnabled, UserSettings.socialNotificationsEnabled, UserSettings.weeklySummaryEnabled, UserSettings.enableHapticFeedback, UserSettings.enableAudioAutoPlay, UserSettings.skipAudioQuestions, UserSettings.audioPlaybackSpeed, UserSettings.reduceAnimations, UserSettings.hasSeenLearningTutorial, UserSettings.analyticsEnabled, UserSettings.dailyGoalMinutes, UserSettings.lastSyncedAt, UserSettings.deviceId, UserSettings.createdAt, UserSettings.updatedAt
    |FROM UserSettings
    |WHERE userId = ?
    """.trimMargin(), mapper, 1) {
      // Binds the stored userId at index 0 on each execution.
      var parameterIndex = 0
      bindString(parameterIndex++, userId)
    }

    /**
     * Label shown when the query is printed.
     */
    override fun toString(): String = "Database.sq:selectUserSettingsByUserId"
  }

  /**
   * Holds the settings id; re-binds it on each execute and listens on UserSettings.
   */
  private inner class SelectUserSettingsByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserSettings", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserSettings", listener = listener)
    }

    /**
     * Filters settings with WHERE id = ? and one parameter.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(77812464,
        """
    |SELECT UserSettings.id, UserSettings.userId, UserSettings.darkMode, UserSettings.theme, UserSettings.language, UserSettings.targetDailyXp, UserSettings.optOutOfLeaderboards, UserSettings.showActivityToFriends, UserSettings.allowProgressSharing, UserSettings.dailyReminderEnabled, UserSettings.dailyReminderTime, UserSettings.streakWarningsEnabled, UserSettings.achievementNotificationsEnabled, UserSettings.dailyGoalNotificationsEnabled, UserSettings.socialNotificationsEnabled, UserSettings.weeklySummaryEnabled, UserSettings.enableHapticFeedback, UserSettings.enableAudioAutoPlay, UserSettings.skipAudioQuestions, UserSettings.audioPlaybackSpeed, UserSettings.reduceAnimations, UserSettings.hasSeenLearningTutorial, UserSettings.analyticsEnabled, UserSettings.dailyGoalMinutes, UserSettings.lastSyncedAt, UserSettings.deviceId, UserSettings.createdAt, UserSettings.updatedAt
    |FROM UserSettings
    |WHERE id = ?
    """.trimMargin(), mapper, 1) {
      // Binds the stored id to the only placeholder.
      var parameterIndex = 0
      bindString(parameterIndex++, id)
    }

    /**
     * Label shown when the query is printed.
     */
    override fun toString(): String = "Database.sq:selectUserSettingsById"
  }

  /**
   * Holds the nullable settings sync cut-off, and listens on UserSettings so any settings write
   * causes a re-run.
   */
  private inner class SelectUserSettingsForSyncQuery<out T : Any>(
    public val lastSyncedAt: kotlin.Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserSettings", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserSettings", listener = listener)
    }

    /**
     * Same rule as the progress sync query: NULL lastSyncedAt always matches, and other rows only
     * when strictly after the cut-off.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2129976102,
        """
    |SELECT UserSettings.id, UserSettings.userId, UserSettings.darkMode, UserSettings.theme, UserSettings.language, UserSettings.targetDailyXp, UserSettings.optOutOfLeaderboards, UserSettings.showActivityToFriends, UserSettings.allowProgressSharing, UserSettings.dailyReminderEnabled, UserSettings.dailyReminderTime, UserSettings.streakWarningsEnabled, UserSettings.achievementNotificationsEnabled, UserSettings.dailyGoalNotificationsEnabled, UserSettings.socialNotificationsEnabled, UserSettings.weeklySummaryEnabled, UserSettings.enableHapticFeedback, UserSettings.enableAudioAutoPlay, UserSettings.skipAudioQuestions, UserSettings.audioPlaybackSpeed, UserSettings.reduceAnimations, UserSettings.hasSeenLearningTutorial, UserSettings.analyticsEnabled, UserSettings.dailyGoalMinutes, UserSettings.lastSyncedAt, UserSettings.deviceId, UserSettings.createdAt, UserSettings.updatedAt
    |FROM UserSettings
    |WHERE lastSyncedAt IS NULL OR lastSyncedAt > ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      // A null cut-off binds SQL NULL, so the > comparison never holds and only never-synced
      // settings rows return.
      bindLong(parameterIndex++, lastSyncedAt)
    }

    /**
     * Label shown when the query is printed.
     */
    override fun toString(): String = "Database.sq:selectUserSettingsForSync"
  }
}
