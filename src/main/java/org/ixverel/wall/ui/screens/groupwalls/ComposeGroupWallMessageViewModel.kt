/*
 * Drives the form for posting a message to one group wall, fixed by groupWallId, and exposes each
 * piece of state as a read-only StateFlow backed by a private mutable one. uploadWidgetImage
 * stores the returned image URL, and sendMessage attaches whatever URL is stored at the moment it
 * runs, so an image still uploading is not included. Both coroutines clear error before calling a
 * repository and clear their busy flag once the Result has been handled.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.repository.GroupWallRepository
import org.ixverel.wall.repository.MessageRepository

class ComposeGroupWallMessageViewModel(
    private val groupWallRepository: GroupWallRepository,
    private val messageRepository: MessageRepository,
    private val groupWallId: Long
) : ViewModel() {

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending

    /**
     * Stays true until resetState, which the screen calls once it has handled the sent message.
     */
    private val _messageSent = MutableStateFlow(false)
    val messageSent: StateFlow<Boolean> = _messageSent

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _isUploadingImage = MutableStateFlow(false)
    val isUploadingImage: StateFlow<Boolean> = _isUploadingImage

    private val _backgroundImageUrl = MutableStateFlow<String?>(null)
    val backgroundImageUrl: StateFlow<String?> = _backgroundImageUrl

    /**
     * Sets isUploadingImage for the duration of the call; on success the new URL replaces any
     * earlier one, while on failure the earlier URL is kept and only error changes.
     */
    fun uploadWidgetImage(imageBytes: ByteArray, filename: String) {
        viewModelScope.launch {
            _isUploadingImage.value = true
            _error.value = null
            messageRepository.uploadWidgetImage(imageBytes, filename)
                .onSuccess { imageUrl ->
                    _backgroundImageUrl.value = imageUrl
                }
                .onFailure { e ->
                    _error.value = e.message ?: "Image upload failed"
                }
            _isUploadingImage.value = false
        }
    }

    fun resetState() {
        _messageSent.value = false
    }

    /**
     * Makes the next sendMessage pass a null background image URL.
     */
    fun clearBackgroundImage() {
        _backgroundImageUrl.value = null
    }

    /**
     * Colors go to the repository as given, defaulting to a black background with white text.
     */
    fun sendMessage(
        content: String?,
        backgroundColor: String = "#000000",
        fontColor: String = "#FFFFFF"
    ) {
        viewModelScope.launch {
            _error.value = null
            _isSending.value = true

            groupWallRepository.sendMessage(
                    groupId = groupWallId,
                    content = content,
                    backgroundColor = backgroundColor,
                    fontColor = fontColor,
                    backgroundImageUrl = _backgroundImageUrl.value
                )
                .onSuccess {
                    _messageSent.value = true
                }
                .onFailure { e ->
                    _error.value = e.message ?: "Failed to send message"
                }
            _isSending.value = false
        }
    }
}
