/*
 * Lets a RecyclerView row hand events, timing values, a time stream and an icon listener to the
 * VideoTimeLineCell inside its item view, and release it again later.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.EventRecord

import io.reactivex.Observable

class TimeLineViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(eventList: List<EventRecord>, startTime: Long, intervalInMillis: Long, timeObservable: Observable<Long>, listener: VideoTimeLineCell.DrawEventIconListener?){
        view.findViewById<VideoTimeLineCell>(R.id.timeLineView).setup(eventList, startTime, intervalInMillis, timeObservable, listener)
    }
    /**
     * Pairs with bind so a recycled row's cell can be released before it is set up again.
     */
    fun unbind(){
        view.findViewById<VideoTimeLineCell>(R.id.timeLineView).unbind()
    }
}
