/*
 * Declares the fourteen winkysans font files in the font folder as FontResource values that are
 * built only when first read. Each private lazy delegate holds one FontResource. Its id is "font:"
 * plus the name, and its single ResourceItem points at a .ttf path under the MD prefix. The
 * matching Res.font extension getter returns that delegate's value.
 * _collectCommonMainFont0Resources reads every getter and stores the results by bare name, which
 * is how the allFontResources map in the collectors file gets filled.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package braroria.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This is the same prefix that Res.readBytes and Res.getUri prepend, so passing
 * "font/winkysans_bold.ttf" to those functions reaches the file named by the bold item here.
 */
private const val MD: String = "composeResources/braroria.composeapp.generated.resources/"

/**
 * The lazy delegate puts off making the FontResource until the getter is first read. Kotlin's
 * default lazy is synchronized, so concurrent first reads still produce a single instance.
 */
@ResourceContentHash(hash = -1222818464)
private val winkysans_black_delegate: Lazy<FontResource> = lazy {
      // The id carries the "font:" prefix, while the collector below keys by the bare name. The
      // one ResourceItem has an empty qualifier set. For black the full path is
      // composeResources/braroria.composeapp.generated.resources/font/winkysans_black.ttf.
      FontResource(
  id = "font:winkysans_black",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_black.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = -686747513)
private val winkysans_black_italic_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_black_italic",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_black_italic.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = 1038539142)
private val winkysans_bold_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_bold",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_bold.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = -571002051)
private val winkysans_bold_italic_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_bold_italic",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_bold_italic.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = 1320435155)
private val winkysans_extrabold_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_extrabold",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_extrabold.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = 1534460856)
private val winkysans_extrabold_italic_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_extrabold_italic",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_extrabold_italic.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = -466042086)
private val winkysans_italic_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_italic",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_italic.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = -744592902)
private val winkysans_light_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_light",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_light.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = 1014455355)
private val winkysans_light_italic_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_light_italic",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_light_italic.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = -1757049176)
private val winkysans_medium_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_medium",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_medium.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = 1711028149)
private val winkysans_medium_italic_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_medium_italic",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_medium_italic.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = 1714004286)
private val winkysans_regular_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_regular",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_regular.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = -1540939542)
private val winkysans_semibold_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_semibold",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_semibold.ttf", -1, -1),
    )
)
    }

@ResourceContentHash(hash = 764337744)
private val winkysans_semibold_italic_delegate: Lazy<FontResource> = lazy {
      FontResource(
  id = "font:winkysans_semibold_italic",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/winkysans_semibold_italic.ttf", -1, -1),
    )
)
    }

/**
 * Each getter reads its delegate's value, so the first access of Res.font.winkysans_black builds
 * the FontResource and later accesses return that same object. These getters are internal, while
 * Res.allFontResources, which is public, exposes the same objects by name.
 */
internal val Res.font.winkysans_black: FontResource
  get() = winkysans_black_delegate.value

internal val Res.font.winkysans_black_italic: FontResource
  get() = winkysans_black_italic_delegate.value

internal val Res.font.winkysans_bold: FontResource
  get() = winkysans_bold_delegate.value

internal val Res.font.winkysans_bold_italic: FontResource
  get() = winkysans_bold_italic_delegate.value

internal val Res.font.winkysans_extrabold: FontResource
  get() = winkysans_extrabold_delegate.value

internal val Res.font.winkysans_extrabold_italic: FontResource
  get() = winkysans_extrabold_italic_delegate.value

internal val Res.font.winkysans_italic: FontResource
  get() = winkysans_italic_delegate.value

internal val Res.font.winkysans_light: FontResource
  get() = winkysans_light_delegate.value

internal val Res.font.winkysans_light_italic: FontResource
  get() = winkysans_light_italic_delegate.value

internal val Res.font.winkysans_medium: FontResource
  get() = winkysans_medium_delegate.value

internal val Res.font.winkysans_medium_italic: FontResource
  get() = winkysans_medium_italic_delegate.value

internal val Res.font.winkysans_regular: FontResource
  get() = winkysans_regular_delegate.value

internal val Res.font.winkysans_semibold: FontResource
  get() = winkysans_semibold_delegate.value

internal val Res.font.winkysans_semibold_italic: FontResource
  get() = winkysans_semibold_italic_delegate.value

/**
 * Fills the caller's map with one entry per font, fourteen in all, and is called from the lazy
 * block behind Res.allFontResources. Reading each getter forces all fourteen delegates at once, so
 * the first read of that map creates every FontResource even when only one font is wanted. Keys
 * are bare names without the "font:" prefix that the ids carry. Put replaces any existing entry
 * with the same key, and the fourteen keys here are distinct.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Afterwards map["winkysans_black"] is the same object as Res.font.winkysans_black, whose id is
  // "font:winkysans_black".
  map.put("winkysans_black", Res.font.winkysans_black)
  map.put("winkysans_black_italic", Res.font.winkysans_black_italic)
  map.put("winkysans_bold", Res.font.winkysans_bold)
  map.put("winkysans_bold_italic", Res.font.winkysans_bold_italic)
  map.put("winkysans_extrabold", Res.font.winkysans_extrabold)
  map.put("winkysans_extrabold_italic", Res.font.winkysans_extrabold_italic)
  map.put("winkysans_italic", Res.font.winkysans_italic)
  map.put("winkysans_light", Res.font.winkysans_light)
  map.put("winkysans_light_italic", Res.font.winkysans_light_italic)
  map.put("winkysans_medium", Res.font.winkysans_medium)
  map.put("winkysans_medium_italic", Res.font.winkysans_medium_italic)
  map.put("winkysans_regular", Res.font.winkysans_regular)
  map.put("winkysans_semibold", Res.font.winkysans_semibold)
  // Entries go in alphabetical order of name. mutableMapOf keeps insertion order, so iterating
  // allFontResources lists the fonts in this order.
  map.put("winkysans_semibold_italic", Res.font.winkysans_semibold_italic)
}
