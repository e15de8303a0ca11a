/*
 * Describes the published credits and learning-resources pages. Both responses hold sections, each
 * with an id, an English title, optional Cornish title, texts and emoji icon, and a list of items.
 * Credit items may add a logo, and resource items a link label. Every list defaults to empty, so a
 * missing array decodes as an empty page.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** A credited person, body or source; Cornish texts (…Kw) are optional. */
@Serializable
data class PublishedCreditItem(
    val nameEn: String,
    val nameKw: String? = null,
    val descriptionEn: String? = null,
    val descriptionKw: String? = null,
    val url: String? = null,
    val logoUrl: String? = null
)

/**
 * Same shape as PublishedSectionData but holding credit items; the two types are decoded
 * separately.
 */
@Serializable
data class PublishedCreditSection(
    val id: String,
    val titleEn: String,
    val titleKw: String? = null,
    val descriptionEn: String? = null,
    val descriptionKw: String? = null,
    val iconEmoji: String? = null,
    val items: List<PublishedCreditItem> = emptyList()
)

@Serializable
data class PublishedCreditsResponse(
    val sections: List<PublishedCreditSection> = emptyList()
)

/** A learning resource (link); [urlLabel] is the link's text. */
@Serializable
data class PublishedItemData(
    val titleEn: String,
    val titleKw: String? = null,
    val descriptionEn: String? = null,
    val descriptionKw: String? = null,
    val url: String? = null,
    val urlLabel: String? = null
)

@Serializable
data class PublishedSectionData(
    val id: String,
    val titleEn: String,
    val titleKw: String? = null,
    val descriptionEn: String? = null,
    val descriptionKw: String? = null,
    val iconEmoji: String? = null,
    val items: List<PublishedItemData> = emptyList()
)

@Serializable
data class PublishedResourcesResponse(
    val sections: List<PublishedSectionData> = emptyList()
)
