/*
 * Serves as the root of the messageeffects resource set. readBytes suspends while loading and
 * getUri returns directly, and both first put this set's directory in front of a relative path;
 * the nested empty objects exist only as extension receivers.
 */
package wall.messageeffects.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  /**
   * Paths are joined by plain string concatenation, so a leading slash in path produces a double
   * slash.
   */
  @OptIn(ExperimentalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/wall.messageeffects.generated.resources/" + path)

  fun getUri(path: String): String =
    getResourceUri("composeResources/wall.messageeffects.generated.resources/" + path)

  object array

  object drawable

  object font

  object plurals

  object string
}
