package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import org.ixverel.wall.models.User

class GroupWallInviteFriendsItemContent(
    private val items: List<*>,
    private val viewModel: GroupWallInviteFriendsViewModel,
    private val selectedIds: State<Set<String>>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var dirty = changed
    // Bits 6 unset means the caller did not say whether scope changed, so ask the composer: 4
    // marks changed, 2 unchanged.
    if (changed and 6 == 0) {
      dirty = dirty or (if (composer.changed(scope)) 4 else 2)
    }
    // Same check for index in bits 48: 32 marks changed, 16 unchanged.
    if (changed and 48 == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // Body runs unless both arguments are known unchanged (146) and bit 1 is clear; otherwise the
    // group is skipped.
    if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // Throws ClassCastException if items holds anything other than User.
      val user = items[index] as User
      composer.startReplaceGroup(-87891562)
      sourceInformation(
          composer,
          "CN(friend)*136@5230L40,138@5386L6,139@5450L313,145@5790L2636,135@5186L3240:GroupWallInviteFriendsScreen.kt#a1snq3")
      sourceInformationMarkerStart(composer, 828446989, "CC(remember):GroupWallInviteFriendsScreen.kt#9igjgp")
      // The click handler is recreated only when the view model or the friend changes.
      val invalid = composer.changedInstance(viewModel) or composer.changedInstance(user)
      var remembered = composer.rememberedValue()
      // Empty means this slot has no remembered value yet, as on first composition.
      if (invalid || remembered === Composer.Companion.Empty) {
        remembered = GroupWallInviteFriendsToggleSelection(viewModel, user)
        composer.updateRememberedValue(remembered)
      }
      val onClick = remembered as () -> Unit
      sourceInformationMarkerEnd(composer)
      val large = MaterialTheme.shapes.large
      // Each colour branch is its own replace group, so switching selection swaps groups without
      // disturbing slots that follow.
      val containerColor =
          if (selectedIds.value.contains(user.id)) {
              composer.startReplaceGroup(828458901)
              sourceInformation(composer, "141@5591L11")
              val color = MaterialTheme.colorScheme.primaryContainer
              composer.endReplaceGroup()
              color
          } else {
              composer.startReplaceGroup(828462611)
              sourceInformation(composer, "143@5707L11")
              val color = MaterialTheme.colorScheme.surfaceVariant
              composer.endReplaceGroup()
              color
          }
      Card(
          onClick = onClick,
          modifier = Modifier.fillMaxWidth(),
          shape = large,
          colors = CardDefaults.cardColors(containerColor = containerColor),
          content = rememberComposableLambda(-1616013424, true, GroupWallInviteFriendsCardContent(user, viewModel, selectedIds)) as @Composable ColumnScope.() -> Unit,
      )
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
