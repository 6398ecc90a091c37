/*
 * Serializable holder for a wall message's text, colours and optional background image.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take these defaults.
 */
@Serializable
data class SendGroupWallMessageRequest(
    val content: String? = null,
    val backgroundColor: String = "#000000",
    val fontColor: String = "#FFFFFF",
    val backgroundImageUrl: String? = null
)
