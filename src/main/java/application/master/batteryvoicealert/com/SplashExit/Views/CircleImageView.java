/*
 * Draws the view's normal content into an offscreen bitmap, erases the parts outside a rounded
 * rectangle with an alpha mask, and copies the result onto the real canvas. init prepares the
 * paints, draw runs the compositing on every pass, and createMask builds the mask, which draw
 * caches and reuses while the canvas size stays the same.
 */
package application.master.batteryvoicealert.com.SplashExit.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private Bitmap mask;
    private Paint maskPaint;
    private float cornerRadius;
    private Paint drawPaint;

    public CircleImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    // Opaque everywhere outside the rounded rect; used to clear the corners of the content.
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float radius = 150.0F;
        canvas.drawRect(0F, 0F, width , height, paint );
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width , height ), radius, radius, paint);

        return mask;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        cornerRadius =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // With CLEAR, every pixel the mask covers opaquely is zeroed in the offscreen content, so
        // its corners come out transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Clears the skip-drawing flag so the override of draw is not bypassed.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A fresh full-size ARGB bitmap is allocated on every draw call; a 300 by 300 canvas, for
        // example, costs 360,000 bytes each frame.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);

        // Content goes to the offscreen canvas first so the mask can clear pixels there without
        // touching what lies behind the view on screen.
        super.draw(offscreenCanvas);

        // The mask is built from the canvas size, and rebuilt only when that size changes.
        if (mask == null || mask.getWidth() != canvas.getWidth() || mask.getHeight() != canvas.getHeight()) {
            mask = createMask(canvas.getWidth(), canvas.getHeight());
        }

        offscreenCanvas.drawBitmap(mask, 0f, 0f, maskPaint);
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, drawPaint);
    }
}
