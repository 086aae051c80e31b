package br.com.pelretra.guardianrefactor.amt.models

/**
 * @property [partitions] Lista de partições
 */
public class PartitionPage(
  public val partitions: List<Partition>
)
