/*
 * Shows a two-row list dialog and runs the camera listener for the first row and the gallery
 * listener for the second. Both listeners start as no-ops until the caller sets them.
 */
package lambda

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.daltaza.R

/** Asks where the profile picture comes from: the camera or the gallery. */
class PictureSourceDialog : DialogFragment() {
    private var camera: () -> Unit = {}
    private var gallery: () -> Unit = {}

    fun setCameraListener(listener: () -> Unit) {
        camera = listener
    }

    fun setGalleryListener(listener: () -> Unit) {
        gallery = listener
    }

    /**
     * An alias of setCameraListener; both names write the same field, so the later call wins.
     */
    fun setOnCameraClick(listener: () -> Unit) = setCameraListener(listener)

    fun setOnGalleryClick(listener: () -> Unit) = setGalleryListener(listener)

    /**
     * The row index decides the source: 0 runs camera, any other index runs gallery.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setItems(arrayOf(getString(R.string.access_camera), getString(R.string.access_gallery))) { _, which ->
            if (which == 0) camera() else gallery()
        }.create()
}

typealias ImageSourceDialog = PictureSourceDialog
