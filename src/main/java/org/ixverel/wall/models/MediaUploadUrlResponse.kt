package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * uploadUrl takes the bytes by PUT; mediaUrl is where they are served afterwards.
 */
@Serializable
data class MediaUploadUrlResponse(
    val uploadUrl: String,
    val mediaUrl: String
)
