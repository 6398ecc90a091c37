/*
 * Serializable reply giving upload URLs and final URLs for a video and its thumbnail.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class VideoUploadUrlResponse(
    val videoUploadUrl: String,
    val videoUrl: String,
    val thumbnailUploadUrl: String? = null,
    val thumbnailUrl: String,
)
