/*
 * Serializable payload for feed subscription settings; when decoding, daysOfWeek may be omitted
 * because it has a default.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedSubscriptionRequest(
    val frequency: String,
    val enabled: Boolean,
    val preferredTime: String,
    val daysOfWeek: String = "",
)
