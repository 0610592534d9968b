/*
 * Greets the user with a welcome title, records a registration success event and lets the user set
 * a profile picture before continuing to MainActivity. A tap on the edit button checks the camera
 * permission, then opens a picker dialog. Camera capture writes into a FileProvider Uri and is
 * then cropped, while the gallery option goes straight to the cropper. The cropped image is shown
 * and its file is handed to the view model, whose status and error streams close the loading
 * dialog and may show an error dialog. The binding and handler live only from view creation to
 * onDestroyView.
 */
package lambda

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.daltaza.R
import com.daltaza.presentation.activity.MainActivity
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CompleteRegisterSetProfilePictureFragment :
    Fragment() {

    companion object {
        /**
         * The arguments may hold "user" and "gender" for the title and "user_id" for the continue
         * step.
         */
        fun newInstance(bundle: Bundle?): CompleteRegisterSetProfilePictureFragment =
            CompleteRegisterSetProfilePictureFragment().apply { arguments = bundle }

        /**
         * Only the camera is requested, but the picker dialog, gallery option included, opens only
         * once this is granted.
         */
        private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    }

    private var binding: FragmentCompleteRegisterSetProfilePictureBinding? = null
    private var loadingDialog: LoadingDialog? = null
    private var loaderDrawable: GifDrawable? = null
    private var listener: FragmentListener? = null
    /**
     * Set once by createImageUri and reused, so later camera captures in this fragment instance
     * write into the same file.
     */
    private var photoUri: Uri? = null
    private var handler: Handler? = null

    private val viewModel: CompleteRegisterSetProfilePictureViewModel by viewModels()

    /**
     * TakePicture reports true only when the image was saved to photoUri.
     */
    private val takePictureLauncher =
        registerForActivityResult(
            ActivityResultContracts.TakePicture()
        ) {
            handlePictureTaken(it)
        }

    /**
     * Crops the captured camera photo; only a successful result is applied.
     */
    private val cropLauncher =
        registerForActivityResult(CropImageContract()) { result ->
            handleCropSuccess(result)
        }

    private val multiplePermissionsLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            handlePermissionsResult(it)
        }

    /**
     * Crops a gallery pick; any result except a cancel is applied, even one without an image Uri.
     */
    private val galleryCropLauncher =
        registerForActivityResult(CropImageContract()) { result ->
            handleCropResult(result)
        }

    /**
     * Fires when the view model reports the upload status.
     */
    private val statusObserver = Observer<Boolean> { status ->
        handleStatusChanged(status)
    }

    /**
     * The loader is closed first so the error dialog is not left behind it.
     */
    private fun handleViewModelError(error: ErrorInfo) {
        dismissLoaderIfShowing()
        showError(error)
    }

    private val errorObserver = Observer<ErrorInfo> { error ->
        handleViewModelError(error)
    }

    /**
     * Throws while binding is null, that is before onCreateView or after onDestroyView clears it.
     */
    private val requireBinding: FragmentCompleteRegisterSetProfilePictureBinding
        get() = binding
            ?: throw AppException.Internal(AppError.UNKNOWN, "CompleteRegisterSetProfilePictureFragment: binding is null", null)

    /**
     * The host activity must implement FragmentListener, or attaching fails with a
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener =
            try {
                context as FragmentListener
            } catch (cce: ClassCastException) {
                throw ClassCastException(
                    context.toString() + " must implement FragmentListener"
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentCompleteRegisterSetProfilePictureBinding.inflate(inflater, container, false)
        .also { binding = it }
        .root

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every pending post, including the delayed content reveal, with the view it shows:
        // a stop only delays the reveal, which still comes.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        // From here on requireBinding throws, so callbacks that need the view must not run after
        // this.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must exist before initResources, which posts the delayed reveal on it; a null handler
        // would leave the loader showing.
        handler = Handler(Looper.getMainLooper())
        initResources(requireBinding)
        trackRegisterSuccess()
    }

    private fun initResources(binding: FragmentCompleteRegisterSetProfilePictureBinding) {
        val context = requireActivity()
        loadingDialog = LoadingDialog(context)
        loaderDrawable = GifDrawable(resources, R.drawable.loader_complete)

        // Missing arguments are treated as an empty bundle, so each lookup returns null.
        val args = arguments ?: Bundle()
        var headerTitle =
            getString(R.string.register_welcome_title_text, args.getString("user"))

        // The title holds "@" where the gendered word ending goes
        when (args.getString("gender")) {
            "M" -> headerTitle = headerTitle.replace("@", "o")
            "F" -> headerTitle = headerTitle.replace("@", "a")
            "O" -> headerTitle = headerTitle.replace("@", "x")
        }
        // A missing or unrecognised gender leaves the "@" in the title as it is.
        binding.titleText.text = headerTitle
        bindClickListeners(binding)

        // Reveal the content once the loader animation has played
        handler?.let { postHandler ->
            loaderDrawable?.let { loader ->
                postHandler.postDelayed({
                    // The runnable keeps this binding; onDestroyView removes it before the view
                    // goes away.
                    showContentAfterLoader(binding)
                }, loader.duration.toLong())
            }
        }
    }

    private fun showContentAfterLoader(binding: FragmentCompleteRegisterSetProfilePictureBinding) {
        binding.loaderView.visibility = View.GONE
        binding.contentView.visibility = View.VISIBLE
    }

    private fun bindClickListeners(binding: FragmentCompleteRegisterSetProfilePictureBinding) {
        binding.editPictureButton.setOnClickListener(::onCameraClick)
        binding.backButton.setOnClickListener(::onBackClick)
        binding.continueButton.setOnClickListener(::onContinueClick)
    }

    /**
     * A title or message resource id of 0 means that part is left out. The code prefix is added
     * only when the error asks for it.
     */
    private fun showError(error: ErrorInfo) {
        val titleResId = error.titleRes()
        val messageResId = error.messageRes()
        val errorCode = error.code().toString()
        val shouldAppendCode = error.showCode()

        val title = if (titleResId == 0) null else getString(titleResId)
        val message = if (messageResId == 0) null else getString(messageResId)
        val finalErrorCode =
            if (shouldAppendCode) "${ErrorTexts.codePrefix()}$errorCode" else null

        // Code -2 never shows a dialog.
        if (errorCode.trim() == "-2") return

        val dialog =
            ErrorDialogBuilder(
                requireContext(),
                title,
                message,
                finalErrorCode
            ).apply {
                // Blocking codes only offer the OK action and cannot be dismissed
                if (errorCode.isNotEmpty() && errorCode.toInt() in blockingErrorCodes()) {
                    setCancelable(false)
                    setConfirmButton(R.string.error_option_ok, ErrorOkClickListener(this@CompleteRegisterSetProfilePictureFragment))
                } else {
                    setCancelable(true)
                    // Optional buttons are added only for resource ids greater than zero.
                    if (error.positiveButtonRes() > 0) setPositiveButton(error.positiveButtonRes())
                    if (error.negativeButtonRes() > 0) setNegativeButton(error.negativeButtonRes())
                }
            }.build()

        dialog.show()
    }

    private fun onCameraClick(view: View) {
        checkCameraPermission()
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Without a "user_id" argument, 0 is passed on.
     */
    private fun onContinueClick(view: View) {
        navigateToMain(
            arguments?.getLong("user_id") ?: 0L
        )
    }

    private fun navigateToMain(userId: Long) {
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("user_id", userId)
        startActivity(intent)
    }

    /**
     * Stops at the first permission that is not granted. An empty array counts as all granted.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        var hasPermissions = true
        for (value in permissions) {
            hasPermissions =
                ContextCompat.checkSelfPermission(requireContext(), value) == PackageManager.PERMISSION_GRANTED
            if (!hasPermissions) break
        }
        return hasPermissions
    }

    /**
     * A cancelled or failed capture leaves the screen unchanged.
     */
    private fun handlePictureTaken(saved: Boolean) {
        if (saved) launchCropWithCamera()
    }

    private fun launchCropWithCamera() {
        cropLauncher.launch(
            CropImageContractOptions(
                photoUri,
                CropImageOptions().apply {
                    showIntentChooser = false
                    cropMenuCropButtonTitle = getString(R.string.crop)
                }
            )
        )
    }

    private fun launchCropFromGallery() {
        galleryCropLauncher.launch(
            CropImageContractOptions(
                null,
                CropImageOptions().apply {
                    showIntentChooser = false
                    cropMenuCropButtonTitle = getString(R.string.crop)
                    imageSourceIncludeGallery = true
                    imageSourceIncludeCamera = false
                }
            )
        )
    }

    /**
     * The picker opens only if every requested permission was granted, and an empty result map
     * counts as granted. A denial does nothing.
     */
    private fun handlePermissionsResult(permissions: Map<String, Boolean>) {
        if (permissions.values.all { it }) {
            showPickerDialog()
        }
    }

    private fun handleCropSuccess(result: CropImageView.CropResult) {
        if (result.isSuccessful) setProfileImage(result.uriContent)
    }

    private fun handleCropResult(result: CropImageView.CropResult) {
        if (result is CropImage.CancelledResult) return
        setProfileImage(result.uriContent)
    }

    /**
     * A null Uri clears the image and skips the upload.
     */
    private fun setProfileImage(uri: Uri?) {
        val binding = requireBinding
        binding.profileImage.setImageURI(uri)

        if (uri != null) {
            // On Q and later, the file is looked up in the app's external Pictures directory by
            // the Uri's last segment. For example, a segment "crop1.jpg" gives "<Pictures
            // dir>/crop1.jpg". Before Q, the Uri's path is used as is.
            val path =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    "${activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}/${uri.lastPathSegment}"
                } else {
                    uri.path.orEmpty()
                }
            uploadImage(File(path))
        }
    }

    private fun checkCameraPermission() {
        if (hasPermissions(cameraPermissions)) {
            showPickerDialog()
        } else {
            multiplePermissionsLauncher.launch(cameraPermissions)
        }
    }

    /**
     * The listeners are set right after showing, before the user can tap either option.
     */
    private fun showPickerDialog() {
        val pickerDialog = PictureSourceDialog()
        if (!pickerDialog.isAdded) {
            pickerDialog.show(childFragmentManager, pickerDialog.tag)
        }

        pickerDialog.setCameraListener {
            // Must run before launch, which needs photoUri to already point at a file.
            createImageUri()
            takePictureLauncher.launch(photoUri)
            pickerDialog.dismiss()
        }

        pickerDialog.setGalleryListener {
            launchCropFromGallery()
            pickerDialog.dismiss()
        }
    }

    /**
     * Observers are attached after the upload starts. Re-adding the same observer with the same
     * owner on later uploads is ignored by LiveData.
     */
    private fun uploadImage(file: File) {
        showLoader()
        viewModel.uploadProfilePicture(file)
        viewModel.uploadResult().observe(this, statusObserver)
        viewModel.errors().observeEvent(this, errorObserver)
    }

    /**
     * Any status closes the loader. Only true swaps the add icon for the edit look.
     */
    private fun handleStatusChanged(status: Boolean) {
        dismissLoaderIfShowing()

        if (status) {
            val binding = requireBinding
            binding.addPictureIcon.visibility = View.GONE
            binding.editPictureButton.background =
                context?.let {
                    ContextCompat.getDrawable(it, R.drawable.vector_edit_picture_icon)
                }
        }
    }

    private fun showLoader() {
        loadingDialog?.show()
    }

    /**
     * Runs on every onViewCreated, so a recreated view records the event again.
     */
    private fun trackRegisterSuccess() =
        AnalyticsTracker.getInstance(requireContext())
            .track(AnalyticsEvent(AnalyticsEventType.HG_REGISTER_SUCCESS))

    /**
     * The authority is the app's package name plus ".cropper.fileprovider" and must match a
     * declared FileProvider. The Uri is only created once.
     */
    private fun createImageUri() {
        if (photoUri == null && context != null) {
            val authority = "${context?.applicationContext?.packageName}.cropper.fileprovider"
            photoUri = FileProvider.getUriForFile(requireContext(), authority, createImageFile())
        }
    }

    /**
     * createTempFile inserts random characters between prefix and suffix, so two captures in the
     * same second still get distinct names. A null directory makes it use the system temp
     * directory.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageName = "JPEG_${timeStamp}_"
        val storageDirectory =
            activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageName,
            ".jpg",
            storageDirectory
        )
    }

    /**
     * Safe to call whether or not the loader is open.
     */
    private fun dismissLoaderIfShowing() {
        loadingDialog
            ?.takeIf { it.isShowing() }
            ?.dismiss()
    }
}
