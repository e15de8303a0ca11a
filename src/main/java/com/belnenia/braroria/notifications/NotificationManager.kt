/*
 * Shows desktop notifications through the AWT system tray: initialize checks tray support and
 * registers a tray icon, and showLocalNotification displays a balloon message on that icon,
 * building it first if none exists. The trayIcon field is the only state and is shared by both
 * paths, so calling initialize beforehand is optional. The permission calls report NOT_APPLICABLE
 * and clearLocalToken returns null. The public tray calls catch exceptions and return a
 * NotificationResult with success false and the exception text, so callers inspect the result
 * instead of catching.
 */
package com.belnenia.braroria.notifications

import co.touchlab.kermit.Logger
import java.awt.Color
import java.awt.Image
import java.awt.SystemTray
import java.awt.TrayIcon

class NotificationManager {

    /**
     * Stays null until initializeTrayIcon constructs an icon; showLocalNotification reuses it once
     * set and only builds one while it is null.
     */
    private var trayIcon: TrayIcon? = null

    /**
     * Initialize system tray for local notifications.
     * Note: Push notifications are not supported on Desktop.
     */
    suspend fun initialize(): NotificationResult {
        Logger.d(TAG) { "=== DESKTOP: initialize() called ===" }

        // Any exception below becomes a failed result; if the exception has no message, the string
        // template inserts the text null.
        return try {
            // This return leaves the function from inside try, so an unsupported tray yields a
            // failure before any tray object is touched.
            if (!SystemTray.isSupported()) {
                Logger.e(TAG) { "=== DESKTOP: SystemTray not supported on this platform ===" }
                return NotificationResult(
                    success = false,
                    message = "System notifications not supported on this desktop environment"
                )
            }

            Logger.d(TAG) { "=== DESKTOP: SystemTray is supported ===" }

            // Initialize tray icon
            initializeTrayIcon()

            // initializeTrayIcon logs and swallows its own errors, so reaching here means the tray
            // is supported, not that the icon was added.
            Logger.d(TAG) { "=== DESKTOP: Notification system initialized successfully ===" }
            NotificationResult(
                success = true,
                message = "Desktop notifications initialized (local only, no push support)",
                null
            )
        } catch (e: Exception) {
            Logger.e(TAG, e) { "=== DESKTOP: initialize() failed ===" }
            NotificationResult(
                success = false,
                message = "Failed to initialize desktop notifications: ${e.message}"
            )
        }
    }

    /**
     * Desktop platforms don't require notification permissions.
     * Returns NOT_APPLICABLE.
     */
    suspend fun requestPermission(): NotificationPermissionStatus {
        Logger.d(TAG) { "=== DESKTOP: requestPermission() called ===" }
        Logger.d(TAG) { "=== DESKTOP: Permissions NOT_APPLICABLE on desktop platform ===" }
        return NotificationPermissionStatus.NOT_APPLICABLE
    }

    /**
     * Desktop platforms don't have notification permissions.
     * Always returns NOT_APPLICABLE.
     */
    suspend fun checkPermissionStatus(): NotificationPermissionStatus {
        Logger.d(TAG) { "=== DESKTOP: checkPermissionStatus() called ===" }
        Logger.d(TAG) { "=== DESKTOP: Permission status: NOT_APPLICABLE (no permissions on desktop) ===" }
        return NotificationPermissionStatus.NOT_APPLICABLE
    }

    /**
     * Clear local token. Always returns null on desktop.
     */
    suspend fun clearLocalToken(): String? {
        return null
    }

    /**
     * Show a local system tray notification.
     */
    suspend fun showLocalNotification(
        title: String,
        body: String
    ): NotificationResult {
        Logger.d(TAG) { "=== DESKTOP: showLocalNotification() called ===" }
        Logger.d(TAG) { "  - title: $title" }
        Logger.d(TAG) { "  - body: $body" }

        return try {
            // Checked again because this method can run without initialize having been called.
            if (!SystemTray.isSupported()) {
                Logger.e(TAG) { "=== DESKTOP: Cannot show notification - SystemTray not supported ===" }
                return NotificationResult(
                    success = false,
                    message = "System notifications not supported on this desktop environment"
                )
            }

            // Ensure tray icon is initialized
            if (trayIcon == null) {
                Logger.d(TAG) { "=== DESKTOP: Tray icon not initialized, initializing now ===" }
                initializeTrayIcon()
            }

            // When icon construction failed, trayIcon is still null and the safe call does
            // nothing; INFO selects the informational message style.
            trayIcon?.displayMessage(
                title,
                body,
                TrayIcon.MessageType.INFO
            )

            Logger.d(TAG) { "=== DESKTOP: Notification shown successfully ===" }
            NotificationResult(
                success = true,
                message = "Notification shown successfully"
            )
        } catch (e: Exception) {
            Logger.e(TAG, e) { "=== DESKTOP: showLocalNotification() failed ===" }
            NotificationResult(
                success = false,
                message = "Failed to show notification: ${e.message}"
            )
        }
    }

    /**
     * Initialize the system tray icon.
     */
    private fun initializeTrayIcon() {
        Logger.d(TAG) { "=== DESKTOP: Initializing tray icon ===" }

        try {
            // Failures from getSystemTray, the TrayIcon constructor or add are logged in the catch
            // below and not rethrown.
            val tray = SystemTray.getSystemTray()
            val image = createDefaultTrayImage()

            // APP_NAME becomes the tooltip, and auto-size scales the image to the tray's icon
            // size, so the 16-pixel fallback and a resource icon of another size both fit.
            trayIcon = TrayIcon(image, APP_NAME).apply {
                isImageAutoSize = true
            }

            tray.add(trayIcon)
            Logger.d(TAG) { "=== DESKTOP: Tray icon initialized successfully ===" }
        } catch (e: Exception) {
            Logger.e(TAG, e) { "=== DESKTOP: Failed to initialize tray icon ===" }
        }
    }

    /**
     * Load the tray icon image from resources, falling back to a simple blue square.
     */
    private fun createDefaultTrayImage(): Image {
        Logger.d(TAG) { "=== DESKTOP: Creating default tray image ===" }

        // Any failure while reading or decoding the resource, such as an IOException from ImageIO,
        // falls through to the fallback image.
        return try {
            // Try to load icon from resources first
            val iconStream = javaClass.getResourceAsStream("/icon.png")
            // A null stream means there is no /icon.png on the classpath.
            if (iconStream != null) {
                Logger.d(TAG) { "=== DESKTOP: Loaded icon from resources ===" }
                javax.imageio.ImageIO.read(iconStream)
            } else {
                Logger.d(TAG) { "=== DESKTOP: Creating fallback tray icon ===" }
                // Create a simple 16x16 blue square as fallback
                createFallbackImage()
            }
        } catch (e: Exception) {
            Logger.e(TAG, e) { "=== DESKTOP: Failed to load icon, using fallback ===" }
            createFallbackImage()
        }
    }

    /**
     * Create a simple fallback image for the tray icon.
     */
    private fun createFallbackImage(): Image {
        // A 16x16 RGB image with no alpha channel, filled entirely with one color below.
        val size = 16
        val bufferedImage = java.awt.image.BufferedImage(
            size,
            size,
            java.awt.image.BufferedImage.TYPE_INT_RGB
        )
        val g2d = bufferedImage.createGraphics()

        try {
            g2d.color = Color(33, 150, 243) // Material Blue 500
            g2d.fillRect(0, 0, size, size)
        } finally {
            // Disposing in finally frees the graphics context even if painting throws; the painted
            // pixels remain in bufferedImage.
            g2d.dispose()
        }

        return bufferedImage
    }

    companion object {
        /**
         * Tag for every log line in this class; APP_NAME is used only as the tray icon tooltip.
         */
        private const val TAG = "DesktopNotificationMgr"
        private const val APP_NAME = "Learn Cornish"
    }
}
