/*
 * Stand-in for the RingProgressBar library view, which no registry serves: a small working view
 * that draws a grey ring and, over it, the progress arc (0 to 100) in the ring progress colour.
 */
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {
    public interface OnProgressListener {
        /** Called when the progress reaches the maximum. */
        void a();
    }

    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int ringProgressColor = Color.GREEN;
    private OnProgressListener listener;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library view, no ring colours or widths are read from attrs here; only the
        // defaults below apply.
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
        if (this.progress == MAX && listener != null) listener.a();
    }

    public void setRingProgressColor(int color) {
        ringProgressColor = color;
        postInvalidate();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Draws no percentage text, unlike the library view; the stroke is a tenth of the smaller
     * side.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float width = Math.min(getWidth(), getHeight()) / 10f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - width;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setStrokeWidth(width);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(ringProgressColor);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }
}
