/*
 * Stand-in for a SpinKit loading style under its shrunk name c.c_2 (the library is not served here).
 * A plain animated drawable: one solid circle that pulses (grows from 30% to full size while fading),
 * once a second while running; at rest it shows the small, opaque circle.
 */
package com.github.ybq.android.spinkit.c;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class c_2 extends Drawable implements Animatable, Runnable {

    private static final long PERIOD_MS = 1000;
    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;
    private boolean running;
    private long startTime;
    private float fraction;

    public c_2() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * (0.3f + 0.7f * fraction);
        paint.setAlpha((int) (alpha * (1f - 0.7f * fraction)));
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        run();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        fraction = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** One animation frame; schedules the next while running. */
    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        fraction = ((now - startTime) % PERIOD_MS) / (float) PERIOD_MS;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, now + FRAME_MS);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
