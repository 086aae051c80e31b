/*
 * Callback the partitions screen implements to open a rename dialog for a clicked partition.
 */
package br.com.pelretra.guardianrefactor.modules.partitions

interface PartitionListener {
    fun onEditNameClicked(partitionItem: PartitionItem)
}
