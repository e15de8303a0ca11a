package unnamed

import androidx.compose.ui.window.application

fun main() {
    // Set before any window opens so macOS follows the system appearance.
    System.setProperty("apple.awt.application.appearance", "system")
    application {
        composeApp()
    }
}
