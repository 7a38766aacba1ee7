/*
 * Launch screen: shows a splash fragment, waits four seconds, then routes by session. Logged-in
 * users go to HomeActivity and this activity finishes. Other users stay here and get a sign-in and
 * sign-up pager under a background video sized to a third of the screen height. The routing step
 * is posted on splashHandler, whose pending callbacks onDestroy clears.
 */
package com.dordalor.app.views.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dordalor.app.R;
import com.dordalor.app.repository.models.Tab;
import com.dordalor.app.utils.ScreenSizeHelper;
import com.dordalor.app.viewmodels.MainViewModel;
import com.dordalor.app.views.base.SignInFragment;
import com.dordalor.app.views.base.SignUpFragment;
import com.dordalor.app.views.base.SplashFragment;
import com.dordalor.app.views.utils.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Screen => Main Screen
 *
 */

public final class MainActivity extends TabbedActivity {
    /**
     * Splash duration: 1000 * 4 = 4000 ms.
     */
    private final long splashDelayMillis = 1000 * 4;
    /**
     * Built with the activity, so it posts to the main thread's looper.
     */
    private final Handler splashHandler = new Handler();

    @Override
    public void setupViews() {
        // The runnable captures this view model and asks it for the session only when the delay
        // ends, not now.
        MainViewModel viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Mask 1784 gives the splash an empty tag, no animations, a back stack entry and a plain
        // commit; setupAuthScreen later pops that back stack entry to remove the splash.
        ActivityUtils.replaceFragment(this, fragmentManager, R.id.llRootMain, new SplashFragment(), null, 0, 0, 0, 0, true, false, false, 1784, null);
        splashHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if(viewModel.isLoggedIn()) {
                    MainActivity.navigateToHome(MainActivity.this);
                } else {
                    MainActivity.showAuthScreen(MainActivity.this);
                }

            }
        }, splashDelayMillis);
    }

    /**
     * A splash left before its delay ends routes nowhere.
     */
    @Override
    protected void onDestroy() {
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean shouldUseTransparentStatusBar() {
        return true;
    }

    @Override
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

    /**
     * The runnable reaches the private routing methods through these two static methods.
     */
    public static final void navigateToHome(MainActivity activity) {
        activity.startHomeActivity();
    }

    public static final void showAuthScreen(MainActivity activity) {
        activity.setupAuthScreen();
    }

    private void startHomeActivity() {
        this.startActivity(new Intent((Context)this, HomeActivity.class));
        // Finishing removes this activity from the task, so pressing back on the home screen does
        // not return to the splash.
        this.finish();
    }

    private void setupAuthScreen() {
        // Pops the splash entry that setupViews added with addToBackStack.
        this.getSupportFragmentManager().popBackStack();
        RelativeLayout videoFrame = (RelativeLayout)this.findCachedView(R.id.rlVideoFrame);
        ViewGroup.LayoutParams layoutParams = videoFrame.getLayoutParams();
        ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper((Context)this);
        // The frame height is a third of the screen height, e.g. 1920 gives 640; integer division
        // drops any remainder.
        layoutParams.height = screenSizeHelper.getHeight() / 3;
        VideoView videoView = (VideoView)this.findCachedView(R.id.videoView);
        StringBuilder uriBuilder = new StringBuilder();
        // Builds an android.resource URI from this package name and a fixed resource number.
        videoView.setVideoURI(Uri.parse(uriBuilder.append("android.resource://").append(this.getPackageName()).append("/2131492864").toString()));
        NonSwipeableViewPager viewPager = (NonSwipeableViewPager)this.findCachedView(R.id.viewPager);
        // Swiping is turned off here, while HomeActivity turns it on.
        viewPager.setSwipeEnabled(false);
        List tabs = (List)(new ArrayList());
        Fragment fragment = new SignInFragment();
        String tabName = this.getString(R.string.sign_in);
        // Auth tabs take their titles from string resources and carry no icon.
        Tab tab = new Tab(fragment, tabName, null);
        tabs.add(tab);
        fragment = new SignUpFragment();
        tabName = this.getString(R.string.sign_up);
        tab = new Tab(fragment, tabName, null);
        tabs.add(tab);
        this.setupTabs(tabs);
        ((VideoView)this.findCachedView(R.id.videoView)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer player) {
                ((VideoView)MainActivity.this.findCachedView(R.id.videoView)).start();
            }
        });
        ((VideoView)this.findCachedView(R.id.videoView)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // When the video ends, its position moves to 15000 ms into the clip.
            @Override
            public final void onCompletion(MediaPlayer player) {
                ((VideoView)MainActivity.this.findCachedView(R.id.videoView)).seekTo(15000);
            }
        });
    }

}
