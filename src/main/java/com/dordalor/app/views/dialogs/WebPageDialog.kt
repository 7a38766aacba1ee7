/*
 * Opens a web page in a full-screen dialog: newInstance puts the title and URL into the arguments,
 * and setupViews shows the title in the toolbar and loads the URL.
 */
package com.dordalor.app.views.dialogs

import android.os.Bundle
import com.dordalor.app.R
import kotlinx.android.synthetic.main.dialogfragment_web_page.*

/**
 * Shows a web page full screen under its title.
 */
class WebPageDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(title: String, url: String) = WebPageDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("url", url)
            }
        }
    }

    override fun isFullScreen(): Boolean = true

    override fun getLayoutId(): Int = R.layout.dialogfragment_web_page

    // Needs both arguments set by newInstance; without them the !! checks throw.
    override fun setupViews() {
        tvToolbarTitle.text = arguments!!.getString("title")
        webView.loadUrl(arguments!!.getString("url")!!)
    }
}
