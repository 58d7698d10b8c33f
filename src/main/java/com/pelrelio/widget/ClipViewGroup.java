/*
 * Clips its children to the outline of a drawable. Whenever the size changes, the drawable chosen
 * with setBackgroundShape is rendered into a bitmap of the view's exact size. After the children
 * draw, dispatchDraw paints that bitmap in DST_IN mode, so only pixels under opaque parts of the
 * shape remain. The paint mode is set on attach, and the bitmap is recycled on detach and before
 * each resize. setBackgroundShape has to be called before the first layout, because the resource
 * id is read in onSizeChanged.
 */
package com.pelrelio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ClipViewGroup extends FrameLayout {

    int backgroundShape;
    Paint paint = new Paint();
    Bitmap shapeBitmap;
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();
    PorterDuffXfermode xfermode;

    public ClipViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The drawable is stretched to exactly w by h in ARGB_8888, which keeps the alpha channel the
     * mask depends on. Bitmap.createBitmap rejects a zero width or height.
     */
    public static Bitmap drawableToBitmap(Drawable drawable,int w,int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setBackgroundShape(int shape) {
        this.backgroundShape = shape;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // DST_IN keeps the already drawn pixels and scales them by the bitmap's alpha, so
        // transparent corners of the shape erase whatever the children drew there.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old mask is recycled before a new one is made, so only one shape bitmap exists at a
        // time.
        clearBitmap();
        Drawable drawable = getResources().getDrawable(backgroundShape);
        shapeBitmap = drawableToBitmap(drawable, w, h);
        // The bitmap was created at w by h, so both rectangles are equal and the mask is drawn
        // 1:1.
        srcRect.set(0, 0, shapeBitmap.getWidth(), shapeBitmap.getHeight());
        dstRect.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // masks the drawn children with the shape bitmap
        try {
            // If drawing the mask fails, for example after the bitmap was cleared, the exception
            // is swallowed and the children stay drawn without masking.
            canvas.drawBitmap(shapeBitmap, srcRect, dstRect, paint);
        } catch (Exception e) {
        }
    }

    public void clearBitmap() {
        if (shapeBitmap != null) {
            shapeBitmap.recycle();
            shapeBitmap = null;
        }
    }

}
