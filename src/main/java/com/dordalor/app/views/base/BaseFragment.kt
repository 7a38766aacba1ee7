/*
 * Base for the app's fragments: inflates the layout named by getLayoutRes into the container and,
 * once the host activity is created, gives an optional toolbar a back arrow before calling the
 * subclass's initViews. Message and loading helpers share one MessageDisplayer that is created
 * lazily from the host activity, so they must only be called while the fragment is attached.
 */
package com.dordalor.app.views.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordalor.app.R
import com.dordalor.app.utils.MessageDisplayer
import com.dordalor.app.views.activities.MainActivity
import com.dordalor.app.views.activities.ActivityUtils

abstract class BaseFragment : Fragment() {

    /**
     * Built on the first showMessage, showLoading or hideLoading call and then kept, so it stays
     * bound to the activity attached at that moment.
     */
    private val messageDisplayer by lazy {
        MessageDisplayer(getContextOrThrow())
    }

    abstract fun getLayoutRes(): Int

    abstract fun initViews()

    /**
     * Throws a KotlinNullPointerException when the fragment is not attached to an activity.
     */
    fun getContextOrThrow(): Context = activity!!

    /**
     * A non-null message wins over resId, and resId must be set when message is null. For example,
     * showMessage(R.string.x, showAsSnackbar = true) shows a snackbar on this fragment's view.
     */
    fun showMessage(resId: Int? = null, message: String? = null, showAsSnackbar: Boolean = false) {
        if (showAsSnackbar) {
            messageDisplayer.showSnackbar(view, message ?: getString(resId!!))
        } else {
            messageDisplayer.showToast(message ?: getString(resId!!))
        }
    }

    fun showLoading() {
        messageDisplayer.showProgress(getString(R.string.loading))
    }

    fun hideLoading() {
        messageDisplayer.dismissDialog()
    }

    /**
     * CLEAR_TOP makes an existing MainActivity in the task drop the activities above it. The
     * current host activity is then finished.
     */
    protected fun restartToMain() {
        startActivity(Intent(getContextOrThrow(), MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        activity?.finish()

    }

    /**
     * Expects a DialogFragment already added under the R.string.dialog tag; if none is found, the
     * non-null cast throws.
     */
    fun dismissDialog() {
        (fragmentManager!!.findFragmentByTag(getString(R.string.dialog)) as DialogFragment).dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Yields no view when there is no container, in which case the toolbar setup below is
        // skipped. attachToRoot is false because the fragment manager attaches the view itself.
        return container?.let { ActivityUtils.inflate(it, getLayoutRes(), false) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.apply {
            setNavigationIcon(R.drawable.ic_back)
            // Back navigation pops this fragment manager's back stack instead of finishing the
            // activity.
            setNavigationOnClickListener { fragmentManager!!.popBackStack() }
        }
        // Runs after the view exists and the activity is created, so subclasses can look up views
        // and use getContextOrThrow.
        initViews()
    }

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    open fun findCachedView(viewId: Int): View? = view?.findViewById(viewId)

    open fun clearViewCache() {}

    /**
     * True also when an activity reference remains but the fragment is no longer added.
     */
    fun hasNoActivity(): Boolean {
        return activity == null || !isAdded
    }

}
