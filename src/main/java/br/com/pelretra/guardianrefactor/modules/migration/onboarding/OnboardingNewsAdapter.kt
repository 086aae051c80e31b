/*
 * Shows a list of OnboardingNewsEnum values through ListAdapter, which diffs each new list against
 * the old one with DiffCallback and binds each row through OnboardingNewsViewHolder.
 */
package br.com.pelretra.guardianrefactor.modules.migration.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import br.com.pelretra.guardianrefactor.databinding.ItemOnboardingNewsBinding

/**
 * One row per news item, each showing its text.
 */
class OnboardingNewsAdapter :
    ListAdapter<OnboardingNewsEnum, OnboardingNewsViewHolder>(DiffCallback) {

    /**
     * Inflated without attaching to the parent, as RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnboardingNewsViewHolder {
        val binding = ItemOnboardingNewsBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return OnboardingNewsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: OnboardingNewsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * An enum constant is both its own identity and its content, so equality answers both
     * questions; a changed list is seen only as moved, inserted or removed items.
     */
    private object DiffCallback : DiffUtil.ItemCallback<OnboardingNewsEnum>() {
        override fun areItemsTheSame(oldItem: OnboardingNewsEnum, newItem: OnboardingNewsEnum) =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: OnboardingNewsEnum, newItem: OnboardingNewsEnum) =
            oldItem == newItem
    }
}
