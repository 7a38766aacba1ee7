/*
 * A ViewPager whose swiping and animated page changes are both off until they are enabled. With
 * swipeEnabled false, which is the default, it neither intercepts nor handles touch events. Every
 * setCurrentItem call uses smoothScrollingEnabled instead of the caller's choice, so by default
 * pages change only from code and jump without animation.
 */
package com.dordalor.app.views.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

//@Title : View Pager that has the custom functionality of sliding the page
//   Sliding will be disabled by default.

public final class NonSwipeableViewPager extends ViewPager {
    private boolean swipeEnabled;
    private boolean smoothScrollingEnabled;

    /**
     * The only constructor, so the pager is meant to be inflated from XML; a null context or attrs
     * makes Intrinsics throw.
     */
    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }


    public final void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) {
        this.smoothScrollingEnabled = smoothScrollingEnabled;
    }

    public final void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    // The caller's smoothScroll flag is replaced by the configured one
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, this.smoothScrollingEnabled);
    }

    /**
     * The single-argument form uses the same configured flag, so both entry points behave alike.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, this.smoothScrollingEnabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Returning false while swiping is off lets touches pass through to child views in the
        // page.
        return this.swipeEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Returning false reports the touch as unconsumed, so the pager never starts a drag on its
        // own.
        return this.swipeEnabled ? super.onTouchEvent(event) : false;
    }
}
