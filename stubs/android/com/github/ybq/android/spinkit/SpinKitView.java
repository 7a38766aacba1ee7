/*
 * Stand-in for the SpinKit library's SpinKitView (the library is not served here). The progress
 * dialog layout holds one; it is a plain indeterminate ProgressBar whose default indeterminate
 * drawable is the stand-in style c_2.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.c.c_2;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new c_2());
    }
}
