/*
 * Adapts a flow of database group wall message lists into a flow of model lists. Nothing runs
 * until collect is called, and collect then gathers the source through a converting collector.
 */
package org.ixverel.wall.repository

import com.ixverel.wall.db.DbGroupWallMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.ixverel.wall.models.GroupWallMessage

internal class ObserveHistoryFlowMap(private val flow: Flow<List<DbGroupWallMessage>>) : Flow<List<GroupWallMessage>> {
  override suspend fun collect(collector: FlowCollector<List<GroupWallMessage>>) {
    flow.collect(ObserveHistoryFlowMapCollector(collector))
  }
}
