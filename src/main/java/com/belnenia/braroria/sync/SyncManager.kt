/*
 * Keeps one user's learning progress and settings in step between local storage and a remote sync
 * API, and pauses and resumes with connectivity. initialize must run first: it sets the device id
 * that queued data and requests carry, starts the connectivity collector and the periodic loop,
 * then runs a first sync. Every sync pulls server deltas before pushing local changes, and it
 * merges by lastSyncedAt: the server copy replaces the local one only when its stamp is strictly
 * greater. The three StateFlows carry the outcome of each sync to observers.
 */
package com.belnenia.braroria.sync

import com.belnenia.braroria.model.SyncProgressRequest
import com.belnenia.braroria.model.SyncSettingsRequest
import com.belnenia.braroria.model.UserProgressData
import com.belnenia.braroria.model.UserSettingsData
import com.belnenia.braroria.service.LocalStorageService
import com.belnenia.braroria.utils.ConnectivityMonitor
import com.belnenia.braroria.utils.currentTimeMillis
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import network.SyncApiService

/**
 * Manages synchronization between local storage and backend server.
 *
 * Features:
 * - Connectivity-aware sync (auto-pause when offline)
 * - Push local changes to server periodically
 * - Pull server changes and merge with local data
 * - Timestamp-based conflict resolution (newer wins)
 * - Automatic sync on network restoration
 */
class SyncManager(
    private val localStorageService: LocalStorageService,
    private val syncApiService: SyncApiService = SyncApiService(),
    private val connectivityMonitor: ConnectivityMonitor,
    private val userId: String,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
) {
    // Sync state
    private val _syncState = MutableStateFlow(SyncState.IDLE)
    /**
     * Set to SYNCING while a sync runs, then to SUCCESS or ERROR; once a sync has started, the
     * shown code never sets it back to IDLE.
     */
    val syncState: StateFlow<SyncState> = _syncState.asStateFlow()

    /**
     * Holds the start time of the last fully successful sync, and is null on every new instance
     * until one succeeds. While it is null, a push sends all of the user's progress rather than a
     * delta.
     */
    private val _lastSyncTimestamp = MutableStateFlow<Long?>(null)
    val lastSyncTimestamp: StateFlow<Long?> = _lastSyncTimestamp.asStateFlow()

    /**
     * Only exceptions that reach performSync's own catch fill this. pullFromServer and
     * pushToServer catch their own exceptions and return false, so after such a failure this stays
     * null, because it is cleared when each sync starts.
     */
    private val _lastSyncError = MutableStateFlow<String?>(null)
    val lastSyncError: StateFlow<String?> = _lastSyncError.asStateFlow()

    // Device identifier for sync operations
    private var deviceId: String? = null

    // Sync coroutine
    private var periodicSyncJob: Job? = null
    /**
     * Collects connectivity changes for as long as the manager lives; shutdown cancels it.
     */
    private var connectivityJob: Job? = null

    // Sync interval (default: 5 minutes)
    private val syncIntervalMs: Long = 5 * 60 * 1000L

    /**
     * Initialize sync manager
     */
    suspend fun initialize() {
        // deviceId must be set before any request or queued item is built, so it is resolved
        // before monitoring or syncing starts.
        println("SyncManager: Initializing for userId=$userId")

        // Get or create device ID
        deviceId = getOrCreateDeviceId()
        println("SyncManager: Device ID = $deviceId")

        // Start connectivity monitoring
        startConnectivityMonitoring()

        // Start periodic sync if connected
        if (connectivityMonitor.isConnected.value) {
            // When offline now, the connectivity collector starts the loop once the connection
            // returns.
            startPeriodicSync()
        }

        // Perform initial sync
        performSync(isInitialSync = true)
    }

    /**
     * Stop sync manager
     */
    fun shutdown() {
        println("SyncManager: Shutting down")
        // Cancels only the two tracked jobs and stops the monitor; syncs launched directly on
        // coroutineScope by the queue methods are separate coroutines.
        periodicSyncJob?.cancel()
        connectivityJob?.cancel()
        connectivityMonitor.stopMonitoring()
    }

    /**
     * Manually trigger sync immediately
     */
    suspend fun syncNow(): Boolean {
        println("SyncManager: Manual sync triggered")
        // false also means the sync was skipped, either because one was already running or because
        // the device is offline, not only that it failed.
        return performSync(isInitialSync = false)
    }

    /**
     * Queue progress update for next sync
     */
    suspend fun queueProgressForSync(progressData: UserProgressData) {
        // Stamping lastSyncedAt with the current time makes this local copy win the timestamp
        // comparison in pullFromServer, unless the server holds a later stamp.
        println("SyncManager: Queueing progress for sync - itemId=${progressData.learnableItemId}")

        // Update progress with sync timestamp and device ID
        val updatedProgress = progressData.copy(
            lastSyncedAt = currentTimeMillis(),
            deviceId = deviceId
        )

        // Save locally first
        localStorageService.saveUserProgress(updatedProgress)

        // Trigger immediate sync if connected
        if (connectivityMonitor.isConnected.value) {
            // Launched rather than awaited, so the caller returns right after the local save. If a
            // sync is already running, this one skips and the change waits for a later sync.
            coroutineScope.launch {
                performSync(isInitialSync = false)
            }
        }
    }

    /**
     * Queue settings update for next sync
     */
    suspend fun queueSettingsForSync(settingsData: UserSettingsData) {
        // lastSyncedAt and updatedAt come from two separate clock reads, so they can differ by a
        // few milliseconds.
        println("SyncManager: Queueing settings for sync")

        // Update settings with sync timestamp, device ID and update time
        val updatedSettings = settingsData.copy(
            lastSyncedAt = currentTimeMillis(),
            deviceId = deviceId,
            updatedAt = currentTimeMillis()
        )

        // Save locally first
        localStorageService.saveUserSettings(updatedSettings)

        // Trigger immediate sync if connected
        if (connectivityMonitor.isConnected.value) {
            coroutineScope.launch {
                performSync(isInitialSync = false)
            }
        }
    }

    /**
     * Start monitoring connectivity and auto-sync when connected
     */
    private fun startConnectivityMonitoring() {
        println("SyncManager: Starting connectivity monitoring")
        connectivityMonitor.startMonitoring()

        // The collector handles the next value only after the current lambda returns, so a sync
        // started here finishes before the next connectivity change is handled.
        connectivityJob = coroutineScope.launch {
            // Seeded with the current value, so a first emission equal to it changes nothing.
            var wasConnected = connectivityMonitor.isConnected.value

            connectivityMonitor.isConnected.collect { isConnected ->
                println("SyncManager: Connectivity changed - isConnected=$isConnected")

                // Only transitions act. false→true syncs and restarts the loop, true→false stops
                // the loop, and a repeated value does nothing.
                if (isConnected && !wasConnected) {
                    // Connectivity restored - trigger sync
                    println("SyncManager: Connectivity restored, triggering sync")
                    performSync(isInitialSync = false)
                    // Runs after the catch-up sync, so the first periodic sync comes a full
                    // interval later.
                    startPeriodicSync()
                } else if (!isConnected && wasConnected) {
                    // Connectivity lost - stop periodic sync
                    println("SyncManager: Lost connectivity, stopping periodic sync")
                    // The loop stays stopped until connectivity is restored.
                    periodicSyncJob?.cancel()
                }

                wasConnected = isConnected
            }
        }
    }

    /**
     * Start periodic sync every N minutes
     */
    private fun startPeriodicSync() {
        // Cancels any running loop first, so at most one loop started by this method runs at a
        // time.
        periodicSyncJob?.cancel()

        println("SyncManager: Starting periodic sync (every ${syncIntervalMs / 1000}s)")
        periodicSyncJob = coroutineScope.launch {
            while (isActive) {
                // Waits before the first sync: with 5 * 60 * 1000 = 300000 ms, the first periodic
                // sync comes 300 s after start.
                delay(syncIntervalMs)

                // Checked again because the connection may drop during the wait before the
                // collector cancels this job.
                if (connectivityMonitor.isConnected.value) {
                    println("SyncManager: Periodic sync triggered")
                    performSync(isInitialSync = false)
                }
            }
        }
    }

    /**
     * Perform bidirectional sync with server
     */
    private suspend fun performSync(isInitialSync: Boolean): Boolean {
        // This check and the SYNCING assignment happen at separate points; a second caller that
        // arrives while a sync runs returns false without syncing.
        if (_syncState.value == SyncState.SYNCING) {
            println("SyncManager: Sync already in progress, skipping")
            return false
        }

        if (!connectivityMonitor.isConnected.value) {
            println("SyncManager: Offline, skipping sync")
            return false
        }

        // Callers on any dispatcher get the result after the sync runs on Dispatchers.Default.
        return withContext(Dispatchers.Default) {
            try {
                _syncState.value = SyncState.SYNCING
                _lastSyncError.value = null

                println("SyncManager: Starting sync (initial=$isInitialSync)")
                // Captured before pulling, so local changes made during this sync carry later
                // stamps than the next since value. For example, a sync starts at 1000 and
                // settings are queued at 1200; the next settings push sends them because 1200 >
                // 1000.
                val syncStartTime = currentTimeMillis()

                // Get last sync timestamp
                val lastSync = _lastSyncTimestamp.value

                // Step 1: Pull changes from server
                println("SyncManager: Pulling changes from server (since=$lastSync)")
                // Pulling first lets server-newer items overwrite local copies before pushToServer
                // gathers what to send.
                val pullSuccess = pullFromServer(lastSync)
                if (!pullSuccess) {
                    println("SyncManager: Pull from server failed")
                    _syncState.value = SyncState.ERROR
                    // On failure lastSyncTimestamp stays unchanged, so the next sync retries the
                    // same since window.
                    return@withContext false
                }

                // Step 2: Push local changes to server
                println("SyncManager: Pushing local changes to server")
                val pushSuccess = pushToServer(lastSync)
                if (!pushSuccess) {
                    println("SyncManager: Push to server failed")
                    _syncState.value = SyncState.ERROR
                    return@withContext false
                }

                // Update sync timestamp
                _lastSyncTimestamp.value = syncStartTime
                // Only a sync that both pulled and pushed successfully moves the since value
                // forward.
                _syncState.value = SyncState.SUCCESS

                println("SyncManager: Sync completed successfully at $syncStartTime")
                true
            } catch (e: Exception) {
                println("SyncManager: Sync failed with exception: ${e.message}")
                e.printStackTrace()
                _lastSyncError.value = e.message
                _syncState.value = SyncState.ERROR
                false
            }
        }
    }

    /**
     * Pull changes from server
     */
    private suspend fun pullFromServer(since: Long?): Boolean {
        // Any exception makes the result false, but items already saved before the exception stay
        // saved.
        return try {
            // Pull progress delta
            val progressDelta = syncApiService.getProgressDelta(since)
            println("SyncManager: Received ${progressDelta.items.size} progress items from server")

            // Merge with local data (timestamp-based resolution)
            for (serverItem in progressDelta.items) {
                // An item with no local copy is saved as the server sent it, with no timestamp
                // check.
                val localItem = localStorageService.getUserProgressById(serverItem.id)

                if (localItem == null) {
                    // New item from server - save directly
                    println("SyncManager: New item from server - ${serverItem.id}")
                    localStorageService.saveUserProgress(serverItem)
                } else {
                    // Exists locally - compare timestamps
                    val serverTimestamp = serverItem.lastSyncedAt ?: 0L
                    val localTimestamp = localItem.lastSyncedAt ?: 0L

                    // A missing stamp counts as 0. Server 500 against a local null makes the
                    // server win, and when both are null the local copy is kept; equal stamps also
                    // keep the local copy.
                    if (serverTimestamp > localTimestamp) {
                        // Server is newer - update local
                        println("SyncManager: Server item newer - ${serverItem.id} (server=$serverTimestamp, local=$localTimestamp)")
                        localStorageService.saveUserProgress(serverItem)
                    } else {
                        // Local is newer or equal - keep local
                        println("SyncManager: Local item newer or equal - ${serverItem.id} (server=$serverTimestamp, local=$localTimestamp)")
                    }
                }
            }

            // Pull settings delta
            val settingsDelta = syncApiService.getSettingsDelta(since)
            println("SyncManager: Received settings from server - hasSettings=${settingsDelta.settings != null}")

            val serverSettings = settingsDelta.settings
            if (serverSettings != null) {
                // Looked up by this manager's userId, whatever id the server settings carry.
                val localSettings = localStorageService.getUserSettings(userId)

                if (localSettings == null) {
                    // No local settings - save server settings
                    println("SyncManager: New settings from server")
                    localStorageService.saveUserSettings(serverSettings)
                } else {
                    // Compare timestamps
                    val serverTimestamp = serverSettings.lastSyncedAt ?: 0L
                    val localTimestamp = localSettings.lastSyncedAt ?: 0L

                    if (serverTimestamp > localTimestamp) {
                        // Server is newer - update local
                        println("SyncManager: Server settings newer (server=$serverTimestamp, local=$localTimestamp)")
                        localStorageService.saveUserSettings(serverSettings)
                    } else {
                        println("SyncManager: Local settings newer or equal (server=$serverTimestamp, local=$localTimestamp)")
                    }
                }
            }

            true
        } catch (e: Exception) {
            println("SyncManager: Pull from server failed: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * Push local changes to server
     */
    private suspend fun pushToServer(since: Long?): Boolean {
        return try {
            // Get local changes
            val localProgress = if (since != null) {
                // With since set, only the progress returned for that since value is sent; on the
                // first sync, all of the user's progress is sent.
                localStorageService.getUserProgressForSync(since)
            } else {
                localStorageService.getUserProgress(userId)
            }

            println("SyncManager: Pushing ${localProgress.size} progress items to server")

            // Sync progress to server
            if (localProgress.isNotEmpty()) {
                val progressRequest = SyncProgressRequest(
                    deviceId = deviceId ?: "unknown",
                    items = localProgress
                )

                val progressResult = syncApiService.syncProgress(progressRequest)
                // A failed progress sync returns before the settings push, so the settings wait
                // for the next sync.
                if (!progressResult.success) {
                    println("SyncManager: Progress sync failed - ${progressResult.error}")
                    return false
                }

                println("SyncManager: Progress sync result - updated=${progressResult.itemsUpdated}, conflicted=${progressResult.itemsConflicted}")
            }

            // Sync settings to server
            val localSettings = localStorageService.getUserSettings(userId)
            // Pushed on the first sync, or when the stamp is strictly after since. With since =
            // 1000, a stamp of 1000 is not sent and 1001 is.
            if (localSettings != null && (since == null || (localSettings.lastSyncedAt ?: 0L) > since)) {
                println("SyncManager: Pushing settings to server")

                val settingsRequest = SyncSettingsRequest(
                    deviceId = deviceId ?: "unknown",
                    settings = localSettings
                )

                val settingsResult = syncApiService.syncSettings(settingsRequest)
                if (!settingsResult.success) {
                    println("SyncManager: Settings sync failed - ${settingsResult.error}")
                    return false
                }

                println("SyncManager: Settings sync result - updated=${settingsResult.itemsUpdated}")
            }

            true
        } catch (e: Exception) {
            println("SyncManager: Push to server failed: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * Get or create device ID for sync tracking
     */
    private suspend fun getOrCreateDeviceId(): String {
        // Reuses a stored id. Otherwise it saves a new id into the existing settings, or into
        // default settings with id "settings-" plus the userId. Those defaults have lastSyncedAt
        // null, so any stamped server settings replace them on the first pull.
        val settings = localStorageService.getUserSettings(userId)
        return settings?.deviceId ?: run {
            // Generate new device ID using random hex string
            val newDeviceId = generateDeviceId()

            // Save device ID to existing settings, or create default settings holding it
            val updatedSettings = settings?.copy(deviceId = newDeviceId) ?: UserSettingsData(
                id = "settings-$userId",
                userId = userId,
                false,
                "day",
                "kw",
                50,
                soundEnabled = false,
                notificationsEnabled = true,
                lastSyncedAt = null,
                deviceId = newDeviceId,
                createdAt = currentTimeMillis(),
                updatedAt = currentTimeMillis()
            )

            // Saving the id lets later initialize calls reuse it instead of generating a new one.
            localStorageService.saveUserSettings(updatedSettings)
            newDeviceId
        }
    }

    /**
     * Generate a random 32-character hex device ID
     */
    private fun generateDeviceId(): String {
        val chars = "0123456789abcdef"
        // Each of the 32 positions draws one of the 16 characters, giving 16^32 possible ids.
        return (1..32).map { chars[Random.nextInt(chars.length)] }.joinToString("")
    }
}
