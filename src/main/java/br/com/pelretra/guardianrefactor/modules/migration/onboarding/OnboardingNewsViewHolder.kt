/*
 * Fills one onboarding row by resolving the entry's string resource through the application
 * context and setting it on newsText.
 */
package br.com.pelretra.guardianrefactor.modules.migration.onboarding

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.databinding.ItemOnboardingNewsBinding

class OnboardingNewsViewHolder(private val binding : ItemOnboardingNewsBinding) : RecyclerView
    .ViewHolder(binding.root){

    fun bind(news : OnboardingNewsEnum) {
        binding.newsText.text = GuardianApplication.applicationContext().getString(news.newsItem)
    }

}
