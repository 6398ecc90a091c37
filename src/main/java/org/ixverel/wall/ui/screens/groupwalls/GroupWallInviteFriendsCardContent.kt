/*
 * Draws one friend's row in the invite list as a callable object: invoking it lays out the name,
 * the @username and a checkbox. The checkbox state is read from selectedIds on each composition. A
 * tap is passed to the view model's toggleSelection instead of being stored here.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.ixverel.wall.models.User

/**
 * The inside of one invite card: the friend's name and username, and a checkbox showing whether
 * the friend is selected.
 */
internal class GroupWallInviteFriendsCardContent(
    private val user: User,
    private val viewModel: GroupWallInviteFriendsViewModel,
    private val selectedIds: State<Set<Long>>,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the names take the free width, which keeps the checkbox at the end of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(user.displayName, style = MaterialTheme.typography.titleMedium)
                Text(
                    "@${user.username}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Checkbox(
                checked = user.id in selectedIds.value,
                onCheckedChange = { viewModel.toggleSelection(user.id) },
            )
        }
    }
}
