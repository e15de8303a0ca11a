/*
 * Holds the desktop app's composable lambdas: the application content opens one window, and that
 * window's content hands a newly created driver to App.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import com.belnenia.braroria.DriverFactory

object ComposableSingletons {

  object MainKt {
    /**
     * Closing the window ends the whole application.
     */
    val applicationContent: @Composable ApplicationScope.() -> Unit = {
      Window(
        onCloseRequest = ::exitApplication,
        title = "Learn Cornish",
        content = windowContent
      )
    }

    val windowContent: @Composable FrameWindowScope.() -> Unit = {
      App(DriverFactory().createDriver())
    }
  }
}
