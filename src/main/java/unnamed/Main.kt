/*
 * Starts the desktop app by opening one window titled Learn Cornish that hosts App with a database
 * driver, and exits when the window closes.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.belnenia.braroria.DriverFactory

fun main() {
    // Set before application starts so the window frame follows the system light or dark
    // appearance on macOS.
    System.setProperty("apple.awt.application.appearance", "system")
    application {
        composeApp()
    }
}

/** The application window around App, with the SQLDelight driver. */
@Composable
fun ApplicationScope.composeApp() {
    Window(onCloseRequest = ::exitApplication, title = "Learn Cornish") {
        App(DriverFactory().createDriver())
    }
}
