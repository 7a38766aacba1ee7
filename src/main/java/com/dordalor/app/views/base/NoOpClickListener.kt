/*
 * Empty DialogInterface click listener: its clicks simply let the dialog close.
 */
package com.dordalor.app.views.base

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
