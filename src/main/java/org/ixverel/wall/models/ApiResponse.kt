/*
 * Serializable reply wrapper with a success flag; data and message default to null when absent.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse<T>(
    val success: Boolean,
    val data: T? = null,
    val message: String? = null
)
