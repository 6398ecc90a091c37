/*
 * Converts each emitted row to a GroupWallMessage and forwards it, passing a null row on as null
 * instead of skipping it.
 */
package org.ixverel.wall.repository

import com.ixverel.wall.db.DbGroupWallMessage
import kotlinx.coroutines.flow.FlowCollector
import org.ixverel.wall.models.GroupWallMessage

internal class ObserveLatestMessageFlowMapCollector(private val collector: FlowCollector<GroupWallMessage?>) : FlowCollector<DbGroupWallMessage?> {
  override suspend fun emit(value: DbGroupWallMessage?) {
    collector.emit(value?.toModel())
  }
}
