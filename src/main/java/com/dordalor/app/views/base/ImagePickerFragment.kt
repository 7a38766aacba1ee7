/*
 * Gets an image from the camera or the gallery for a subclass. showPickerDialog offers both
 * choices; startPick records the choice and the target directory, then either opens the source or
 * asks for READ_EXTERNAL_STORAGE, and the permission result resumes the recorded choice.
 * onActivityResult finds the image path and hands it to SampledImageTask, whose onImageSaved
 * callback reaches the subclass's onFileSaved. cameraRequested, imagePath and imagesDirectory
 * carry state across these asynchronous callbacks, so startPick must run first.
 */
package com.dordalor.app.views.base

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.ViewGroup
import android.widget.TextView
import com.dordalor.app.R
import com.dordalor.app.utils.AppUtils
import com.dordalor.app.utils.SampledImageTask
import com.dordalor.app.views.activities.ActivityUtils
import java.io.File

/**
 * Subclasses set up their own views and receive the saved file. This class handles the permission,
 * starts the camera or gallery, and passes the result to SampledImageTask.
 */
abstract class ImagePickerFragment : BaseFragment(), SampledImageTask.OnImageSavedListener {
    /**
     * Called by the SampledImageTask that was given this fragment as its listener.
     */
    override fun onImageSaved(imageFile: File) {
        onFileSaved(imageFile)
    }

    /**
     * Lets onRequestPermissionsResult reopen the source the user picked once permission is
     * granted.
     */
    private var cameraRequested: Boolean = false
    abstract fun onFileSaved(imageFile: File)
    /**
     * For the camera, this is the file created before launch that the camera writes into. For the
     * gallery, it is replaced by the path read from MediaStore.
     */
    private var imagePath: String? = null
    /**
     * Set by startPick; openCamera creates the photo file here, and the value is passed on to
     * SampledImageTask.
     */
    private var imagesDirectory: String? = null
    abstract fun initContentViews()

    companion object {
        // Each request code routes its result to the matching branch of onActivityResult or
        // onRequestPermissionsResult.
        private const val REQUEST_GALLERY_IMAGE = 234
        private const val REQUEST_CAMERA_IMAGE = 23
        private const val STORAGE_REQUEST_CODE = 1
    }

    override fun initViews() {
        initContentViews()
    }

    /**
     * A null listener leaves the button only closing the dialog; checkAndRequestStorage passes
     * null for Cancel.
     */
    private fun showTwoButtonDialog(message: String, positive: DialogInterface.OnClickListener?, negative: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(getContextOrThrow())
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), positive)
                .setNegativeButton(getString(R.string.cancel), negative)
                .create().show()
    }

    /**
     * The choice is stored before the permission check because the permission result arrives later
     * through a separate callback.
     */
    private fun startPick(openCamera: Boolean, directory: String?) {
        cameraRequested = openCamera
        imagesDirectory = directory
        if (hasStoragePermission()) {
            if (openCamera) openCamera()
            else openGallery()
        } else {
            checkAndRequestStorage()
        }
    }

    private fun requestStoragePermissions(storagePermission: Array<String>, storageRequestCode: Int) {
        requestPermissions(storagePermission, storageRequestCode)
    }

    private fun openGallery() {
        // The picked item comes back as a content Uri in the result's data.
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY_IMAGE)
    }

    /**
     * The camera is started only with a file to write to; when file creation fails, imagePath is
     * null and nothing is started.
     */
    private fun openCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            // A null directory or a null file from createImageFile throws here and is handled by
            // the catch below.
            val imageFile = AppUtils.createImageFile(imagesDirectory!!)!!
            imagePath = imageFile.absolutePath
            // The camera app receives a FileProvider content URI, and the write-grant flag lets it
            // write the photo to that file.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity!!, "com.example.app.provider", imageFile))
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } catch (exception: Exception) {
            exception.printStackTrace()
            imagePath = null
            return
        }
        startActivityForResult(cameraIntent, REQUEST_CAMERA_IMAGE)
    }

    /**
     * The same read permission gates both the camera and the gallery.
     */
    private fun hasStoragePermission(): Boolean = ContextCompat.checkSelfPermission(getContextOrThrow(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    private fun checkAndRequestStorage() {
        // When a rationale is due, permission is requested only after OK; Cancel ends the flow
        // without a request.
        if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
            showTwoButtonDialog(getString(R.string.storage_permission_needed), DialogInterface.OnClickListener { _, _ ->
                requestStoragePermissions(arrayOf(READ_EXTERNAL_STORAGE), STORAGE_REQUEST_CODE)
            }, null)
        } else {
            requestStoragePermissions(arrayOf(READ_EXTERNAL_STORAGE), STORAGE_REQUEST_CODE)
        }
    }

    fun showPickerDialog(imagesDirectory: String) {
        val dialog = BottomSheetDialog(getContextOrThrow())
        // The fragment's root view must be a ViewGroup; it supplies layout params only, since the
        // sheet is not attached to it.
        val view = ActivityUtils.inflate(this.view as ViewGroup, R.layout.show_picture_options_bottom_sheet, false)
        view.findViewById<TextView>(R.id.tvCamera).setOnClickListener {
            startPick(true, imagesDirectory)
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvGallery).setOnClickListener {
            startPick(false, imagesDirectory)
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored and leave imagePath unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GALLERY_IMAGE || requestCode == REQUEST_CAMERA_IMAGE) {
                val isFromGallery: Boolean = if (requestCode == REQUEST_GALLERY_IMAGE) {
                    // The DATA column of the first row the query returns for the picked Uri
                    // becomes imagePath; use closes the cursor afterwards.
                    val imageUri = data!!.data
                    val filePath = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor = activity!!.contentResolver.query(imageUri, filePath, null, null, null)
                    cursor!!.use {
                        cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndex(filePath[0])
                        imagePath = cursor.getString(columnIndex)
                    }
                    true
                } else false
                // All task arguments are strings: the path, the directory, "true" or "false" for
                // the source, and the downsample dimension in pixels truncated to an integer, so
                // 120.7 becomes "120".
                SampledImageTask(this).execute(imagePath, imagesDirectory, isFromGallery.toString(), resources.getDimension(R.dimen.user_image_downsample_size).toInt().toString())
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            STORAGE_REQUEST_CODE -> {
                // Only the first result is read, since a single permission is requested. An
                // interrupted request delivers none.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the source stored by startPick.
                    if (cameraRequested) openCamera() else openGallery()
                } else {
                    // A denial shows a toast, because showAsSnackbar defaults to false.
                    showMessage(R.string.enable_storage_permission)
                }
            }
        }
    }
}
