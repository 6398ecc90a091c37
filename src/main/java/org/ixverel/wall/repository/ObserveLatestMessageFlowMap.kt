/*
 * Adapts a flow of an optional latest database group wall message into the model type by
 * collecting the source through a converting collector.
 */
package org.ixverel.wall.repository

import com.ixverel.wall.db.DbGroupWallMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.ixverel.wall.models.GroupWallMessage

internal class ObserveLatestMessageFlowMap(private val flow: Flow<DbGroupWallMessage?>) : Flow<GroupWallMessage?> {
  override suspend fun collect(collector: FlowCollector<GroupWallMessage?>) {
    flow.collect(ObserveLatestMessageFlowMapCollector(collector))
  }
}
