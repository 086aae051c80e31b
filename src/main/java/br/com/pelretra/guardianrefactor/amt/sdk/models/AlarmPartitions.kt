/*
 * Groups possibly-null partitions with device-wide enabled and stay-support flags.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.models

class AlarmPartitions(val isEnabled: Boolean, val supportStayMode: Boolean, val partitionsList: List<AlarmPartition?>)
