/*
 * Fills one support telephone row from a SupportTelephone and reports taps on it through a
 * TelephoneListener. Highlighted entries get a different acronym background. The region line joins
 * the state and city.
 */
package br.com.pelretra.guardianrefactor.modules.help.telephones

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemSupportTelephoneBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.enums.SupportTelephone

class TelephoneViewHolder(private val binding: ItemSupportTelephoneBinding)
    : RecyclerView.ViewHolder(binding.root) {
    fun bind(telephone: SupportTelephone, listener: TelephoneListener) {
        binding.textStateAcronym.apply {
            // Both branches set a background, so a recycled row never keeps the highlight of an
            // earlier item.
            setBackgroundResource(
                if (telephone.highlight) R.drawable.bg_state_acronym_highlited
                else R.drawable.bg_state_acronym)
            text = telephone.stateAcronym
        }
        binding.textPhoneNumber.text = telephone.phone
        // For example, state "Paraná" and city "Curitiba" show as "Paraná - Curitiba".
        binding.textRegion.text = "${telephone.state} - ${telephone.city}"
        binding.textAssitance.text =
            GuardianApplication.applicationContext().getString(telephone.assistanceText)
        binding.itemTelephone.setOnClickListener {
            // Only the phone string is passed, so the listener gets no other field of the entry.
            listener.onTelephoneClicked(telephone.phone)
        }

        // Tagged by city, so rows that share a city get the same id.
        ContentDescriptionValues.setContentId(binding.itemTelephone, "TELEPHONE", telephone.city)
    }
}
