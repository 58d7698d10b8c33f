/*
 * Draws a horizontal time scale that can be scrolled and zoomed, and drives it from touch gestures
 * and from calls through TimelineControl. Drags, flings and programmatic scrolls all reach the
 * TimeScale model through sendScrollMessage, which runs the shared static handler only while a
 * LooperThread exists, that is, while the window is visible. Fling and smooth-scroll steps run on
 * background threads. Once scrolling and flinging have stopped, a 400 ms CtrlTimer asks the model
 * to enter playback. Loaded time ranges are kept merged and sorted in rects, and the gaps between
 * them go to the model as no-sign zones. onDraw paints the model below a top band that holds the
 * date and center-time tips.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import timelineapi.CtrlLifeListener;
import timelineapi.DrawFinishListener;
import timelineapi.FirstRectDrawedListener;
import timelineapi.InitTimeFinishListener;
import timelineapi.NoFileListener;
import timelineapi.NoSignListener;
import timelineapi.PlaybackListener;
import timelineapi.RealTimeListener;
import timelineapi.ScrollToTimeEndListener;
import timelineapi.TimeRect;
import timelineapi.TimelineControl;

import trace.TraceLog;

import app.task.FetchTask;

import handler.LooperThread;
import handler.WeakHandler;

import logging.Logger;

import timer.CountdownTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class XmTimelineView extends View implements TimelineControl {
    /**
     * Applies one scroll step to the model, and arg1 tells where it came from. 1 is a drag, which
     * also clears tipText so the center tip goes back to the clock time. 2 is a smoothScroll step
     * and 3 is a fling step. For a fling step, a false result from scrollBy zeroes the fling
     * velocity, so FlingRunnable ends at its next below-100 check. Messages with another what are
     * ignored but still reported as handled.
     */
    private static LooperThread.MessageCallback<XmTimelineView> messageHandler = new LooperThread.MessageCallback<XmTimelineView>() {
        @Override
        public boolean handleMessage(XmTimelineView container, Message msg) {
            if (msg.what == 1) {
                switch (msg.arg1) {
                    case 1:
                        float distance = ((float) msg.getData().getFloat("distancexX"));
                        container.timelineModel.scrollBy(distance);
                        container.tipText = "";
                        container.postInvalidate();
                        break;
                    case 2:
                        float distance2 = msg.getData().getFloat("distancexX");
                        container.timelineModel.scrollBy(distance2);
                        container.postInvalidate();
                        break;
                    case 3:
                        float velocity = msg.getData().getFloat("distancexX");
                        if (!container.timelineModel.scrollBy(velocity)) {
                            container.flingRunnable.setVelocity(0);
                        }
                        container.postInvalidate();
                        break;
                }
            }
            return true;
        }
    };
    /**
     * Static, so one monitor guards the replacement of handlerThread for every instance of the
     * view.
     */
    private static final Object lock = new Object();
    int scrollCount;
    FirstRectDrawedListener firstRectDrawedListener;
    /**
     * Future of the running fling. get() on it blocks until the FlingRunnable loop has returned,
     * and startFling and onDown rely on this before they reuse the runnable.
     */
    private FetchTask.ChainedFuture flingFuture;
    private CtrlLifeListener ctrlLifeListener;
    private WeakHandler<XmTimelineView> handlerHolder = new WeakHandler<>(this);
    InitTimeFinishListener initTimeFinishListener;
    private LooperThread<XmTimelineView> handlerThread = null;
    /**
     * Set by a global layout and never cleared here. onDraw reports the nearest sign rect only
     * once this is true.
     */
    boolean laidOut = false;
    Time lastTime = null;
    private NoSignListener noSignZoneListener;
    DrawFinishListener drawFinishListener;
    /**
     * Runs on every global layout pass, not only the first, so drawFinishListener can be called
     * many times.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            XmTimelineView.this.laidOut = true;
            if (XmTimelineView.this.drawFinishListener != null) {
                System.currentTimeMillis();
                XmTimelineView.this.drawFinishListener.onDrawFinish();
            }
        }
    };
    private GestureDetector2 gestureDetector;
    /**
     * Time ranges already loaded, kept in ascending begin order by mergeRect. A null beginTime
     * counts as 0 ms, an open start.
     */
    private List<TimeRect> rects = new ArrayList();
    /**
     * Custom text for the center tip. It is shown only while it is non-empty and no scroll is
     * running, and a drag clears it.
     */
    private String tipText = "";
    private CtrlTimer ctrlTimer = new CtrlTimer(this);
    private boolean flinging = false;
    /**
     * Zoom ratio of the pinch at the previous onScale call. It is reset to 1 at each pinch start
     * and end, so applyScale can zoom by the change since the last call.
     */
    private float scale = 1.0f;
    /**
     * One instance is reused for every fling. resetFling rearms it, so a previous loop must have
     * exited before the next submit.
     */
    private FlingRunnable flingRunnable = new FlingRunnable();
    /**
     * Cleared while smoothScroll runs, so touches cannot act during the animation.
     */
    private boolean touchable = true;
    private ScrollToTimeEndListener scrollToTimeEndListener;
    private com.nordaren.core.view.widget.timeline.TimeScale timelineModel = new com.nordaren.core.view.widget.timeline.TimeScale(getContext(), this);
    private boolean scrolling = false;
    /**
     * The center tip shows the clock time at the center or tipText, and edgeTip labels the day
     * ticks.
     */
    private TipView centerTip = new TipView(getContext(), Color.argb(125, 174, 174, 174));
    private TipView edgeTip = new TipView(getContext(), Color.argb(125, 255, 255, 255));

    /**
     * Decays the fling speed in 50 ms steps and moves the scale by the distance each step covers.
     * Example: a velocity of 2000 px/s gives steps of 100, 71.4, 51 and 36.4 px and so on,
     * dividing by 1.4 each time. After nine steps the velocity drops to about 96.8 and the fling
     * ends, having moved roughly 332 px.
     */
    private class FlingRunnable implements Runnable {
        /**
         * Volatile because onDown and startFling set it from the UI thread while the loop reads it
         * on the worker thread.
         */
        private volatile boolean stopped;
        private float velocity;

        private FlingRunnable() {
        }

        private void setStopped(boolean stopped2) {
            this.stopped = stopped2;
        }

        private void resetFling(float velocity2) {
            this.velocity = velocity2;
            this.stopped = false;
        }

        private synchronized void setVelocity(float velocity2) {
            this.velocity = velocity2;
        }

        @Override
        public void run() {
            TraceLog.mark("timeline fling thread");
            while (!this.stopped) {
                // Natural end: both flags drop, stopped is rearmed to false, and the playback
                // timer restarts. An early stop through setStopped skips this branch and leaves
                // scrolling as the caller set it.
                if (((float) Math.abs(this.velocity)) < 100.0f) {
                    XmTimelineView.this.flinging = false;
                    XmTimelineView.this.scrolling = false;
                    this.stopped = false;
                    XmTimelineView.this.restartCtrlTimer();
                    return;
                }
                // Pixels covered in one 50 ms step at the current velocity in px/s.
                float distance = this.velocity * 50.0f / 1000.0f;
                XmTimelineView.this.sendScrollMessage(3, distance);
                // The decay is written through the synchronized setter, the same path the handler
                // uses to zero the velocity.
                setVelocity(this.velocity /= 1.4f);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            XmTimelineView.this.flinging = false;
        }
    }

    /**
     * Maps gesture callbacks to scroll, fling and zoom. The 10 px and 100 px thresholds keep taps
     * and small movements from moving the scale.
     */
    private class GestureAdapter extends GestureDetector2.GestureListener {
        private float lastX;

        GestureAdapter() {
        }

        @Override
        public boolean onScrollEnd(MotionEvent event) {
            // A release less than 10 px from the down point returns before the listener or the
            // timer are touched.
            if (((float) Math.abs(event.getX() - this.lastX)) < 10.0f) {
                return false;
            }
            if (XmTimelineView.this.ctrlLifeListener != null) {
                XmTimelineView.this.ctrlLifeListener.onCtrlEnd();
            }
            // If a fling has started, the fling loop restarts the timer itself once the fling has
            // decayed.
            if (!XmTimelineView.this.flinging) {
                XmTimelineView.this.scrolling = false;
                XmTimelineView.this.restartCtrlTimer();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (XmTimelineView.this.ctrlLifeListener != null) {
                XmTimelineView.this.ctrlLifeListener.onCtrlStart();
            }
            this.lastX = e.getX();
            // A touch stops any running fling and waits for its thread to return, which can take
            // up to one 50 ms sleep, so the drag and the fling never move the scale at the same
            // time.
            if (XmTimelineView.this.flingFuture != null) {
                XmTimelineView.this.flingRunnable.setStopped(true);
                try {
                    XmTimelineView.this.flingFuture.get();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            XmTimelineView.this.scrolling = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // Ignores the drag until the finger is 10 px from where it went down. After that, dx
            // goes to the model as a type 1 scroll.
            if (((float) Math.abs(e2.getX() - e1.getX())) < 10.0f) {
                return true;
            }
            XmTimelineView.this.sendScrollMessage(1, dx);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling needs at least 100 px of horizontal travel between its two events. The
            // velocity is passed to startFling with its sign flipped.
            if (((float) Math.abs(e1.getX() - e2.getX())) < 100.0f) {
                return true;
            }
            XmTimelineView.this.startFling(-velocityX);
            return true;
        }

        @Override
        public boolean onScaleBegin() {
            XmTimelineView.this.scale = 1.0f;
            return true;
        }

        @Override
        public boolean onScale(GestureDetector2.GestureEvent e) {
            // Frames where both fingers moved less than 15 px since the last event are skipped, so
            // small finger movements leave the zoom unchanged.
            float touchDis1 = (float) Math.sqrt(Math.pow((double) (e.curPoint1.x - e.lastPoint1.x), 2.0d) + Math.pow((double) (e.curPoint1.y - e.lastPoint1.y), 2.0d));
            float touchDis2 = (float) Math.sqrt(Math.pow((double) (e.curPoint2.x - e.lastPoint2.x), 2.0d) + Math.pow((double) (e.curPoint2.y - e.lastPoint2.y), 2.0d));
            if (touchDis1 < 15.0f && touchDis2 < 15.0f) {
                return false;
            }
            // Ratio of the current finger distance to the starting one. For example, 300 px now
            // over 200 px at the start gives 1.5.
            float curDis = (float) Math.sqrt(Math.pow((double) (e.curPoint1.x - e.curPoint2.x), 2.0d) + Math.pow((double) (e.curPoint1.y - e.curPoint2.y), 2.0d));
            XmTimelineView.this.applyScale(curDis / ((float) Math.sqrt(Math.pow((double) (e.startPoint1.x - e.startPoint2.x), 2.0d) + Math.pow((double) (e.startPoint1.y - e.startPoint2.y), 2.0d))));
            return true;
        }

        @Override
        public boolean onScaleEnd() {
            XmTimelineView.this.scale = 1.0f;
            return true;
        }
    }

    /**
     * Holds the view weakly, so a pending countdown does not keep the view alive. A tick enters
     * playback only when the view still exists and no scroll or fling is running.
     */
    private static class CtrlTimer extends CountdownTimer {
        WeakReference<XmTimelineView> viewRef;

        CtrlTimer(XmTimelineView view) {
            super(false, "TimeLineXmCtrlTimer");
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onTick() {
            Thread.currentThread().setName("XmCtrlTimer");
            if (this.viewRef.get() != null && !this.viewRef.get().scrolling && !this.viewRef.get().flinging) {
                this.viewRef.get().timelineModel.onEnterPlayback();
            }
        }
    }

    public XmTimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Turns the absolute pinch ratio into a step. With a previous ratio of 1.2 and v = 1.5, the
     * model zooms by 1.25, and 1.5 is stored for the next call.
     */
    private void applyScale(float v) {
        this.timelineModel.zoom(v / this.scale);
        this.scale = v;
        postInvalidate();
    }

    /**
     * Animates a scroll of scrollPix pixels on a new thread, in a number of steps that depends on
     * the distance. Afterwards it corrects the remainder, checks for a no-sign zone, re-enables
     * touch and reports the center time.
     */
    private void smoothScroll(final float scrollPix, final boolean toNow) {
        setTouchable(false);
        this.scrolling = true;
        this.scrollCount++;
        new Thread() {
            @Override
            public void run() {
                super.run();
                float dis = Math.abs(scrollPix);
                long totalMs;
                int stepMs;
                // stepMs holds the step count. Under 1000 px the animation takes one ms per pixel,
                // in steps of about 20 ms: 600 px gives 600 ms and 30 steps of 20 px. Longer
                // scrolls are capped at 100, 200 or 400 ms.
                if (dis < 1000.0f) {
                    totalMs = (long) dis;
                    stepMs = (int) ((1.0f * ((float) totalMs)) / 20.0f);
                    if (stepMs == 0) {
                        stepMs = 1;
                    }
                } else if (dis < 2000.0f) {
                    totalMs = 100;
                    stepMs = 5;
                } else if (dis < 4000.0f) {
                    totalMs = 200;
                    stepMs = 10;
                } else {
                    totalMs = 400;
                    stepMs = 15;
                }
                // The integer division happens before the float multiply, so 400 / 15 gives 26 ms
                // per step.
                int stepTime = (int) (totalMs / stepMs * 1.0f);
                float allScrollDis = 0.0f;
                float everyDis = scrollPix / ((float) stepMs);
                while (true) {
                    int stepMs2 = stepMs;
                    stepMs = stepMs2 - 1;
                    if (stepMs2 <= 0) {
                        break;
                    }
                    // Each step sleeps only for what remains of stepTime after sending, so a slow
                    // step does not stretch the animation.
                    long curTime = System.currentTimeMillis();
                    XmTimelineView.this.sendScrollMessage(2, everyDis);
                    long waitLen = ((long) stepTime) - (System.currentTimeMillis() - curTime);
                    if (waitLen > 0) {
                        try {
                            sleep(waitLen);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Float sum of the steps sent, compared with scrollPix afterwards.
                    allScrollDis += everyDis;
                }
                // For scrollToCurrentTime, the offset to now is taken again because time moved on
                // during the animation. Otherwise, a rounding remainder over 1 px is sent as a
                // last step.
                if (toNow) {
                    Time now = new Time();
                    now.setToNow();
                    XmTimelineView.this.sendScrollMessage(2, XmTimelineView.this.timelineModel.timeToXOffset(now.toMillis(false)));
                } else if (Math.abs(scrollPix - allScrollDis) > 1.0f) {
                    XmTimelineView.this.sendScrollMessage(2, scrollPix - allScrollDis);
                }
                XmTimelineView.this.requestNearestRecord();
                // Clearing scrolling here lets a CtrlTimer tick enter playback again and lets
                // onDraw show tipText.
                XmTimelineView.this.scrolling = false;
                XmTimelineView.this.setTouchable(true);
                XmTimelineView.this.postInvalidate();
                if (XmTimelineView.this.scrollToTimeEndListener != null) {
                    XmTimelineView.this.scrollToTimeEndListener.onScrollToTimeEnd(XmTimelineView.this.timelineModel.getCenterTime());
                }
            }
        }.start();
    }

    /**
     * The Message is only obtained from handlerThread and is then handled at once on the calling
     * thread; the looper does not deliver it. When handlerThread is null, as after the window is
     * hidden, the step is dropped.
     */
    private void sendScrollMessage(int byWhat, float distancex) {
        try {
            if (this.handlerThread != null) {
                Message msg = this.handlerThread.obtainMessage(1);
                msg.arg1 = byWhat;
                Bundle data = new Bundle();
                data.putFloat("distancexX", distancex);
                msg.setData(data);
                messageHandler.handleMessage(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads a number to two digits for the clock tip: 7 gives "07" and 12 stays "12".
     */
    private String formatTwoDigits(int v) {
        if (v <= 9) {
            return "0" + v;
        }
        return v + "";
    }

    /**
     * Runs only when at least one range is loaded. It finds the sign rect with the latest end, and
     * if that end lies more than 60 s before now, it reports the span from that end to now through
     * notifyNoSignZone.
     */
    private void requestNearestRecord() {
        if (this.rects.size() >= 1) {
            Time curTime = new Time();
            curTime.setToNow();
            List<TimeScale.SignRect> signRectList = this.timelineModel.getSignRects();
            if (signRectList != null) {
                int position = findNearestRectIndex(signRectList);
                if (position >= 0 && position < signRectList.size()) {
                    TimeScale.SignRect nearestRect = signRectList.get(position);
                    if (curTime.toMillis(false) - nearestRect.timeRange.endTime.toMillis(false) > 60000) {
                        notifyNoSignZone(nearestRect.timeRange.endTime.toMillis(false), curTime.toMillis(false));
                    }
                }
            }
        }
    }

    /**
     * Folds the loaded range start..end into rects, keeping them ordered and non-overlapping. A
     * null start counts as 0, and end must not be null. Example: with [10,20] and [30,40], merging
     * [15,35] stretches the first to [10,40] and drops the second. Merging [5,50] instead removes
     * both and inserts [5,50] at index 0.
     */
    private void mergeRect(Time start, Time end) {
        long startNum;
        if (start == null) {
            startNum = 0;
        } else {
            startNum = start.toMillis(false);
        }
        long endNum = end.toMillis(false);
        if (this.rects.size() == 0) {
            this.rects.add(new TimeRect(start, end));
            return;
        }
        int startContainPos = -1;
        int endContainPos = -1;
        int allSize = this.rects.size();
        List<TimeRect> deleteRects = new ArrayList<>();
        // Records the last rect that holds start, the last that holds end, and every rect lying
        // strictly inside the new range.
        for (int i = 0; i < allSize; i++) {
            if (startNum >= (this.rects.get(i).beginTime == null ? 0 : this.rects.get(i).beginTime.toMillis(false)) && startNum <= this.rects.get(i).endTime.toMillis(false)) {
                startContainPos = i;
            }
            long a2 = this.rects.get(i).beginTime == null ? 0 : this.rects.get(i).beginTime.toMillis(false);
            if (endNum >= a2 && endNum <= this.rects.get(i).endTime.toMillis(false)) {
                endContainPos = i;
            }
            if (startNum < (this.rects.get(i).beginTime == null ? 0 : this.rects.get(i).beginTime.toMillis(false))) {
                if (endNum > this.rects.get(i).endTime.toMillis(false)) {
                    deleteRects.add(this.rects.get(i));
                }
            }
        }
        // Only start is covered: that rect grows to end, and the swallowed rects are removed
        // below.
        if (startContainPos != -1 && endContainPos == -1) {
            this.rects.get(startContainPos).endTime = end;
        } else if (startContainPos == -1 && endContainPos != -1) {
            this.rects.get(endContainPos).beginTime = start;
        } else if (startContainPos == -1 || endContainPos == -1) {
            int startlegalPos = -1;
            this.rects.removeAll(deleteRects);
            TimeRect timeRect = new TimeRect(start, end);
            for (int i2 = 0; i2 < this.rects.size(); i2++) {
                long a3 = this.rects.get(i2).beginTime == null ? 0 : this.rects.get(i2).beginTime.toMillis(false);
                if (a3 < startNum) {
                    startlegalPos = i2;
                }
            }
            if (startlegalPos == -1) {
                this.rects.add(0, timeRect);
            } else {
                this.rects.add(startlegalPos + 1, timeRect);
            }
            return;
        } else if (startContainPos != endContainPos) {
            this.rects.get(startContainPos).endTime = this.rects.get(endContainPos).endTime;
            deleteRects.add(this.rects.get(endContainPos));
        }
        this.rects.removeAll(deleteRects);
    }

    /**
     * Lists the gaps around rects as no-sign ranges. These are an open-start gap before the first
     * range, every gap between neighbours, and a gap up to now when the last range ended more than
     * 60 s ago.
     */
    private List<TimeRect> getCurUnSignedRects() {
        List<TimeRect> unSignRects = new ArrayList<>();
        for (int i = 0; i < this.rects.size(); i++) {
            TimeRect cur = this.rects.get(i);
            if (i == 0 && cur.beginTime != null) {
                unSignRects.add(new TimeRect((Time) null, cur.beginTime));
            }
            if (i > 0) {
                // Ends and starts are cut to whole seconds, and gaps of 0 or exactly 1 s are
                // ignored. An end at 10:00:05.700 and a start at 10:00:06.200 become 5 s and 6 s
                // and give no gap.
                long preEnd = this.rects.get(i - 1).endTime == null ? 0 : (this.rects.get(i - 1).endTime.toMillis(false) / 1000) * 1000;
                long curStart = cur.beginTime == null ? 0 : (cur.beginTime.toMillis(false) / 1000) * 1000;
                if (!(preEnd == curStart || preEnd + 1000 == curStart)) {
                    Time start = new Time();
                    Time end = new Time();
                    start.set(preEnd);
                    end.set(curStart);
                    unSignRects.add(new TimeRect(start, end));
                }
            }
            if (i == this.rects.size() - 1) {
                Time curTime = new Time();
                curTime.setToNow();
                // The last range must have a non-null endTime at this point.
                if (curTime.toMillis(false) - cur.endTime.toMillis(false) > 60000) {
                    unSignRects.add(new TimeRect(cur.endTime, curTime));
                }
            }
        }
        return unSignRects;
    }

    /**
     * Stopping first restarts the countdown, so playback begins 400 ms after the latest gesture
     * ends rather than after the first one.
     */
    public void restartCtrlTimer() {
        this.ctrlTimer.stop();
        this.ctrlTimer.startDelayed(400);
    }

    /**
     * Stops a previous fling and waits for it before resetFling clears stopped on the shared
     * runnable. Without the wait, the old loop would keep running alongside the new one.
     */
    private void startFling(float velocity) {
        if (this.flingFuture != null) {
            this.flingRunnable.setStopped(true);
            try {
                this.flingFuture.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.flinging = true;
        this.scrolling = true;
        this.flingRunnable.resetFling(velocity);
        // Runs the decay loop on a FetchTask thread and keeps the future for the next stop.
        this.flingFuture = FetchTask.submit(this.flingRunnable);
    }

    private void initView(Context context) {
        this.gestureDetector = new GestureDetector2(context, new GestureAdapter());
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps the listener from being registered twice on the same observer.
        getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * Clamps the reported gap to at most 10 minutes. An open start (0) reports the 10 minutes
     * before endMs. A gap of 10 minutes or more reports its first 10 minutes, a gap under 1 minute
     * reports nothing, and anything in between is reported whole. Example: 12:00 to 12:25 reports
     * 12:00 to 12:10.
     */
    private void notifyNoSignZone(long startMs, long endMs) {
        if (this.noSignZoneListener != null) {
            long time1;
            long time2;
            if (startMs == 0) {
                time2 = endMs;
                time1 = time2 - 600000;
            } else {
                long noSignZoneDuration = endMs - startMs;
                if (noSignZoneDuration >= 600000) {
                    time1 = startMs;
                    time2 = startMs + 600000;
                } else if (noSignZoneDuration < 60000) {
                    return;
                } else {
                    time1 = startMs;
                    time2 = endMs;
                }
            }
            Time start = new Time();
            Time end = new Time();
            start.set(time1);
            end.set(time2);
            this.noSignZoneListener.onEnterNoSignZone(start, end);
        }
    }

    @Override
    public void scrollToCurrentTime() {
        Logger.debug("AAAAA", "==========CenterScrollToCurTime==========");
        Time now = new Time();
        now.setToNow();
        // toNow makes smoothScroll recompute the offset to now at the end of the animation.
        smoothScroll(this.timelineModel.timeToXOffset(now.toMillis(false)), true);
    }

    @Override
    public void scrollByCenterTime(long timeMs) {
        Logger.debug("AAAAA", "==========ScrollByCenterTime========== " + timeMs);
        smoothScroll(this.timelineModel.timeToXOffset(timeMs), false);
    }

    @Override
    public void addTimeRects(List<TimeRect> list, Time start, Time end) {
        mergeRect(start, end);
        this.timelineModel.replaceSignsForTime(start, list);
        this.timelineModel.setNoSignRects(getCurUnSignedRects());
        postInvalidate();
    }

    @Override
    public void clearAll() {
        this.timelineModel.clearRects();
    }

    @Override
    public void appendTimeRects(List<TimeRect> list, Time start, Time end) {
        mergeRect(start, end);
        this.timelineModel.addSigns(list);
        this.timelineModel.setNoSignRects(getCurUnSignedRects());
        postInvalidate();
    }

    /**
     * Only merges list into the model's signs. The loaded spans and the no-sign gaps stay as they
     * were.
     */
    @Override
    public void updateTimeRects(List<TimeRect> list, Time start, Time end) {
        this.timelineModel.addSignsMerged(list);
        postInvalidate();
    }

    @Override
    public void prependTimeRects(List<TimeRect> list, Time start, Time end) {
        mergeRect(start, end);
        this.timelineModel.addSigns(list);
        this.timelineModel.setNoSignRects(getCurUnSignedRects());
        postInvalidate();
    }

    @Override
    public synchronized void scrollToTime(Time time) {
        smoothScroll(this.timelineModel.timeToXOffset(time.toMillis(false)), false);
    }

    @Override
    public Time getCenterTime() {
        com.nordaren.core.view.widget.timeline.TimeScale model = this.timelineModel;
        if (model != null) {
            return model.getCenterTime();
        }
        return null;
    }

    @Override
    public int getScaleHeight() {
        int height = getMeasuredHeight();
        return height - ((int) (((float) height) / 3.5f));
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long beginTime = System.currentTimeMillis();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // the top part of the view holds the tips, the rest the time scale
        int drawAreaHeight = (int) (((float) height) / 3.5f);
        // Lower area: the model draws the scale here, and initTimeFinishListener is called on
        // every draw, not only once.
        canvas.save();
        canvas.clipRect(0, drawAreaHeight, width, height);
        // Almost transparent fill of the scale area.
        canvas.drawColor(Color.argb(1, 1, 1, 1));
        this.timelineModel.setBounds(0, width, drawAreaHeight, height);
        this.timelineModel.onDraw(canvas);
        if (this.initTimeFinishListener != null) {
            this.initTimeFinishListener.onInitTimeFinish();
        }
        canvas.restore();
        canvas.save();
        // Top band: a date tip over each day tick, then the center tip.
        canvas.clipRect(0, 0, width, drawAreaHeight);
        canvas.drawColor(Color.argb(0, 1, 1, 1));
        List<TimeScale.TickMark> dayTicks = this.timelineModel.getDayTicks();
        int size = dayTicks.size();
        for (TimeScale.TickMark tick : dayTicks) {
            if (tick != null) {
                // Time.month counts from 0, hence the + 1 in the month.day label.
                this.edgeTip.setText((tick.time.month + 1) + "." + tick.time.monthDay);
                this.edgeTip.setPosition((int) tick.x, drawAreaHeight, 0.5f, 0.0f, 60, drawAreaHeight);
                this.edgeTip.draw(canvas);
            }
        }
        System.currentTimeMillis();
        // The clock time at the center is shown while scrolling or when no custom tip is set.
        if (TextUtils.isEmpty(this.tipText) || this.scrolling) {
            Time centerTime = this.timelineModel.getCenterTime();
            this.centerTip.setText(formatTwoDigits(centerTime.hour) + ":" + formatTwoDigits(centerTime.minute));
        } else {
            this.centerTip.setText(this.tipText);
        }
        this.centerTip.setPosition((int) (((float) width) / 2.0f), drawAreaHeight, 0.5f, 0.0f, 60, drawAreaHeight);
        this.centerTip.draw(canvas);
        canvas.restore();
        // After a layout, reports on every draw the area of the sign rect with the latest end,
        // spanning the scale's part of the view.
        if (this.firstRectDrawedListener != null && this.laidOut) {
            List<TimeScale.SignRect> signRectList = this.timelineModel.getSignRects();
            if (signRectList != null && signRectList.size() > 0) {
                int position = findNearestRectIndex(signRectList);
                if (position >= 0 && position < signRectList.size()) {
                    TimeScale.SignRect nearestRect = signRectList.get(position);
                    float x = nearestRect.endX;
                    this.firstRectDrawedListener.onFirstTimeRectDrawed(new RectF((float) nearestRect.beginX, (float) drawAreaHeight, (float) nearestRect.endX, (float) height), nearestRect.timeRange);
                }
            }
        }
        System.currentTimeMillis();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widMode = MeasureSpec.getMode(widthMeasureSpec);
        int heiMode = MeasureSpec.getMode(heightMeasureSpec);
        int widSize = MeasureSpec.getSize(widthMeasureSpec);
        int heiSize = MeasureSpec.getSize(heightMeasureSpec);
        // Under wrap_content (AT_MOST) the view takes 400 × 80 dp, whatever space the parent
        // offers.
        if (widMode == MeasureSpec.AT_MOST) {
            widSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400.0f, getContext().getResources().getDisplayMetrics());
        }
        if (heiMode == MeasureSpec.AT_MOST) {
            heiSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0f, getContext().getResources().getDisplayMetrics());
        }
        Logger.debug("TAG", "XmTimelineView onMeasure widSize:" + widSize + ", heiSize:" + heiSize + ", widMode:" + widMode + ",heiMode:" + heiMode);
        // Sizes under other measure modes are kept as the spec gives them.
        setMeasuredDimension(widSize, heiSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while untouchable lets the event go to other handlers during
        // smoothScroll.
        if (!this.touchable) {
            return false;
        }
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        synchronized (lock) {
            // 8 and 4 are View.GONE and View.INVISIBLE. Hiding quits the looper and nulls the
            // thread, so sendScrollMessage drops steps until the view shows again.
            if (8 == visibility || 4 == visibility) {
                if (this.handlerThread != null) {
                    this.handlerThread.getLooper().quit();
                    this.handlerThread = null;
                }
            } else {
                // Any other visibility replaces the thread with a new LooperThread.
                if (this.handlerThread != null) {
                    this.handlerThread.getLooper().quit();
                    this.handlerThread = null;
                }
                this.handlerThread = LooperThread.create(this, messageHandler);
            }
        }
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void setCannotGotoColor(int color) {
        this.timelineModel.setCursorColor(color);
    }

    @Override
    public void setOnCtrlLifeListener(CtrlLifeListener lis) {
        this.ctrlLifeListener = lis;
    }

    @Override
    public void setOnDrawFinishListener(DrawFinishListener listener) {
        this.drawFinishListener = listener;
    }

    @Override
    public void setOnEnterNoFilePointListener(NoFileListener lis) {
        this.timelineModel.setNoFileListener(lis);
    }

    @Override
    public void setOnEnterNosignZoneListener(NoSignListener lis) {
        this.noSignZoneListener = lis;
        // Kept here for notifyNoSignZone and also passed on to the model.
        this.timelineModel.setNoSignListener(lis);
    }

    @Override
    public void setOnEnterPlaybackListener(final PlaybackListener lis) {
        // Wraps the listener so the view redraws after each playback callback.
        this.timelineModel.setPlaybackListener(new PlaybackListener() {
            @Override
            public void onEnterPlayback(TimeRect timeRect, long offset) {
                Logger.debug("AAAAA", "XmTimelineView -> lis.onEnterPlayback");
                lis.onEnterPlayback(timeRect, offset);
                XmTimelineView.this.postInvalidate();
            }
        });
    }

    @Override
    public void setOnEnterRealTimeListener(final RealTimeListener lis) {
        // Same wrapping for real time: the view redraws after the callback.
        this.timelineModel.setRealplayListener(new RealTimeListener() {
            @Override
            public void onEnterRealplay() {
                lis.onEnterRealplay();
                XmTimelineView.this.postInvalidate();
            }
        });
    }

    @Override
    public void setOnFirstTimeRectDrawedListener(FirstRectDrawedListener lis) {
        this.firstRectDrawedListener = lis;
    }

    @Override
    public void setOnInitTimeFinishListener(InitTimeFinishListener initTimeFinishListener2) {
        this.initTimeFinishListener = initTimeFinishListener2;
    }

    @Override
    public void setOnScrollToTimeEndListener(ScrollToTimeEndListener lis) {
        this.scrollToTimeEndListener = lis;
    }

    @Override
    public void setSignColor(int color) {
        this.timelineModel.setSignColor(color);
        postInvalidate();
    }

    public void setTipColor(int color) {
        this.centerTip.setColor(color);
    }

    @Override
    public void setTipStr(int id) {
        // Takes effect from the next draw, and only while no scroll is running.
        this.tipText = getResources().getString(id);
        postInvalidate();
    }

    @Override
    public void setTipStr(String text) {
        // Unlike the resource version, no redraw is requested here.
        this.tipText = text;
    }

    @Override
    public void setTouchable(boolean t) {
        this.touchable = t;
    }

    /**
     * Returns the index of the entry with the smallest now-minus-end value, that is the latest end
     * time, or -1 for an empty list. Ties keep the earlier index, and entries without a timeRange
     * are skipped. When the first entry has no timeRange, minTimeNumber stays 0, so a later entry
     * wins only if it ends after now.
     */
    public int findNearestRectIndex(List<TimeScale.SignRect> signRectList) {
        int position = -1;
        long curTianMs = System.currentTimeMillis();
        long minTimeNumber = 0;
        try {
            for (int i = 0; i < signRectList.size(); i++) {
                TimeScale.SignRect concreteSignRect = signRectList.get(i);
                if (i == 0 && concreteSignRect.timeRange != null) {
                    position = 0;
                    minTimeNumber = curTianMs - concreteSignRect.timeRange.endTime.toMillis(false);
                } else if (concreteSignRect.timeRange != null) {
                    long temp = curTianMs - concreteSignRect.timeRange.endTime.toMillis(false);
                    if (minTimeNumber > temp) {
                        minTimeNumber = temp;
                        position = i;
                    }
                }
            }
            return position;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return position;
        }
    }
}
