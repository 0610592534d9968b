/*
 * Shows a single-choice dialog of brands taken from the home view model's last replayed event, and
 * sends the chosen brand's id back as a Selected event.
 */
package lambda

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.daltaza.R
import com.daltaza.presentation.fragment.main_module.home.HomeAction
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel

/** The brand picker: lists the brands the user summary sent with HomeAction.Brands.ActivityAction. */
class BrandsDialogFragment : DialogFragment() {
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only the latest replayed event counts. If it is not a brand offer, the list is empty and
        // nothing is checked, because indexOfFirst gives -1.
        val offer = homeViewModel.getEventFlow().replayCache.lastOrNull() as? HomeAction.Brands.ActivityAction
        val brands = offer?.list.orEmpty()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.main_brands_title)
            .setSingleChoiceItems(brands.map { it.name }.toTypedArray(), brands.indexOfFirst { it.id == offer?.id }) { _, i ->
                homeViewModel.sendEvent(HomeAction.Selected(brands[i].id))
                dismiss()
            }
            .create()
    }
}
