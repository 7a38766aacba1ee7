/*
 * Base for dialog fragments that inflate a layout chosen by the subclass, size and style the
 * dialog window, and wire an optional close toolbar. onCreateView removes the title and inflates
 * getLayoutId(). onActivityCreated then sizes the window from isFullScreen(), sets a transparent
 * background and animations, makes the toolbar's navigation dismiss the dialog, and finally calls
 * setupViews. findCachedView memoises findViewById lookups in a map that onDestroyView empties, so
 * a recreated view hierarchy is searched afresh.
 */
package com.dordalor.app.views.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import c.c.b.i;

import com.dordalor.app.R;

import java.util.HashMap;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Maps view ids to views found under getView(); findCachedView creates it on first use and
     * onDestroyView empties it.
     */
    private HashMap viewCache;

    public abstract boolean isFullScreen();

    public abstract int getLayoutId();

    public abstract void setupViews();

    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BaseAppTheme);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full screen fills both dimensions; otherwise the dialog spans the width and its
            // height follows the content.
            if (isFullScreen()) {
                Window window = dialog.getWindow();
                if (window == null)
                    i.a();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                Window window = dialog.getWindow();
                if (window == null)
                    i.a();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            Window window = dialog.getWindow();
            if (window == null)
                i.a();
            // A transparent window background leaves only the inflated layout visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window1 = dialog.getWindow();
            if (window1 == null)
                i.a();
            window1.setWindowAnimations(R.style.DialogFragmentAnimations);
        }
        // Only layouts that contain a view with id toolbar get the close icon, and tapping it
        // dismisses the dialog.
        if (findCachedView(R.id.toolbar) != null) {
            ((Toolbar) findCachedView(R.id.toolbar))
                    .setNavigationIcon(R.drawable.ic_close_white);
            ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            BaseDialogFragment.this.dismiss();
                        }
                    });
        }
        // Called last, so subclasses run their setup with the window already configured and cached
        // lookups working.
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        i.b(inflater, "inflater");
        Dialog dialog = getDialog();
        i.a(dialog, "dialog");
        Window window = dialog.getWindow();
        if (window == null)
            i.a();
        // The title feature is removed here because window features have to be requested before
        // the dialog's content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    // Looks up a child view by id, caching the result once the view exists.
    public View findCachedView(int resId) {
        if (viewCache == null)
            viewCache = new HashMap();
        else {
            Object obj = viewCache.get(resId);
            // A stored null is not treated as a hit, so an id that was not found is looked up
            // again on the next call.
            if (obj != null) return (View) obj;
        }
        View view = getView();
        // Before the view exists, or after it is gone, nothing is cached and null is returned.
        if (view == null) return null;
        Object v = view.findViewById(resId);
        viewCache.put(resId, v);
        return (View) v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
