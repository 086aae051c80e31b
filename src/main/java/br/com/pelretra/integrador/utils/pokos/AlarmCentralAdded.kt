/*
 * Pairs an added alarm central with an optional warning message.
 */
package br.com.pelretra.integrador.utils.pokos

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

class AlarmCentralAdded(val alarmCentral: AlarmCentral, val warningMessage: String? = null)
