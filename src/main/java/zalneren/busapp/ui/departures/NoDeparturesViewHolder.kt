/*
 * Holds a fixed row whose content comes entirely from its inflated layout. bind ignores the data
 * and payloads, so any DeparturesViewType can be passed and nothing changes per item.
 */
package zalneren.busapp.ui.departures

import zalneren.busapp.databinding.ViewholderNoDeparturesBinding
import zalneren.busapp.models.DeparturesViewType
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

class NoDeparturesViewHolder(
    val binding: ViewholderNoDeparturesBinding,
    adapter: StopDeparturesAdapter
) : StopDeparturesAdapter.DeparturesViewHolder<DeparturesViewType>(binding.root) {
  override fun bind(data: DeparturesViewType, payloads: List<Any>) {}
}

private val log: DBLog = LogConfig.GET_LOG(NoDeparturesViewHolder::class.qualifiedName!!) ?: NoOpLog
