package lambda

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.daltaza.R
import kotlinx.coroutines.launch

/**
 * An item's details from the backend (ItemDescriptionActivity, type 3); the media and document
 * screens are the same with their own type (a document's comes in `doc_type_param`).
 */
open class ItemDescriptionFragment(private val type: Int = 3) : Fragment(R.layout.fragment_item_description) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val name = view.findViewById<TextView>(R.id.item_name)!!
        // The load is tied to the view's lifecycle, so it is cancelled before the views go away.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // doc_type_param overrides the constructor's type. A missing item_id reads as 0.
                val item = callBackend { itemDetails(args.getLong("item_id"), args.getInt("doc_type_param", type)) }
                name.text = item.name
                view.findViewById<TextView>(R.id.item_description)!!.text = item.description
                view.findViewById<TextView>(R.id.item_url)!!.text = item.url
            } catch (e: Exception) {
                // On failure only the name shows the error message, and the other fields stay
                // unchanged.
                name.setText(e.toErrorInfo().messageRes)
            }
        }
    }

    companion object {
        /**
         * This always uses type 3.
         */
        fun newInstance(args: Bundle) = ItemDescriptionFragment().apply { arguments = args }
    }
}
