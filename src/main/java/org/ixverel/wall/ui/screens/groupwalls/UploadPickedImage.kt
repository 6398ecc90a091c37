/*
 * Reads the picked file fully into memory and passes bytes and name to uploadWidgetImage.
 */
package org.ixverel.wall.ui.screens.groupwalls

import io.github.vinceglb.filekit.core.PlatformFile

internal suspend fun uploadPickedImage(file: PlatformFile, viewModel: ComposeGroupWallMessageViewModel) {
    viewModel.uploadWidgetImage(file.readBytes(), file.name)
}
