package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detector of the timeline: one finger gives down, scroll and fling (through the
 * platform GestureDetector) and an end of scroll when the finger lifts; two fingers give a pinch
 * (scale begin, scale steps and scale end). After a pinch the rest of that touch is ignored, so
 * the finger left on the screen does not scroll.
 */
public class GestureDetector2 {

    private final GestureDetector detector;
    private final GestureListener listener;
    private final GestureEvent scaleEvent = new GestureEvent();
    private boolean scaling = false;
    private boolean ignoreUntilUp = false;

    public GestureDetector2(Context context, GestureListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return GestureDetector2.this.listener.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return GestureDetector2.this.listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return GestureDetector2.this.listener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                ignoreUntilUp = false;
                return detector.onTouchEvent(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!scaling && !ignoreUntilUp && event.getPointerCount() == 2) {
                    scaling = true;
                    scaleEvent.startPoint1.set(event.getX(0), event.getY(0));
                    scaleEvent.startPoint2.set(event.getX(1), event.getY(1));
                    scaleEvent.lastPoint1.set(scaleEvent.startPoint1);
                    scaleEvent.lastPoint2.set(scaleEvent.startPoint2);
                    scaleEvent.curPoint1.set(scaleEvent.startPoint1);
                    scaleEvent.curPoint2.set(scaleEvent.startPoint2);
                    listener.onScaleBegin();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    if (event.getPointerCount() >= 2) {
                        scaleEvent.curPoint1.set(event.getX(0), event.getY(0));
                        scaleEvent.curPoint2.set(event.getX(1), event.getY(1));
                        // A step the listener does not take keeps its last points, so small
                        // moves add up until they count.
                        if (listener.onScale(scaleEvent)) {
                            scaleEvent.lastPoint1.set(scaleEvent.curPoint1);
                            scaleEvent.lastPoint2.set(scaleEvent.curPoint2);
                        }
                    }
                    return true;
                }
                if (ignoreUntilUp) {
                    return true;
                }
                return detector.onTouchEvent(event);
            case MotionEvent.ACTION_POINTER_UP:
                if (scaling) {
                    scaling = false;
                    ignoreUntilUp = true;
                    listener.onScaleEnd();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scaling) {
                    scaling = false;
                    ignoreUntilUp = true;
                    listener.onScaleEnd();
                }
                // The platform detector sees the lift first, so a fling is known before the
                // scroll ends.
                if (!ignoreUntilUp) {
                    detector.onTouchEvent(event);
                }
                ignoreUntilUp = false;
                return listener.onScrollEnd(event);
            default:
                if (scaling || ignoreUntilUp) {
                    return true;
                }
                return detector.onTouchEvent(event);
        }
    }

    /**
     * The finger positions of a pinch: where the fingers went down, where they were at the last
     * step the listener took, and where they are now.
     */
    public static class GestureEvent {
        public final PointF startPoint1 = new PointF();
        public final PointF startPoint2 = new PointF();
        public final PointF lastPoint1 = new PointF();
        public final PointF lastPoint2 = new PointF();
        public final PointF curPoint1 = new PointF();
        public final PointF curPoint2 = new PointF();
    }

    /**
     * Receives the gestures. Each method returns whether it took the event; the defaults take
     * none.
     */
    public static class GestureListener {

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * The finger lifted (or the touch was cancelled).
         */
        public boolean onScrollEnd(MotionEvent e) {
            return false;
        }

        public boolean onScaleBegin() {
            return false;
        }

        public boolean onScale(GestureEvent e) {
            return false;
        }

        public boolean onScaleEnd() {
            return false;
        }
    }
}
