/*
 * Converts every list the source emits into GroupWallMessage models, element by element and in
 * order, before handing it to the wrapped downstream collector.
 */
package org.ixverel.wall.repository

import com.ixverel.wall.db.DbGroupWallMessage
import kotlinx.coroutines.flow.FlowCollector
import org.ixverel.wall.models.GroupWallMessage

internal class ObserveHistoryFlowMapCollector(private val collector: FlowCollector<List<GroupWallMessage>>) : FlowCollector<List<DbGroupWallMessage>> {
  override suspend fun emit(value: List<DbGroupWallMessage>) {
    collector.emit(value.map { it.toModel() })
  }
}
