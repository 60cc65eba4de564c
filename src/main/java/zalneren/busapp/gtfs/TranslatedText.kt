/*
 * Serializable holder for a list of TextTranslation entries; nothing requires the list to be
 * non-empty.
 */
package zalneren.busapp.gtfs

import kotlinx.serialization.Serializable

@Serializable
data class TranslatedText(
    val translation: List<TextTranslation>
)
