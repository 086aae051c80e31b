/*
 * Renders AlarmProblem items in a RecyclerView and gives every view holder the device MAC address
 * along with its item.
 */
package br.com.pelretra.guardianrefactor.modules.alarmProblems

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import br.com.pelretra.guardianrefactor.amt.models.AlarmProblem
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmProblemBinding

class AlarmProblemsListAdapter(private val macAddress: String)
    : ListAdapter<AlarmProblem, AlarmProblemViewHolder>(Companion) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AlarmProblemViewHolder {
        return AlarmProblemViewHolder(
            ItemAlarmProblemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            macAddress
        )
    }

    override fun onBindViewHolder(holder: AlarmProblemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Because areContentsTheSame always returns true, any pair that areItemsTheSame matches counts
     * as unchanged and is not rebound. So two non-data problems with equal priority keep the old
     * row even if their other fields differ. A data problem whose fields change is treated as a
     * removal plus an insertion.
     */
    private companion object: DiffUtil.ItemCallback<AlarmProblem>() {
        // Data classes are compared by value, other problems by their priority
        override fun areItemsTheSame(oldItem: AlarmProblem, newItem: AlarmProblem): Boolean {
            return if (oldItem::class.isData) {
                oldItem == newItem
            } else {
                oldItem.priority == newItem.priority
            }
        }

        override fun areContentsTheSame(oldItem: AlarmProblem, newItem: AlarmProblem): Boolean {
            return true
        }
    }
}
