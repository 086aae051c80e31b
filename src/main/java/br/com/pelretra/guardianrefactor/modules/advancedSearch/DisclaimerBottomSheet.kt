/*
 * A bottom sheet that only inflates a disclaimer layout and returns its root view; it adds no
 * behaviour beyond creating the view. TAG is a fixed string name for the sheet.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.pelretra.guardianrefactor.databinding.DialogBottomSheetDisclaimerBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseBottomSheetFragment

class DisclaimerBottomSheet : BaseBottomSheetFragment() {
  companion object { const val TAG = "DisclaimerBottomSheet" }

  private lateinit var binding: DialogBottomSheetDisclaimerBinding

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    binding = DialogBottomSheetDisclaimerBinding.inflate(layoutInflater, container, false)

    return binding.root
  }
}
