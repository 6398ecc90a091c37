/*
 * Serializable login body: provider and token are required; email and displayName may be omitted
 * and then become null.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class SsoLoginRequest(
    val provider: String,
    val providerToken: String,
    val email: String? = null,
    val displayName: String? = null
)
