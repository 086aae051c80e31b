package br.com.pelretra.guardianrefactor.utils.view.timeline

internal object TimelineHelper {

    /**
     * Método para centralizar a lógica de obtenção do horário de referência.
     */
    fun getReferenceRoundedTime(
        baseTime: Long,
        position: Int,
        interval: TimelineInterval
    ): Long {
        // The item at position Int.MAX_VALUE / 2 is the one holding baseTime, and each position
        // away from it moves by one interval.
        val minutesFromMiddle = (position - (Int.MAX_VALUE / 2)).toLong()

        // Higher positions map to earlier times. For example, ONE_HOUR at the middle plus 2 gives
        // baseTime minus 2 h, then rounded down to the hour.
        return getRoundedTime(baseTime - (minutesFromMiddle * 60 * 1000L * interval.minutes), interval)
    }

    /**
     * Método para centralizar a lógica de obtenção do início do horário de um item da timeline.
     */
    fun getItemInitialTime(
        baseTime: Long,
        position: Int,
        interval: TimelineInterval
    ): Long {
        val timeReference = getReferenceRoundedTime(baseTime, position, interval)

        // The item is centred on the rounded reference. With FIVE_MINUTES and a reference of
        // 10:05:00, it starts at 10:02:30.
        return timeReference - (interval.milliseconds / 2)
    }

    /**
     * Método para centralizar a lógica de obtenção dos horários inicial e final de um item da timeline.
     */
    fun getItemTimeRange(
        baseTime: Long,
        position: Int,
        interval: TimelineInterval
    ): Pair<Long, Long> {
        val startTime = getItemInitialTime(baseTime, position, interval)
        // The end is inclusive, so neighbouring items never share a millisecond.
        val endTime = startTime + interval.milliseconds - 1

        return Pair(startTime, endTime)
    }

    /**
     * Método para obter o valor do tempo arredondado de acordo com o intervalo.
     */
    private fun getRoundedTime(
        time: Long,
        interval: TimelineInterval
    ): Long {
        return time - time % interval.milliseconds
    }
}
