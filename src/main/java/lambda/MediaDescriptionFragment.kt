package lambda

import android.os.Bundle

/** A media item's details (ItemDescriptionActivity, type 2). */
class MediaDescriptionFragment : ItemDescriptionFragment(2) {
    companion object {
        /**
         * The arguments are passed on unchanged. The content type 2 comes from the constructor.
         */
        fun newInstance(args: Bundle) = MediaDescriptionFragment().apply { arguments = args }
    }
}
