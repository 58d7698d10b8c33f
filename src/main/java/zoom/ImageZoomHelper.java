package zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView's picture zoomable: it is fitted into the view, can be pinched from the
 * fitted size up to maxScale times it, dragged while zoomed, and a double tap returns to the fitted
 * size. start() or update() fits the current picture and hooks the touch handling.
 */
public class ImageZoomHelper implements View.OnTouchListener {
    static final float DEFAULT_MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float maxScale = DEFAULT_MAX_SCALE;

    public ImageZoomHelper(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float current = getScale();
                        float factor = detector.getScaleFactor();
                        // Keep the total scale between the fitted size (1) and maxScale.
                        float target = Math.max(1f, Math.min(maxScale, current * factor));
                        factor = target / current;
                        zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        if (target == 1f) {
                            // Back at the fitted size no pan is left, as after a double tap.
                            zoomMatrix.reset();
                        }
                        apply();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (getScale() > 1f) {
                            zoomMatrix.postTranslate(-dx, -dy);
                            apply();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        zoomMatrix.reset();
                        apply();
                        return true;
                    }
                });
    }

    /** The largest zoom, as a multiple of the fitted size. */
    public void setMaxScale(float maxScale) {
        this.maxScale = Math.max(1f, maxScale);
    }

    /** Hooks the touch handling and fits the picture; once the view is laid out if it is not yet. */
    public void start() {
        imageView.setOnTouchListener(this);
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            update();
        } else {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    /** Fits the current picture into the view again, at the fitted size, and hooks the touch handling. */
    public void update() {
        imageView.setOnTouchListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
