/*
 * Advertisement row holder with no binding of its own beyond RecyclerView.ViewHolder.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AdvertisementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
