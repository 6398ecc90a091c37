/*
 * Debug detection here is a fixed constant, so isDebugBuild() always returns false.
 */
package org.ixverel.wall.common

private val isDebugBuild = false

fun isDebugBuild(): Boolean = isDebugBuild
