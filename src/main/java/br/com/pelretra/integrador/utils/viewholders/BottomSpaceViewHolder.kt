/*
 * Empty RecyclerView holder that only wraps the given item view and adds no behavior.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BottomSpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

}
