package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.application

fun main() {
    // Set before any window opens so macOS follows the system appearance.
    System.setProperty("apple.awt.application.appearance", "system")
    application {
        composeApp()
    }
}

/** The application window around App, with the SQLDelight driver (ComposableSingletons.MainKt). */
@Composable
fun ApplicationScope.composeApp() {
    ComposableSingletons.MainKt.applicationContent(this)
}
