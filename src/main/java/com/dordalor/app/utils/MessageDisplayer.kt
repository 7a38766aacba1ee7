/*
 * Shows user feedback from a Context that may be null: a long Snackbar with an OK action, a short
 * Toast, and a modal progress dialog. The dialog is kept in a field, so showProgress and
 * dismissDialog must be called on the same instance to close what was opened. Snackbar and Toast
 * quietly do nothing when context is null, while showProgress does not guard against it.
 */
package com.dordalor.app.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Toast
import com.github.ybq.android.spinkit.c.c_2
import com.dordalor.app.R
import kotlinx.android.synthetic.main.dialog_progress_loader.view.*

class MessageDisplayer(private val context: Context?) {

    // Last dialog opened by showProgress; it stays null until then, so calling dismissDialog first
    // does nothing.
    private var dialog: Dialog? = null

    fun dismissDialog() {
        dialog?.run { dismiss() }
    }

    // Action handler with no body of its own; the Snackbar closes when its action is tapped, so
    // the action works as a plain acknowledgement.
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }

    fun showSnackbar(view: View?, contentMsg: String) {
        if (context != null && view != null) {
            Snackbar.make(view, contentMsg, Snackbar.LENGTH_LONG)
                    .setAction(context.getString(R.string.action_okay), NoOpClickListener)
                    .setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .show()
        }
    }

    fun showProgress(message: String) {
        // The !! throws NullPointerException when context is null, unlike the null checks in the
        // other two methods.
        context!!.run {
            val dialog = Dialog(this)
            this@MessageDisplayer.dialog = dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_progress_loader, null)
            view.spinKitView.setIndeterminateDrawable(c_2())
            dialog.setContentView(view)
            // With cancelable off, back presses and taps outside are ignored, so only
            // dismissDialog closes the loader.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    fun showToast(contentMsg: String) {
        if (context != null) {
            Toast.makeText(context, contentMsg, Toast.LENGTH_SHORT).show()
        }
    }
}
