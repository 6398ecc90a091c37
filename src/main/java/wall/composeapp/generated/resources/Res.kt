/*
 * Serves as the root of the composeapp resource set. Both accessors put the set's resource
 * directory in front of a relative path, and the empty nested objects only serve as receivers for
 * per-kind extension properties such as Res.drawable.compose_multiplatform.
 */
package wall.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  /**
   * For example, "drawable/compose-multiplatform.xml" resolves to the same file that the drawable
   * handle points at.
   */
  @OptIn(ExperimentalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/wall.composeapp.generated.resources/" + path)

  fun getUri(path: String): String =
    getResourceUri("composeResources/wall.composeapp.generated.resources/" + path)

  object array

  object drawable

  object font

  object plurals

  object string
}
