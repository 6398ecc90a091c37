/*
 * Holds the server port as a compile-time constant, 8080.
 */
package org.ixverel.wall

const val SERVER_PORT = 8080
