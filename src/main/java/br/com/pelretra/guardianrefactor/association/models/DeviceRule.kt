package br.com.pelretra.guardianrefactor.association.models

/**
 *@description: Classe base para as regras
 * de dispositivos na associação
 */

abstract class DeviceRule(
    @Transient open val id: Int,
)
