package org.ixverel.wall.di

import android.content.Context

/**
 * Carries the Android Context through Koin to the platform pieces (database driver, DataStore).
 */
class ContextWrapper(val context: Context)
