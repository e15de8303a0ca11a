/*
 * Builds the name-to-resource lookup maps that Res exposes as allDrawableResources,
 * allFontResources and the rest. Each map is made inside a lazy block, so any collector call runs
 * once, on the first read of the matching property, and every later read gets that same map.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package braroria.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

private val allDrawableResourcesLazy: Lazy<MutableMap<String, DrawableResource>> = lazy {
  val map = mutableMapOf<String, DrawableResource>()
  _collectCommonMainDrawable0Resources(map)
  map
}

/**
 * No collector is called for strings, string arrays or plurals, so these three maps stay empty and
 * a lookup by any name returns null.
 */
private val allStringResourcesLazy: Lazy<MutableMap<String, StringResource>> = lazy {
  val map = mutableMapOf<String, StringResource>()
  map
}

private val allStringArrayResourcesLazy: Lazy<MutableMap<String, StringArrayResource>> = lazy {
  val map = mutableMapOf<String, StringArrayResource>()
  map
}

private val allPluralStringResourcesLazy: Lazy<MutableMap<String, PluralStringResource>> = lazy {
  val map = mutableMapOf<String, PluralStringResource>()
  map
}

private val allFontResourcesLazy: Lazy<MutableMap<String, FontResource>> = lazy {
  val map = mutableMapOf<String, FontResource>()
  _collectCommonMainFont0Resources(map)
  map
}

/**
 * The Res receiver is unused: the getter returns the lazy map itself, typed as a read-only Map, so
 * all callers share one instance.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesLazy

public val Res.allStringResources: Map<String, StringResource> by allStringResourcesLazy

public val Res.allStringArrayResources: Map<String, StringArrayResource> by
    allStringArrayResourcesLazy

public val Res.allPluralStringResources: Map<String, PluralStringResource> by
    allPluralStringResourcesLazy

public val Res.allFontResources: Map<String, FontResource> by allFontResourcesLazy
