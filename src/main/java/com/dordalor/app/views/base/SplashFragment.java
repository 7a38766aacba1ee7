/*
 * Splash screen fragment that inflates fragment_splash and sets up no views.
 */
package com.dordalor.app.views.base;

import com.dordalor.app.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class SplashFragment extends BaseFragment {
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_splash;
    }

    @Override
    public void initViews() {
    }
}
