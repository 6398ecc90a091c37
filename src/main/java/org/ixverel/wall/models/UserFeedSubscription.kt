package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * One feed subscription of the current user, with the settings FeedSubscriptionRequest sends.
 */
@Serializable
data class UserFeedSubscription(
    val feedId: Long,
    val frequency: String,
    val enabled: Boolean,
    val preferredTime: String,
    val daysOfWeek: String = ""
)
