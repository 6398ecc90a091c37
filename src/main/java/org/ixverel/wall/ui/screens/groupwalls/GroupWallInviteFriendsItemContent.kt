package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import org.ixverel.wall.models.User

/**
 * Draws one friend of the invite list as a card that toggles the friend's selection; a selected
 * friend's card takes the primary container colour.
 */
class GroupWallInviteFriendsItemContent(
    private val items: List<*>,
    private val viewModel: GroupWallInviteFriendsViewModel,
    private val selectedIds: State<Set<Long>>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // Throws ClassCastException if items holds anything other than User.
    val user = items[index] as User
    // The click handler is recreated only when the view model or the friend changes.
    val onClick = remember(viewModel, user) { GroupWallInviteFriendsToggleSelection(viewModel, user) }
    val containerColor =
        if (selectedIds.value.contains(user.id)) MaterialTheme.colorScheme.primaryContainer
        else MaterialTheme.colorScheme.surfaceVariant
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = containerColor),
    ) {
      GroupWallInviteFriendsCardContent(user, viewModel, selectedIds)()
    }
  }
}
