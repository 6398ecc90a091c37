/*
 * Holds the state of a screen for composing one message and sending it to several friends, with
 * each value exposed as a read-only StateFlow. Friend loading, the background-image upload and the
 * audio/video uploads each run on the IO dispatcher, raise their own busy flag and store the
 * returned URL only on success. sendMessageToMultiple reads the current image URL, offsets and
 * media fields when it sends, so an attachment is only included if its upload has already
 * finished. resetState clears what a previous send used, but leaves the friend list and busy flags
 * as they are.
 */
package org.ixverel.wall.ui.screens.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.User
import org.ixverel.wall.repository.FriendRepository
import org.ixverel.wall.repository.MessageRepository
import org.koin.core.annotation.KoinViewModel

@KoinViewModel
class SendMessageViewModel(
    private val friendRepository: FriendRepository,
    private val messageRepository: MessageRepository
) : ViewModel() {

    private val _friends = MutableStateFlow<List<User>>(emptyList())
    val friends: StateFlow<List<User>> = _friends

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending

    private val _messageSent = MutableStateFlow(false)
    val messageSent: StateFlow<Boolean> = _messageSent

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _isUploadingImage = MutableStateFlow(false)
    val isUploadingImage: StateFlow<Boolean> = _isUploadingImage

    private val _backgroundImageUrl = MutableStateFlow<String?>(null)
    val backgroundImageUrl: StateFlow<String?> = _backgroundImageUrl

    /**
     * Both offsets start at 0 and change only through updateImageOffset, which keeps them within
     * -1..1 as fractions of the container size.
     */
    private val _imageOffsetX = MutableStateFlow(0f)
    val imageOffsetX: StateFlow<Float> = _imageOffsetX

    private val _imageOffsetY = MutableStateFlow(0f)
    val imageOffsetY: StateFlow<Float> = _imageOffsetY

    // Media attachment state
    private val _isUploadingMedia = MutableStateFlow(false)
    val isUploadingMedia: StateFlow<Boolean> = _isUploadingMedia

    /**
     * Set to "AUDIO" or "VIDEO" by a successful upload, and always changed together with the URL
     * and thumbnail URL below.
     */
    private val _mediaType = MutableStateFlow<String?>(null)
    val mediaType: StateFlow<String?> = _mediaType

    private val _mediaUrl = MutableStateFlow<String?>(null)
    val mediaUrl: StateFlow<String?> = _mediaUrl

    private val _mediaThumbnailUrl = MutableStateFlow<String?>(null)
    val mediaThumbnailUrl: StateFlow<String?> = _mediaThumbnailUrl

    /**
     * Call this before composing a new message so the last message's image, offsets and attachment
     * are not sent again.
     */
    fun resetState() {
        _messageSent.value = false
        _error.value = null
        _backgroundImageUrl.value = null
        _imageOffsetX.value = 0f
        _imageOffsetY.value = 0f
        _mediaType.value = null
        _mediaUrl.value = null
        _mediaThumbnailUrl.value = null
    }

    fun attachAudio(audioBytes: ByteArray) {
        viewModelScope.launch(Dispatchers.IO) {
            _isUploadingMedia.value = true
            _error.value = null
            // A failed upload leaves any earlier attachment in place, because only the success
            // branch overwrites the three media fields.
            messageRepository.uploadAudio(audioBytes)
                .onSuccess { response ->
                    _mediaType.value = "AUDIO"
                    _mediaUrl.value = response.mediaUrl
                    // This clears a thumbnail left by an earlier video attachment.
                    _mediaThumbnailUrl.value = null
                }
                .onFailure { _error.value = it.message ?: "Audio upload failed" }
            _isUploadingMedia.value = false
        }
    }

    fun attachVideo(videoBytes: ByteArray, thumbnailBytes: ByteArray?) {
        viewModelScope.launch(Dispatchers.IO) {
            _isUploadingMedia.value = true
            _error.value = null
            messageRepository.uploadVideo(videoBytes, thumbnailBytes)
                .onSuccess { (url, thumbUrl) ->
                    _mediaType.value = "VIDEO"
                    _mediaUrl.value = url
                    _mediaThumbnailUrl.value = thumbUrl
                }
                .onFailure { _error.value = it.message ?: "Video upload failed" }
            _isUploadingMedia.value = false
        }
    }

    fun clearMedia() {
        _mediaType.value = null
        _mediaUrl.value = null
        _mediaThumbnailUrl.value = null
    }

    fun updateImageOffset(deltaX: Float, deltaY: Float, containerWidth: Float, containerHeight: Float) {
        // A drag is turned into a fraction of the container. For example, a 50 px drag in a 200 px
        // wide container adds 0.25, so starting from 0.9 it gives 1.15, which is clamped to 1.
        val newX = (_imageOffsetX.value + deltaX / containerWidth).coerceIn(-1f, 1f)
        val newY = (_imageOffsetY.value + deltaY / containerHeight).coerceIn(-1f, 1f)
        _imageOffsetX.value = newX
        _imageOffsetY.value = newY
    }

    fun loadFriends() {
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.value = true
            // On failure the previous list is kept and no error is reported.
            friendRepository.getFriends()
                .onSuccess { _friends.value = it }
            _isLoading.value = false
        }
    }

    fun uploadWidgetImage(imageBytes: ByteArray, filename: String) {
        viewModelScope.launch(Dispatchers.IO) {
            _isUploadingImage.value = true
            _error.value = null
            // The stored image URL is replaced only on success, so after a failure the previous
            // background stays.
            messageRepository.uploadWidgetImage(imageBytes, filename)
                .onSuccess { imageUrl -> _backgroundImageUrl.value = imageUrl }
                .onFailure { _error.value = it.message ?: "Image upload failed" }
            _isUploadingImage.value = false
        }
    }

    fun clearBackgroundImage() {
        _backgroundImageUrl.value = null
    }

    fun sendMessageToMultiple(
        recipientIds: List<Long>,
        content: String?,
        backgroundColor: String = "#000000",
        fontColor: String = "#FFFFFF",
        theme: String? = null
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            _error.value = null
            _isSending.value = true

            // This flag is set inside the onFailure lambda and checked after each recipient.
            var hasError = false
            // Recipients are sent to one at a time, in list order. When a send fails, the earlier
            // recipients already have the message and the later ones never get it. With an empty
            // list nothing is sent, and messageSent still becomes true.
            for (recipientId in recipientIds) {
                messageRepository.sendMessage(
                    recipientId, content, backgroundColor, fontColor,
                    _backgroundImageUrl.value, _imageOffsetX.value, _imageOffsetY.value,
                    theme, _mediaType.value, _mediaUrl.value, _mediaThumbnailUrl.value
                ).onFailure {
                    _error.value = it.message ?: "Failed to send message"
                    hasError = true
                }
                // Stop at the first failed recipient
                if (hasError) break
            }

            // messageSent becomes true only when every recipient succeeds, and it stays true until
            // resetState.
            if (!hasError) {
                _messageSent.value = true
            }
            _isSending.value = false
        }
    }
}
