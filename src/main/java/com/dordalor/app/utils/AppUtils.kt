package com.dordalor.app.utils

import android.net.Uri
import android.os.Build
import android.util.Patterns
import java.io.File
import java.text.SimpleDateFormat
import java.util.Random

class AppUtils {

    companion object Formatters {

        private const val CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        fun randomString(length: Int): String {
            val random = Random()
            return (1..length).map { CHARACTERS[random.nextInt(CHARACTERS.length)] }.joinToString("")
        }

        @Suppress("DEPRECATION")
        fun getDeviceId(): String = Build.SERIAL

        fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        /**
         * A password needs at least 6 characters.
         */
        fun isValidPassword(password: String): Boolean = password.length >= 6

        /**
         * Rewrites a date from one SimpleDateFormat pattern to another, e.g. "1990-3-5" from
         * "yyyy-MM-d" to "d MMM, yyyy" gives "5 Mar, 1990".
         */
        fun formatDate(date: String, fromPattern: String, toPattern: String): String =
                SimpleDateFormat(toPattern).format(SimpleDateFormat(fromPattern).parse(date))

        /**
         * A new empty jpg file with a unique name in the directory, which is created when missing.
         */
        fun createImageFile(directory: String): File? {
            val dir = File(directory)
            dir.mkdirs()
            return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir)
        }

        fun toUri(file: File): Uri = Uri.fromFile(file)

        fun supportsStatusBarColor(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        fun supportsElevation(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        /**
         * Asks the image server for the given size; a size of 0 keeps the original image.
         */
        fun formatImageUrl(url: String, width: Int, height: Int): String =
                if (url.isEmpty() || width <= 0 || height <= 0) url else "$url?width=$width&height=$height"
    }
}
