/*
 * Serializable email and password pair, both held as plain Strings that are not validated here.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val email: String, val password: String)
