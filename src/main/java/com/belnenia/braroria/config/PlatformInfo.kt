/*
 * Gives the desktop platform name and app version, with a fallback.
 */
package com.belnenia.braroria.config

object PlatformInfo {
    val platformName: String = "desktop"
    val appVersion: String get() = System.getProperty("app.version") ?: "0.0.0"
}
