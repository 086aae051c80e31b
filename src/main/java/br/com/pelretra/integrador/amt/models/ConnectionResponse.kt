/*
 * Connection result with a nullable version string; as a plain class, its instances compare by
 * reference.
 */
package br.com.pelretra.integrador.amt.models

class ConnectionResponse(
  val isConnected: Boolean,
  val gprsCpuVersion: String?
)
