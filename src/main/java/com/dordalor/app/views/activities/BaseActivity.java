/*
 * Base activity that sets the layout, colors the status bar and then calls setupViews, in that
 * order, so subclasses can look up views inside setupViews. It also wraps the base context for
 * Calligraphy. Back presses pop fragment back stack entries before the activity closes.
 * findViewById results are cached by id.
 */
package com.dordalor.app.views.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.dordalor.app.R;
import com.dordalor.app.utils.AppUtils;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getLayoutId();

    public abstract boolean shouldUseTransparentStatusBar();

    public abstract void setupViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.getLayoutId());
        // The status bar color is set only where AppUtils.Formatters.supportsStatusBarColor allows
        // it; otherwise the theme's color stays.
        if(AppUtils.Formatters.supportsStatusBarColor()) {
            Window win = this.getWindow();
            if(this.shouldUseTransparentStatusBar()) {
                win.setStatusBarColor(ContextCompat.getColor(this, R.color.colorTransparent));
                View decorView = win.getDecorView();
                // Lay the content out behind the status bar with a stable layout
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                win.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            }
        }

        // Runs last so the content view and window styling are already in place.
        this.setupViews();
    }

    @Override
    public void onBackPressed() {
        // While the back stack holds entries, back pops one and the activity stays
        // open.
        if(this.getSupportFragmentManager() != null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            if(fragmentManager.getBackStackEntryCount() > 0) {
                this.getSupportFragmentManager().popBackStack();
                return;
            }
        }

        // Reached only when there is no fragment manager or the back stack is empty.
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any view is inflated, lets Calligraphy apply its fonts to the
        // views this activity creates.
        super.attachBaseContext((Context)CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Looks a view up once and keeps it in viewCache. A null result is stored too, but because it
     * reads back as null it is looked up again on the next call.
     */
    public View findCachedView(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    private HashMap viewCache;
}
