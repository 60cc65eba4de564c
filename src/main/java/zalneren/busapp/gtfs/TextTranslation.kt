/*
 * Pairs a language with optional text for kotlinx serialization.
 */
package zalneren.busapp.gtfs

import kotlinx.serialization.Serializable

/**
 * Only text is nullable; language is required.
 */
@Serializable
data class TextTranslation(val language: String, val text: String?)
