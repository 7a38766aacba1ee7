/*
 * Linear layout that can be offset by a fraction of its own size. setXFraction moves it sideways
 * by fraction times width, setYFraction moves it vertically by fraction times height, and the
 * getters return the last fraction stored. If a setter is called while the height is still 0, it
 * saves the fraction and registers a one-shot pre-draw listener. That listener removes itself,
 * nulls its field and reapplies the fraction just before drawing. Horizontal and vertical moves
 * each have their own listener field, so both can wait for layout at once.
 */
package com.dordalor.app.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

//@Title : This Helper Class will help to Animate the Page.
//         Basically the X and Y coordinates are used

public final class SlidingLinearLayout extends LinearLayout {
    /**
     * The stored fractions: 1 means a full width or height, and -0.5 means half of it in the other
     * direction.
     */
    private float xFraction;
    private float yFraction;
    /**
     * Non-null only while a horizontal move awaits layout; the null check stops duplicate
     * listeners.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * A separate field so that a waiting vertical move is not overwritten by a horizontal one.
     */
    private ViewTreeObserver.OnPreDrawListener yPreDrawListener;

    public float getXFraction() {
        return this.xFraction;
    }

    public float getYFraction() {
        return this.yFraction;
    }

    public void setXFraction(float fraction) {
        this.xFraction = fraction;
        // Before layout the size is 0, so the translation waits for the next pre-draw, which
        // repeats this call with the latest fraction.
        if (this.getHeight() == 0) {
            // Further calls before layout only update xFraction, and the existing listener picks
            // up the newest value.
            if (this.preDrawListener == null) {
                this.preDrawListener = (ViewTreeObserver.OnPreDrawListener) (new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public final boolean onPreDraw() {
                        SlidingLinearLayout.this.getViewTreeObserver().removeOnPreDrawListener(SlidingLinearLayout.this.preDrawListener);
                        // Reset before calling the setter again, so a new listener can be
                        // registered if the height is still 0.
                        SlidingLinearLayout.this.preDrawListener = null;
                        SlidingLinearLayout.this.setXFraction(SlidingLinearLayout.this.xFraction);
                        // Returning true allows the pending draw to continue.
                        return true;
                    }
                });
                this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
            }
        } else {
            // Example: a width of 1000 and a fraction of 0.3 give translationX 300.
            this.setTranslationX((float)this.getWidth() * fraction);
        }

    }

    public void setYFraction(float fraction) {
        this.yFraction = fraction;
        // Mirrors the deferral in setXFraction, tracked through yPreDrawListener.
        if (this.getHeight() == 0) {
            if (this.yPreDrawListener == null) {
                this.yPreDrawListener = (ViewTreeObserver.OnPreDrawListener) (new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public final boolean onPreDraw() {
                        SlidingLinearLayout.this.getViewTreeObserver().removeOnPreDrawListener(SlidingLinearLayout.this.yPreDrawListener);
                        SlidingLinearLayout.this.yPreDrawListener = null;
                        SlidingLinearLayout.this.setYFraction(SlidingLinearLayout.this.yFraction);
                        return true;
                    }
                });
                this.getViewTreeObserver().addOnPreDrawListener(this.yPreDrawListener);
            }
        } else {
            // Example: a height of 500 and a fraction of -1 give translationY -500, one full
            // height upward.
            this.setTranslationY((float)this.getHeight() * fraction);
        }

    }

    /**
     * The XML inflation path; a null context or attrs causes Intrinsics to throw.
     */
    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }

    /**
     * For constructing the layout in code with no attributes.
     */
    public SlidingLinearLayout(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }
}
