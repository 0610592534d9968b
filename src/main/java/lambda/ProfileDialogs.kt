package lambda

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.daltaza.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

/** A finished course in detail; [setItem] may come before the view exists. */
class HistoryDetailDialogFragment : DialogFragment(R.layout.profile_dialog_history_detail) {
    private var item: HistoryItem? = null

    /**
     * Before the view exists the item is only stored, and onViewCreated shows it. Afterwards it is
     * shown at once. The item is a plain field and is lost if the system recreates the dialog.
     */
    fun setItem(item: HistoryItem) {
        this.item = item
        view?.let { show(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show(view)

    private fun show(view: View) {
        // With no item set, the layout's own texts stay as they are.
        val item = item ?: return
        view.findViewById<TextView>(R.id.detailTitle)!!.text = item.title
        view.findViewById<TextView>(R.id.detailDate)!!.text = item.date
        view.findViewById<TextView>(R.id.detailScore)!!.text = item.score.toString()
    }
}

/** How the history tab works. */
class HistoryDialogHelper : DialogFragment() {
    /**
     * A null listener still lets OK close the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.profile_history_help).setPositiveButton(R.string.general_ok, null).create()
}

/** The sheet that tells what a medal means; [setMedalInfo] may come before the view exists. */
class GetMedalDescriptionFragment : BottomSheetDialogFragment() {
    /**
     * The kind is stored but not shown. The sheet shows only the title and the description.
     */
    private var info = Triple(0, "", "")

    fun setMedalInfo(kind: Int, title: String, description: String) {
        info = Triple(kind, title, description)
        view?.let { show(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.profile_sheet_medal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show(view)

    private fun show(view: View) {
        view.findViewById<TextView>(R.id.medalTitle)!!.text = info.second
        view.findViewById<TextView>(R.id.medalDescription)!!.text = info.third
    }
}

/** The app's language: the choice is saved and this screen shows it at once (the ones behind it, on their return). */
class LanguageDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setItems(R.array.profile_languages) { _, which ->
            val activity = requireActivity()
            // profile_language_codes is indexed by the chosen row, so it must list the codes in
            // the same order as profile_languages.
            AppLanguage.save(activity, resources.getStringArray(R.array.profile_language_codes)[which])
            // The locale is applied before recreate so that the recreated activity loads its
            // resources in the new language.
            AppLanguage.apply(activity.applicationContext)
            dismiss()
            activity.recreate()
        }.create()

    companion object {
        fun newInstance() = LanguageDialog()
    }
}

/** The language picked in [LanguageDialog], kept as "language" with the app's saved settings ("" follows the device). */
object AppLanguage {
    /**
     * Stores its value under the key "language", with an empty default.
     */
    private fun pref(context: Context) = PreferenceDelegate(context, "language", "")

    /**
     * The delegate is called directly, with no owner and no property.
     */
    fun saved(context: Context): String = pref(context).getValue(null, null)

    fun save(context: Context, code: String) = pref(context).setValue(null, null, code)

    /** Puts the default locale and [context]'s resources in the saved language. */
    fun apply(context: Context) {
        // With no saved code, the default locale and the resources are left as they are. A code
        // such as "es" becomes Locale("es").
        val locale = Locale(saved(context).ifEmpty { return })
        Locale.setDefault(locale)
        val resources = context.resources
        @Suppress("DEPRECATION")
        resources.updateConfiguration(Configuration(resources.configuration).apply { setLocale(locale) }, resources.displayMetrics)
    }
}

/** The phone-code picker: hands the chosen [Country] back as the fragment result "country_dialog". */
class CountryDialog : DialogFragment() {
    private val countryViewModel: CountryViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing LiveData or value gives an empty list.
        val countries = countryViewModel.countries()?.value.orEmpty()
        // -1 when no country matches, which leaves no row checked. A missing argument is read as
        // 0.
        val selected = countries.indexOfFirst { it.id() == requireArguments().getInt("country_selected") }
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(countries.map { "${it.name} (${it.phoneCode()})" }.toTypedArray(), selected) { _, which ->
                parentFragmentManager.setFragmentResult("country_dialog", bundleOf("country" to countries[which]))
                dismiss()
            }.create()
    }

    companion object {
        fun newInstance(bundle: Bundle) = CountryDialog().apply { arguments = bundle }
    }
}
