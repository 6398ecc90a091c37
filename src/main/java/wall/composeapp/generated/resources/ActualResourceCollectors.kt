/*
 * Provides a map for each resource kind from resource key to resource handle for this resource
 * set. Each map is built once, on first read, through a lazy delegate, and only drawables get
 * entries.
 */
@file:OptIn(InternalResourceApi::class)

package wall.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
      val map = mutableMapOf<String, DrawableResource>()
      // The collector fills the map in place, so it must run before the map is returned. After
      // that, callers see it only as a read-only Map.
      _collectCommonMainDrawable0Resources(map)
      map
    }

internal val Res.allStringResources: Map<String, StringResource> by lazy { mutableMapOf<String, StringResource>() }

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy { mutableMapOf<String, StringArrayResource>() }

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy { mutableMapOf<String, PluralStringResource>() }

internal val Res.allFontResources: Map<String, FontResource> by lazy { mutableMapOf<String, FontResource>() }
