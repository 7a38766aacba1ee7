/*
 * Downscales, rotates and saves an image on a background thread for a Fragment, then hands the
 * saved file back to it. onPreExecute shows a progress dialog, doInBackground runs processImage
 * (bounds decode, sample size, EXIF rotation, JPEG save), and onPostExecute dismisses that dialog
 * and calls the Fragment's onImageSaved. The Fragment must implement OnImageSavedListener, because
 * init casts it and throws ClassCastException otherwise.
 */
package com.dordalor.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.AsyncTask
import android.provider.MediaStore
import android.support.v4.app.Fragment
import com.dordalor.app.R
import java.io.File
import java.io.FileOutputStream

class SampledImageTask(private val mFragment: Fragment) : AsyncTask<String, Void, File?>() {

    interface OnImageSavedListener {
        fun onImageSaved(file: File)
    }

    private var listener: OnImageSavedListener? = null
    /**
     * Lazy, so one instance is built on first use in onPreExecute and reused in finishProcessing,
     * which needs that same instance's dialog reference to dismiss it.
     */
    private val dialogHelper by lazy { MessageDisplayer(mFragment.context) }

    init {
        listener = mFragment as OnImageSavedListener
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For
     * example, a 4000x3000 image with 1000x1000 requested gives halves of 2000 and 1500, so the
     * loop doubles to 2. Then 1500/2 = 750 is not above 1000, so 2 is returned and the decode
     * comes out near 2000x1500. An image already within the request gets 1.
     */
    private fun calculateInSampleSize(
            options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Writes the bitmap as JPEG at quality 85, either to a file from
     * AppUtils.Formatters.createImageFile or over the source path, then adds it to the MediaStore
     * images collection. It returns null on any Exception; OutOfMemoryError needs its own catch
     * because it is an Error, not an Exception.
     */
    private fun saveBitmap(bitmap: Bitmap, path: String, name: String, useFormatter: Boolean): File? {
        try {
            val f = if (useFormatter) AppUtils.Formatters.createImageFile(name)!! else File(path)
            val ostream = FileOutputStream(f)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, ostream)
            ostream.flush()
            ostream.close()
            MediaStore.Images.Media.insertImage(mFragment.activity!!.contentResolver, f.absolutePath, f.name, f.name)
            return f
        } catch (ex: java.lang.OutOfMemoryError) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * The params are, in order: the source path, the file name, a "true"/"false" flag for
     * useFormatter, and the target width as an integer string. A missing entry or a non-numeric
     * width throws and ends in the catch, which returns null.
     */
    protected fun processImage(vararg params: String): File? {
        try {
            val imagePath = params[0]
            val fileName = params[1]
            val boolean = params[2]
            val width = params[3].toInt()
            val useFormatter = boolean.toBoolean()

            val exifInterface = ExifInterface(imagePath)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imagePath, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, width, width)
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            var bMap = BitmapFactory.decodeFile(imagePath, options)
            // Only the 90, 180 and 270 degree tags rotate; normal, unknown and mirrored values
            // keep the decoded bitmap as it is. If decoding returned null, the !! in a rotation
            // branch throws and the catch returns null.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    val matrix = Matrix()
                    matrix.postRotate(90f)
                    bMap = Bitmap.createBitmap(bMap!!, 0, 0, bMap.width, bMap.height, matrix, true)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    val matrix = Matrix()
                    matrix.postRotate(180f)
                    bMap = Bitmap.createBitmap(bMap!!, 0, 0, bMap.width, bMap.height, matrix, true)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    val matrix = Matrix()
                    matrix.postRotate(270f)
                    bMap = Bitmap.createBitmap(bMap!!, 0, 0, bMap.width, bMap.height, matrix, true)
                }
            }
            return if (bMap != null) saveBitmap(bMap, imagePath, fileName, useFormatter) else null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    protected fun finishProcessing(file: File?) {
        super.onPostExecute(file)
        dialogHelper.dismissDialog()
        // The local copy lets Kotlin smart-cast the mutable property to non-null.
        val listener = listener
        if (null != file && null != listener) {
            listener.onImageSaved(file)
        }
    }

    override fun doInBackground(vararg params: String): File? {
        return processImage(*params)
    }

    override fun onPostExecute(result: File?) {
        finishProcessing(result)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        dialogHelper.showProgress(mFragment.getString(R.string.processing_image))
    }

}
