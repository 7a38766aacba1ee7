/*
 * Zooms the drawn image with a pinch. The scale detector's listener updates the shared scale and
 * focus fields and asks for a redraw. onDraw applies them as a canvas scale around the focus.
 * onTouchEvent feeds every touch to the detector and, while zoomed, can stop the parent from
 * taking the gesture.
 */
package com.dordalor.app.views.utils.frescozoomabledraweeview.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee that zooms with a pinch, from 1x to 4x around the fingers. While zoomed it keeps the
 * touches from its parent (a pager) unless interception is allowed.
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    private final ScaleGestureDetector scaleDetector;
    private boolean allowTouchInterceptionWhileZoomed = true;
    private float scale = 1f;
    private float focusX;
    private float focusY;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running scale by this step's factor and clamps the result to
                // 1..4. At 3.5, a factor of 1.5 gives 5.25, which is kept at 4. At 1, a factor of
                // 0.5 gives 0.5, which is kept at 1.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    public void setAllowTouchInterceptionWhileZoomed(boolean allowTouchInterceptionWhileZoomed) {
        this.allowTouchInterceptionWhileZoomed = allowTouchInterceptionWhileZoomed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (scale > 1f && !allowTouchInterceptionWhileZoomed && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Claims every touch, so the later events of a gesture keep reaching the detector.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore keep the zoom from leaking into whatever the canvas draws after
        // this view.
        int saveCount = canvas.save();
        canvas.scale(scale, scale, focusX, focusY);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
