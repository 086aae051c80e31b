/*
 * Form fragment for naming a group and picking its color. Starting values come from the arguments
 * made by newInstance or, after recreation, from saved state; onViewCreated then wires the name
 * field, the color field and the color list. Focusing the color field reveals the list, and a
 * choice comes back through onColorSelected, which stores it in groupColor. Edits and focus
 * changes report validity to a GroupFormListener parent, which can read the group property to
 * build a Group.
 */
package br.com.pelretra.guardianrefactor.modules.group.newGroup

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentNewGroupBinding
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupColor
import br.com.pelretra.guardianrefactor.modules.group.GroupFormListener
import br.com.pelretra.guardianrefactor.utils.extensions.isValidName
import br.com.pelretra.guardianrefactor.utils.helpers.EditTextFormHelper
import kotlin.math.abs

class NewGroupFragment : Fragment(), ColorListener {

    private var binding: FragmentNewGroupBinding? = null

    private var newGroup: Group? = null

    private var spanCount: Int = 2
    /**
     * newGroup is still null when this runs, so groupColor starts null until setLocalValues
     * assigns it.
     */
    private var groupColor: GroupColor? = newGroup?.groupColor


    private val groupName
        get() = binding?.nameEditText?.text.toString()

    /**
     * Checks the name first, then the color. Each failure sets the matching layout's error and
     * throws IllegalArgumentException with the parent fragment's string, or a null message when
     * there is no parent fragment.
     */
    val group: Group
        @Throws(IllegalArgumentException::class)
        get() {
            val name = groupName
            val validName = name.isValidName()
            if (!validName) {
                val errorMessage = this.parentFragment?.getString(R.string.invalid_name)
                binding?.nameInputLayout?.error = errorMessage
                throw IllegalArgumentException(errorMessage)
            }

            val selectedColor = groupColor
                ?: kotlin.run {
                    val errorMessage = parentFragment?.getString(R.string.color_error)
                    binding?.colorInputLayout?.error = errorMessage
                    throw IllegalArgumentException(errorMessage)
                }

            // The Group keeps only the color's hex value, not the GroupColor.
            return Group(name = name, colorHex = selectedColor.getHexColor())
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return FragmentNewGroupBinding.inflate(inflater, container, false).let {
            binding = it
            it.root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the setup calls, since they read groupColor and newGroup.
        setLocalValues(savedInstanceState)
        binding?.apply {
            setupInputs(this)
            setupColorList(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            // These values are saved because setLocalValues ignores arguments whenever saved state
            // exists.
            putParcelable(GROUP, newGroup)
            putInt(SPAN_COUNT, spanCount)
            putParcelable(GROUP_COLOR, groupColor)
        }
    }

    private fun setLocalValues(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // newInstance puts no GROUP_COLOR, so a fragment it creates starts with a null
            // groupColor, and setupColorField falls back to newGroup's color.
            groupColor = savedInstanceState[GROUP_COLOR] as? GroupColor
            newGroup = savedInstanceState.getParcelable<Parcelable>(GROUP) as? Group
            spanCount = savedInstanceState.getInt(SPAN_COUNT, 2)
        } else {
            groupColor = this.arguments?.get(GROUP_COLOR) as? GroupColor
            newGroup = arguments?.getParcelable(GROUP)
            // getInt returns 0 when the key is missing from non-null arguments, so the fallback of
            // 2 applies only when arguments is null.
            spanCount = arguments?.getInt(SPAN_COUNT) ?: 2
        }
    }

    private fun setupInputs(binding: FragmentNewGroupBinding) {
        setupNameField(binding)
        setupColorField(binding)
    }

    private fun setupNameField(binding: FragmentNewGroupBinding) {
        newGroup?.let { group ->
            binding.nameEditText.setText(group.name)
        }

        val checkNameField = EditTextFormHelper::checkDeviceNameField

        binding.nameEditText.apply {
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    // Leaving the field checks the name with its error shown and hides the
                    // keyboard. Focusing the field again clears the error.
                    checkNameField(binding.nameInputLayout, true)

                    val imm =
                        this@NewGroupFragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(v.windowToken, 0)
                } else {
                    binding.nameInputLayout.apply {
                        error = null
                        isErrorEnabled = false
                    }
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        // A one-character change, such as a typed letter (count 1, before 0), is
                        // checked without showing the error. A paste of 5 characters gives 5, so
                        // the error is shown.
                        val needShowError = abs(count - before) != 1
                        checkNameField(binding.nameInputLayout,
                            needShowError
                        )
                        updateFormState()
                    }
                }

                override fun afterTextChanged(s: Editable?) = Unit
            })
        }
    }

    private fun setupColorField(binding: FragmentNewGroupBinding) {

        // A saved or argument color wins over newGroup's color. isRestoring makes onColorSelected
        // refresh the field even though groupColor already equals that color.
        groupColor?.let { onColorSelected(it, isRestoring = true) }
            ?: newGroup?.groupColor?.let { onColorSelected(it, isRestoring = true) }

        binding.colorEditText.apply {
            // TYPE_NULL keeps the keyboard away, so the field only acts as a trigger that shows
            // the list while it has focus.
            inputType = InputType.TYPE_NULL
            clearFocus()

            var isFocused = false

            // The first tap focuses the field and opens the list; a tap while it is focused drops
            // focus and closes the list.
            setOnClickListener { if (isFocused) clearFocus() }

            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                when {
                    hasFocus -> {
                        binding.colorInputLayout.apply {
                            error = null
                            isErrorEnabled = false
                        }
                    }
                    groupColor == null -> {
                        binding.colorInputLayout.error = getString(R.string.color_error)
                    }
                }

                binding.rvLayout.visibility = if (hasFocus) View.VISIBLE else View.GONE
                isFocused = hasFocus
                updateFormState()
            }
        }
    }

    private fun setupColorList(binding: FragmentNewGroupBinding) {
        binding.rvColorSelector.apply {
            layoutManager = LinearLayoutManager(this@NewGroupFragment.context, LinearLayoutManager.VERTICAL, false)
            // groupColor is read once here, so the current color stays listed even if it is marked
            // used, and later picks do not rebuild the list.
            adapter = ColorsAdapter(this@NewGroupFragment, groupColor)
        }
    }

    private fun updateFormState() {
        // Nothing is reported when the parent fragment is not a GroupFormListener.
        val isFormValid = groupName.isValidName() && groupColor != null
        (parentFragment as? GroupFormListener)?.onFormChanged(isFormValid)
    }

    override fun onColorSelected(selectedGroupColor: GroupColor, isRestoring: Boolean) {
        // Does nothing without a context or a binding.
        context?.getColorStateList(selectedGroupColor.colorRes)?.let { colorList ->
            binding?.apply {
                // Picking the color already chosen only closes the list. A new color, or a
                // restore, updates the end icon tint and the field text.
                if (selectedGroupColor != groupColor || isRestoring) {
                    groupColor = selectedGroupColor
                    colorInputLayout.apply {
                        setEndIconDrawable(R.drawable.ic_bucket)
                        setEndIconTintList(colorList)
                    }

                    colorEditText.apply {
                        setText(selectedGroupColor.nameRes)
                        setTextColor(ContextCompat.getColor(context, R.color.dark_text))
                        // If the field had focus, this runs its focus listener, which hides the
                        // list and updates the form state.
                        clearFocus()
                    }
                } else {
                    colorEditText.clearFocus()
                }
            }
        }
    }

    companion object {
        const val TAG = "NewGroupFragment"

        private const val SPAN_COUNT = "SPAN_COUNT"
        private const val GROUP = "GROUP"
        private const val GROUP_COLOR = "GROUP_COLOR"

        /**
         * No color is passed; setupColorField takes it from the group's groupColor, if there is
         * one.
         */
        fun newInstance(
            spanCount: Int = 2,
            group: Group? = null
        ) = NewGroupFragment().apply {
            arguments = Bundle().apply {
                putInt(SPAN_COUNT, spanCount)
                putParcelable(GROUP, group)
            }
        }
    }
}
