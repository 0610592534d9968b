/*
 * Shows a bottom sheet where the user picks one sort order for evaluations, and hands that choice
 * back through a callback. newInstance stores the argument bundle and the listener before the
 * sheet is shown. onViewCreated then reads the brand key and the selected ordinal from the
 * arguments, checks the matching radio button and wires the Apply button. When the dialog is
 * shown, its sheet is expanded and stretched to screen height. Apply maps the checked radio button
 * to a FilterType, passes it to the listener and dismisses the sheet.
 */
package com.daltaza.presentation.ui.evaluator.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.daltaza.R
import lambda.AppException
import lambda.EvaluatorFiltersDialogBinding
import lambda.FilterType

class EvaluatorFiltersDialogFragment : BottomSheetDialogFragment() {

    /**
     * Holds the binding only between onCreateView and onDestroyView; reading binding outside that
     * window throws AppException.Coded with code -1.
     */
    private var _binding: EvaluatorFiltersDialogBinding? = null
    private val binding: EvaluatorFiltersDialogBinding
        get() = _binding ?: throw AppException.Coded(-1, "Null binding", null)
    /**
     * Set through newInstance; when it is null, Apply still dismisses the sheet but reports the
     * choice to nobody.
     */
    private var filterChangeListener: ((FilterType) -> Unit)? = null
    private var brandKey: String? = null
    /**
     * Stays RECENT_FIRST until readArguments replaces it with the ordinal passed in the arguments.
     */
    private var filterType: FilterType = FilterType.RECENT_FIRST

    override fun onCreateDialog(
        savedInstanceState: Bundle?,
    ): Dialog {
        // The theme is set before the dialog is built with it; the window height is set to
        // MATCH_PARENT before the dialog is shown.
        setStyle(STYLE_NO_TITLE, R.style.AppBottomSheetDialogTheme)
        val dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window
        val layoutParams = window?.attributes

        // Because of the safe calls, the height change is skipped if the dialog has no window yet.
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams

        // Expansion waits for the show callback rather than happening here, so expandSheet works
        // on the dialog as displayed.
        dialog.setOnShowListener(::onDialogShow)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = EvaluatorFiltersDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        bindFilterState()
        setupClickListeners()
    }

    private fun readArguments() {
        brandKey = arguments?.getString(BRAND_KEY)
        // Bundle.getInt returns 0 for a missing key, so ZERO_VALUE only matters when arguments is
        // null; either way index 0 selects entries[0]. The stored int must be a valid ordinal or
        // entries[] throws; EvaluatorFragment passes filterType.ordinal, so for example OLD_FIRST
        // round-trips unchanged.
        filterType = FilterType.entries[arguments?.getInt(FILTER_TYPE_SELECTED_ARG) ?: ZERO_VALUE]
    }

    private fun onDialogShow(dialog: DialogInterface?) {
        expandSheet()
    }

    private fun expandSheet() {
        // The cast assumes requireDialog() returns the BottomSheetDialog built by the superclass.
        val bottomSheetDialog = requireDialog() as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.behavior
        bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        val sheetParent = bottomSheetDialog.findViewById<LinearLayout>(R.id.evaluator_filters_dialog_parent)
        // Uses the full display height in pixels as the minimum, so the sheet fills the screen
        // even when its content is short.
        sheetParent?.minimumHeight = Resources.getSystem().displayMetrics.heightPixels
    }

    private fun setupClickListeners() = with(binding) {
        // The companion-level handler gets the binding and fragment passed explicitly, because it
        // has no implicit access to the instance.
        applyButton.setOnClickListener { onApplyClick(this, this@EvaluatorFiltersDialogFragment, it) }
    }

    fun setFilterChangeListener(filterChangeListener: ((FilterType) -> Unit)?) {
        this.filterChangeListener = filterChangeListener
    }

    private fun bindFilterState() = with(binding) {
        setLifecycleOwner(viewLifecycleOwner)
        setBrandKey(brandKey)
        // Only one radio button is checked; any FilterType not listed here leaves the group
        // unchanged.
        when (filterType) {
            FilterType.RECENT_FIRST -> radioButtonRecentFirst.isChecked = true
            FilterType.OLD_FIRST -> radioButtonOldFirst.isChecked = true
            FilterType.COLABORATOR_A_Z -> radioButtonColaboratorAZ.isChecked = true
            FilterType.COLABORATOR_Z_A -> radioButtonColaboratorZA.isChecked = true
            FilterType.COURSE_A_Z -> radioButtonCourseAZ.isChecked = true
            FilterType.COURSE_Z_A -> radioButtonCourseZA.isChecked = true
            else -> {}
        }
    }

    companion object {
        private const val ZERO_VALUE = 0
        private const val BRAND_KEY = "brand_key"
        private const val FILTER_TYPE_SELECTED_ARG = "filter_type_selected_arg"

        const val TAG: String = "EvaluatorFiltersDialogFragment"

        fun newInstance(
            args: Bundle?,
            evaluatorFiltersChangeRelay: ((FilterType) -> Unit)?
        ) = EvaluatorFiltersDialogFragment().apply {
            arguments = args
            setFilterChangeListener(evaluatorFiltersChangeRelay)
        }

        private fun onApplyClick(
            binding: EvaluatorFiltersDialogBinding,
            evaluatorFiltersDialogFragment: EvaluatorFiltersDialogFragment,
            view: View
        ) = with(binding) {
            // Any unmatched id, including -1 when no button is checked, falls back to
            // RECENT_FIRST.
            val filterType =
                when (filterRadioGroup.checkedRadioButtonId) {
                    R.id.radio_button_recent_first -> FilterType.RECENT_FIRST
                    R.id.radio_button_old_first -> FilterType.OLD_FIRST
                    R.id.radio_button_colaborator_a_z -> FilterType.COLABORATOR_A_Z
                    R.id.radio_button_colaborator_z_a -> FilterType.COLABORATOR_Z_A
                    R.id.radio_button_course_a_z -> FilterType.COURSE_A_Z
                    R.id.radio_button_course_z_a -> FilterType.COURSE_Z_A
                    else -> FilterType.RECENT_FIRST
                }

            // The listener runs before dismiss, so the caller gets the new filter while the sheet
            // is still attached.
            evaluatorFiltersDialogFragment.filterChangeListener?.invoke(filterType)
            evaluatorFiltersDialogFragment.dismiss()
        }
    }


}
