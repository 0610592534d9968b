/*
 * Builds a single-choice dialog of programmes from the last event replayed by the activity-scoped
 * HomeViewModel, used only if it is a Programs event. Picking a row sends an Open event with that
 * programme's id and closes the dialog.
 */
package lambda

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.daltaza.R
import com.daltaza.presentation.fragment.main_module.home.HomeEvent
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel

/** The programme picker: lists the programmes sent with HomeEvent.ProgramSelection.Programs, the checked one marked. */
class GetProgramsFragment : DialogFragment() {
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val offer = homeViewModel.getEventFlow().replayCache.lastOrNull() as? HomeEvent.ProgramSelection.Programs
        val programs = offer?.programs.orEmpty()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.main_programs_title)
            .setSingleChoiceItems(programs.map { it.name }.toTypedArray(), programs.indexOfFirst { it.id in offer!!.checked }) { _, i ->
                homeViewModel.sendEvent(HomeEvent.ProgramEvent.Open(programs[i].id))
                dismiss()
            }
            .create()
    }
}
