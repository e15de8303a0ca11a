/*
 * Res is the single entry point whose nested objects serve as receivers for the generated resource
 * properties. Its two functions prefix a relative path with the package's resource folder before
 * reading bytes or building a URI.
 */
package braroria.composeapp.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@kotlin.OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public object Res {
  public object drawable

  public object font

  public object string

  public object plurals

  public object array

  /**
   * The path is relative. For example, "font/winkysans_bold.ttf" reads
   * composeResources/braroria.composeapp.generated.resources/font/winkysans_bold.ttf.
   */
  public suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/braroria.composeapp.generated.resources/" + path)

  /**
   * This uses the same prefix as readBytes, so one relative path names the same file for both.
   */
  public fun getUri(path: String): String =
    getResourceUri("composeResources/braroria.composeapp.generated.resources/" + path)
}
