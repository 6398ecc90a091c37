/*
 * Serializable feed subscription settings whose frequency and preferredTime default to daily and
 * 09:00 when absent from the input.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedSubscribeRequest(
    val frequency: String = "daily",
    val preferredTime: String = "09:00",
    val daysOfWeek: String = "",
)
