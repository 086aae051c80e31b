package br.com.pelretra.integrador.SDK.Utils

import br.com.pelretra.integrador.SDK.Models.EventRecord

object EventRecordHelper {
    fun mergeEvents(eventList: List<EventRecord>, timeInterval: Long): List<EventRecord>{
        val mergedList = ArrayList<EventRecord>()
        val mutableList = eventList.toMutableList()

        val lastEventByType = HashMap<Any, EventRecord>()
        while(mutableList.isNotEmpty()){
            val event = mutableList.removeAt(0)
            val lastSameTypeEvent = lastEventByType[event.type]
            // A kept event is treated as lasting at least timeInterval. With interval 10, an event
            // spanning 0..3 absorbs a same-type event starting at 8.
            val lastEventEndTime = if (lastSameTypeEvent != null) lastSameTypeEvent.endTime.coerceAtLeast(lastSameTypeEvent.startTime + timeInterval) else 0L
            if(lastSameTypeEvent != null && event.startTime - lastEventEndTime < timeInterval){
                    // This changes the kept input record in place. Its end becomes the later of
                    // its own end and the absorbed event's end.
                    lastSameTypeEvent.endTime = maxOf(lastSameTypeEvent.endTime, event.endTime)
            }else{
                mergedList.add(event)
                lastEventByType[event.type] = event
            }
        }

        return mergedList
    }
}
