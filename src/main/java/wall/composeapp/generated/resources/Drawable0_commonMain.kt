/*
 * Registers this resource set's single commonMain drawable and defines its lazily created handle.
 * The handle holds one item, whose path sits under the shared resource directory prefix.
 */
@file:OptIn(InternalResourceApi::class)

package wall.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key is the plain resource name, "compose_multiplatform", while the handle's own id carries
  // the "drawable:" prefix.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
}

private const val MD: String = "composeResources/wall.composeapp.generated.resources/"

internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      DrawableResource(
        "drawable:compose_multiplatform",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/compose-multiplatform.xml", -1, -1),
        )
      )
    }
