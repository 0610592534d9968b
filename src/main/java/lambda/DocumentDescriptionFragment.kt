package lambda

import android.os.Bundle

/** A document's details (ItemDescriptionActivity, types 4 and 5, given in `doc_type_param`). */
class DocumentDescriptionFragment : ItemDescriptionFragment() {
    companion object {
        /**
         * The given bundle becomes the fragment's arguments as is; nothing is added or checked
         * here.
         */
        fun newInstance(args: Bundle) = DocumentDescriptionFragment().apply { arguments = args }
    }
}
