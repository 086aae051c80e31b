/*
 * Three update kinds for a partition: start loading, stop loading, rename.
 */
package br.com.pelretra.guardianrefactor.modules.partitions

enum class PartitionPayload {
    LOADING,
    STOP_LOADING,
    UPDATE_NAME,
}
