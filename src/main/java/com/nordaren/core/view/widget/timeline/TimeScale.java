/*
 * Draws a horizontal timeline ruler on a host View. It shows tick marks with hour labels,
 * translucent bands for recorded and unrecorded time ranges, marker lines, a cursor band past the
 * current time and a red centre line. Time maps to x through scale (pixels per millisecond) around
 * centerTimeMs, which is pinned at centerX; setBounds must run before anything else so that scale
 * and centerX exist, and its first call centres the ruler on now. Scrolling and zooming change
 * centerTimeMs or zoomHours, after which rebuildTicks regenerates the ticks and refreshAll
 * recomputes the pixel span of every stored range. onEnterPlayback tests the centre against those
 * spans and calls the listeners.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;

import app.puwell.util.log.LogUtil;

import dateutil.DateUtil;

import timelineapi.NoFileListener;
import timelineapi.PlaybackListener;
import timelineapi.RealTimeListener;
import timelineapi.NoSignListener;
import timelineapi.TimeRect;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import trace.TraceLog;
import app.task.FetchTask;
import handler.WeakHandler;
import logging.Logger;

public class TimeScale {
    private final String logTag = "PwLog";
    /**
     * These locks are static, so every instance shares them. Each one guards one list: markLock
     * the three tick lists, signRectLock signRects, noSignRectLock noSignRects and markerRectLock
     * markerRects. Drawing uses tryLock with a timeout, so a lock held elsewhere skips that layer
     * for one frame instead of blocking.
     */
    public final static ReentrantLock markLock = new ReentrantLock();
    public final static ReentrantLock signRectLock = new ReentrantLock();
    public final static ReentrantLock noSignRectLock = new ReentrantLock();
    public final static ReentrantLock markerRectLock = new ReentrantLock();

    private View view;
    private Context context;
    private Paint borderPaint;
    private Paint tickPaint;
    private TextPaint timeTextPaint;
    private Paint signPaint;
    private Paint noSignPaint;
    private Paint cursorPaint;
    private Paint centerLinePaint;
    private Paint markerPaint;


    private int viewWidth;
    private int viewHeight;

    /**
     * The restore loop posts its per-step moves through this handler instead of calling moveCenter
     * from its own thread.
     */
    private WeakHandler<TimeScale> uiHandler;

    //初始时是否已经加载了
    private boolean initialized;

    //把超出当前时间的中心位置逐步移回当前时间
    private RestoreRunnable restoreRunnable = new RestoreRunnable();
    /**
     * Handle to the running background restore. scrollBy waits on it, and RestoreRunnable.run sets
     * it back to null when its loop ends.
     */
    FetchTask.ChainedFuture restoreTask;

    /**
     * While the centre lies later than nowMs, posts a 2-pixel leftward move every 20 ms. Each
     * posted moveCenter also refreshes nowMs from the clock. The loop ends once the centre is no
     * longer ahead of nowMs, or when scrollBy sets stopped.
     */
    private class RestoreRunnable implements Runnable {

        /**
         * Volatile so that a flag set by scrollBy on another thread is seen by the loop.
         */
        private volatile boolean stopped;

        void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            TraceLog.log("timeline mRestoreRunnable thread");
            while (centerTimeMs > nowMs && !stopped) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // moveCenter turns pixels into milliseconds with scale. With 4 hours
                        // across 1000 px, one pixel is 14.4 s, so each step moves the centre back
                        // by about 28.8 s.
                        moveCenter(-2);
                        view.postInvalidate();
                    }
                });
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared so that a later scrollBy has no finished task to wait on.
            restoreTask = null;
        }
    }


    //显示的小时数
    public float zoomHours = 4.f;

    //刻度位置(x坐标)
    private List<TickMark> minorTicks = new ArrayList<TickMark>();
    /**
     * Ticks are rebuilt from scratch by rebuildTicks, under markLock. dayTicks holds
     * local-midnight ticks and is copied out by getDayTicks.
     */
    private List<TickMark> majorTicks = new ArrayList<TickMark>();
    private List<TickMark> dayTicks = new ArrayList<TickMark>();

    //有录像时间段和无录像时间段
    private List<SignRect> signRects = new ArrayList<SignRect>();
    private List<SignRect> noSignRects = new ArrayList<SignRect>();
    /**
     * Each marker is drawn as one vertical line at its beginX; its end is used only for the
     * visibility test.
     */
    private List<SignRect> markerRects = new Vector<SignRect>();

    /**
     * Band from nowMs's x to its mirror on the other side of centerX. moveCenter sets it, and a
     * beginX of 0 hides it in onDraw.
     */
    private SignRect cursorRect = new SignRect();

    /**
     * Only sets up paints and the handler. viewLeft, scale and centerX stay zero until setBounds
     * is called.
     */
    public TimeScale(Context context, View view) {
        this.view = view;
        this.context = context;
        uiHandler = new WeakHandler<TimeScale>(this);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeWidth(4.0f);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.argb(255, 188, 188, 188));
        tickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tickPaint.setStrokeWidth(2.0f);

        timeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(Color.WHITE);
        timeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 16sp is converted to pixels with the display metrics, so labels follow the user's font
        // scaling.
        timeTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                this.context.getResources().getDisplayMetrics()));

        signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        signPaint.setColor(Color.argb(153, 99, 184, 255));
        signPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        noSignPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        noSignPaint.setColor(Color.argb(125, 125, 125, 125));
        noSignPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.argb(125, 255, 160, 58));
        cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerLinePaint.setColor(Color.argb(255, 188, 0, 0));
        centerLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerLinePaint.setStrokeWidth(3.0f);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.argb(255, 255, 165, 0));
        markerPaint.setStrokeWidth(3.0f);
    }

    /**
     * Volatile because the restore thread reads it while the handler thread writes it through
     * moveCenter.
     */
    private volatile long centerTimeMs; //中心位置的时间,系统时间的毫秒数
    private float centerX; //中心位置的X坐标

    /**
     * The latest "now" seen by setCenterTime or moveCenter. A centre later than this means the
     * view is in the live region.
     */
    private volatile long nowMs;
    /**
     * Pixels per millisecond, set by updateScale from the view width and zoomHours.
     */
    private float scale;

    private int viewLeft;
    private int viewRight;
    private int viewTop;
    private int viewBottom;

    /**
     * Inverse of the drawing mapping: time = centre time + (x − centerX) / scale.
     */
    private long xToTime(float x) {
        return (long) (centerTimeMs + (x - centerX) / scale);
    }

    /**
     * Clamps a gap to at most one day before reporting it, and ignores short gaps. A begin of 0
     * (open start) becomes end − 24 h. A span of 24 h or more has its end cut to begin + 24 h. A
     * span under 60 s returns without calling the listener, e.g. 10:00:00–10:00:30.
     */
    private void notifyNoSignZone(long beginTime, long endTime) {
        if (noSignListener != null) {
            long lTimeSpan = 24 * 60 * 60 * 1000; //比较时间戳的空白时间
            if (beginTime == 0) {
                beginTime = endTime - lTimeSpan;
            } else {
                long lTimeDurition = endTime - beginTime;
                if (lTimeDurition >= lTimeSpan) {
                    endTime = beginTime + lTimeSpan;
                } else {
                    if (lTimeDurition < 60 * 1000) {
                        return;
                    }
                }
            }

            Time getBeginTime = new Time();
            Time getEndTime = new Time();
            getBeginTime.set(beginTime);
            getEndTime.set(endTime);

            LogUtil.i("XmScale notifyNoSignListener onEnterNoSignZone: 1");
            noSignListener.onEnterNoSignZone(getBeginTime, getEndTime);
        }
    }

    /**
     * Setting nowMs to the same value keeps the new centre from counting as the live region.
     * initialized stops setBounds from recentring later. The tick and span rebuilds rely on scale
     * already being set by setBounds.
     */
    public void setCenterTime(long timeMs) {
        initialized = true;
        centerTimeMs = timeMs;
        DateUtil.format(centerTimeMs);
        nowMs = timeMs;
        rebuildTicks();
        refreshAll();
    }

    /**
     * Drawing order matters: ticks first, then unrecorded bands, then recorded bands on top of
     * them, then markers, the cursor, the centre line, and the borders last.
     */
    public void onDraw(Canvas canvas) {
        SignRect rect = null;
        // Half the border stroke, so that ticks start just below the top border line.
        float offset = borderPaint.getStrokeWidth() / 2;
        boolean locked = false;
        try {
            locked = markLock.tryLock(50, TimeUnit.MILLISECONDS);
            if (locked) {
                for (int i = 0; i < majorTicks.size(); i++) {
                    TickMark tickMark = majorTicks.get(i);
                    // Major ticks are 27 px tall and labelled, with the label centred vertically
                    // at mid-height of the view.
                    canvas.drawLine(tickMark.x, viewTop + offset, tickMark.x, viewTop + 27, tickPaint);
                    drawTimeLabel(canvas, tickMark.time, (int) tickMark.x, viewTop + (int) (viewHeight / 2f));
                }
                for (int i = 0; i < minorTicks.size(); i++) {
                    TickMark tickMark = minorTicks.get(i);
                    // Minor ticks are 15 px tall and have no label.
                    canvas.drawLine(tickMark.x, viewTop + offset, tickMark.x, viewTop + 15, tickPaint);
                }
                markLock.unlock();
            }

            locked = noSignRectLock.tryLock(200, TimeUnit.MILLISECONDS);
            if (locked) {
                drawRects(canvas, noSignRects, noSignPaint);
                noSignRectLock.unlock();
            }

            locked = signRectLock.tryLock(200, TimeUnit.MILLISECONDS);
            if (locked) {
                drawRects(canvas, signRects, signPaint);
                signRectLock.unlock();
            }

            locked = false;
            // Separate catch, so an interrupt here skips only the markers; the outer catch covers
            // the other layers.
            try {
                locked = markerRectLock.tryLock(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // 被中断时不画标记
            }
            if (locked) {
                for (int i = 0; i < markerRects.size(); i++) {
                    rect = markerRects.get(i);
                    // Markers that lie wholly outside the view are skipped.
                    if (rect.endX <= viewLeft || rect.beginX >= viewRight) {
                        continue;
                    }

                    canvas.drawLine(rect.beginX, viewTop + offset, rect.beginX, viewBottom, markerPaint);
                }
                markerRectLock.unlock();
            }

            // beginX is 0 whenever the centre is behind now (see moveCenter), so the cursor shows
            // only in the live region.
            if (cursorRect.beginX != 0.f) {
                canvas.drawRect(cursorRect.beginX, viewTop + 2, cursorRect.endX, viewBottom - 2, cursorPaint);
            }

            canvas.drawLine(centerX, viewTop, centerX, viewBottom, centerLinePaint);

            canvas.drawLine(viewLeft, viewTop, viewRight, viewTop, borderPaint);
            canvas.drawLine(viewLeft, viewBottom, viewRight, viewBottom, borderPaint);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * One tick: its pixel x, its epoch milliseconds, and a broken-down Time whose hour and minute
     * feed the label.
     */
    public static class TickMark {

        TickMark(float x, long timeMs, Time time) {
            this.x = x;
            this.timeMs = timeMs;
            this.time = time;
        }

        float x;
        long timeMs;//系统时间的毫秒数
        Time time;
    }

    /**
     * Converts a duration into a pixel length with no centre offset, e.g. one hour at 4 hours per
     * 1000 px gives 250 px.
     */
    public float timeToX(long time) {
        return time * scale;
    }

    /**
     * Stops any running restore and waits for it to finish, so the restore loop and the user's
     * scroll never move the centre at the same time. A positive distance moves the centre later in
     * time. Returns false when the move hits the cap just past now.
     */
    public boolean scrollBy(float distance) {
        restoreRunnable.setStopped(true);
        try {
            FutureTask task = restoreTask;
            if (task != null) task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moveCenter(distance);
    }

    public float timeToXOffset(long time) {
        DateUtil.format(time);
        DateUtil.format(centerTimeMs);
        // Pixel offset of time from the centre, with 1000 ms added before scaling.
        return (time - centerTimeMs + 1000) * scale;
    }

    /**
     * A factor above 1 zooms in: 4 hours with factor 2 becomes 2 hours. The tick stroke is
     * 2/zoomHours, doubled when under 1 and floored at 1. So at zoomHours ≤ 2 it is 2, at 3 it is
     * 4/3 ≈ 1.33, and at 4 or more it is 1.
     */
    public boolean zoom(float factor) {
        zoomHours = zoomHours / factor;
        if (zoomHours < 1.f) {
            zoomHours = 1.f;
        } else if (zoomHours > 48.f) {
            zoomHours = 48.f;
        }
        float strokeWidth = 2.f / zoomHours;
        if (strokeWidth < 1.f) {
            strokeWidth = strokeWidth * 2.f;
            if (strokeWidth < 1.f) {
                strokeWidth = 1.f;
            }
            tickPaint.setStrokeWidth(strokeWidth);

        } else {
            tickPaint.setStrokeWidth(2.f);
        }

        // The scale must change first, because rebuildTicks and refreshAll both map times to
        // pixels with it.
        updateScale();
        rebuildTicks();
        refreshAll();

        return true;
    }

    private void updateScale() {
        // 每毫秒的像素数
        scale = (viewRight - viewLeft) / (zoomHours * 3600 * 1000.f);
    }

    /**
     * Stores the drawing area and recomputes scale and centerX. The first call centres on the
     * current time. It also seeds noSignRects with one band that has an open start and ends now,
     * so the whole past shows as unrecorded until range data arrives. Later calls only rebuild the
     * ticks and spans.
     */
    public void setBounds(int left, int right, int top, int bottom) {
        viewLeft = left;
        viewTop = top;
        viewRight = right;
        viewBottom = bottom;
        viewWidth = right - left;
        viewHeight = bottom - top;
        updateScale();
        centerX = viewLeft + viewWidth / 2.f;
        if (!initialized) {
            Time time = new Time();
            time.setToNow();
            setCenterTime(time.toMillis(false));

            SignRect rect = new SignRect();
            // A null beginTime is read as time 0 by the update methods. The band's beginX
            // therefore lands far left of viewLeft and the band fills the view up to now.
            rect.timeRange.beginTime = null;
            rect.timeRange.endTime = new Time();
            rect.timeRange.endTime.set(nowMs);

            noSignRectLock.lock();
            noSignRects.add(rect);
            noSignRectLock.unlock();

            refreshAll();
            // Passing 0 takes notifyNoSignZone's open-start branch, so the listener receives the
            // 24 hours before now.
            notifyNoSignZone(0, time.toMillis(false));
        } else {
            rebuildTicks();
            refreshAll();
        }
    }

    /** 按当前缩放的间隔重新生成可见区域内的刻度 */
    private void rebuildTicks() {
        boolean locked = false;
        System.currentTimeMillis();
        try {
            // Ticks are cleared here and re-added one by one by addTick, which takes markLock
            // again for each tick.
            locked = markLock.tryLock(200, TimeUnit.MILLISECONDS);
            if (locked) {
                minorTicks.clear();
                majorTicks.clear();
                dayTicks.clear();
                markLock.unlock();
            }

            int pace;
            // Step between candidate ticks: 6, 12, 24 or 48 minutes as the zoom passes 6, 12, 24
            // and 48 hours. addTick then keeps only candidates whose second is 0.
            if (zoomHours < 6) pace = 6 * 60 * 1000;
            else if (zoomHours < 12) pace = 12 * 60 * 1000;
            else if (zoomHours < 24) pace = 24 * 60 * 1000;
            else if (zoomHours <= 48) pace = 48 * 60 * 1000;
            else pace = 60 * 60 * 1000;

            // Time at the left edge: half the width, converted to milliseconds, before the centre.
            long fillBefore = (centerTimeMs - (long) (viewWidth / (2.f * scale))); //左边缘的时间，单位：毫秒

            // Distance from the left-edge time to the next multiple of pace. Example: pace 360,000
            // and fillBefore % pace = 100,000 give base 260,000, so the first tick comes 260 s
            // after the edge. An exact multiple gives base = pace, so the first tick is one full
            // pace in.
            long base = pace - fillBefore % pace; //到下一个刻度的时间

            // Reduces to viewLeft + base × scale.
            float pos = viewLeft + (fillBefore + base - fillBefore) * scale;
            // Produces about zoomHours × 60 / paceMinutes candidates, e.g. 4 h / 6 min = 40 across
            // the view.
            while (pos < viewRight) {
                addTick(fillBefore + base, pos);
                pos += pace * scale;
                base += pace;
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sorts one candidate into a tick list. Times on the hour are major when the zoom rule allows
     * it (every hour below 6 h, even hours below 12 h, every 4th hour below 24 h, every 8th up to
     * 48 h), and minor otherwise. Times not on the hour are minor. Returns false only when
     * interrupted; a lock timeout drops the tick but still returns true.
     */
    private boolean addTick(long timeMs, float x) {
        boolean locked = false;
        try {
            locked = markLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        if (locked) {
            Time time = new Time();
            try {
                // Time.set(millis) breaks the instant down in the Time's zone, so the hour tests
                // use the local clock hour.
                time.set(timeMs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (time.second == 0) {
                boolean isMajor = false;
                if (time.minute == 0) {
                    if (zoomHours < 6.f) {
                        majorTicks.add(new TickMark(x, timeMs, time));
                        isMajor = true;
                    } else if (zoomHours < 12) {
                        if (time.hour % 2 == 0) {
                            majorTicks.add(new TickMark(x, timeMs, time));
                            isMajor = true;
                        }
                    } else if (zoomHours < 24) {
                        if (time.hour % 4 == 0) {
                            majorTicks.add(new TickMark(x, timeMs, time));
                            isMajor = true;
                        }
                    } else if (zoomHours <= 48) {
                        if (time.hour % 8 == 0) {
                            majorTicks.add(new TickMark(x, timeMs, time));
                            isMajor = true;
                        }
                    }

                    if (!isMajor) {
                        minorTicks.add(new TickMark(x, timeMs, time));
                    }

                    // Hour 0 passes every modulo rule, so at zoom up to 48 h midnight is already
                    // major. The extra major add below matters only beyond that range. Every
                    // midnight goes into dayTicks.
                    if (time.hour == 0) {
                        dayTicks.add(new TickMark(x, timeMs, time));
                        if (!isMajor) {
                            majorTicks.add(new TickMark(x, timeMs, time));
                        }
                    }
                } else {
                    minorTicks.add(new TickMark(x, timeMs, time));
                }
            }

            markLock.unlock();
        }

        return true;
    }

    /**
     * Pads 0–9 with a leading zero for the HH:mm label, e.g. 7 gives "07".
     */
    private String twoDigits(int time) {
        if (time <= 9) {
            return "0" + time;
        } else {
            return "" + time;
        }
    }

    private void drawTimeLabel(Canvas canvas, Time time, int x, int y) {
        String timeStr = twoDigits(time.hour) + ":" + twoDigits(time.minute);

        this.timeTextPaint.measureText(timeStr);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = timeTextPaint.getFontMetrics();

        // With Align.CENTER, x is the label's horizontal middle. The baseline y + height/2 −
        // bottom puts the glyph box's middle on y: top −15 and bottom 4 give a baseline at y +
        // 5.5.
        canvas.drawText(timeStr, x, y + (fm.bottom - fm.top) / 2f - fm.bottom, timeTextPaint);
    }

    /**
     * Converts pixels to milliseconds, reads the clock into nowMs and caps the centre at now plus
     * 20 px of time. Example: at 14.4 s/px the cap is 288 s past now. Past the cap, the centre
     * sticks at the cap, the cursor shows and the method returns false. Before now, the cursor is
     * hidden. Between now and the cap, the cursor shows and the centre moves freely.
     */
    private boolean moveCenter(float distance) {
        System.currentTimeMillis();
        long moveTimeMs = (long) (distance / scale); //移动时间步长
        long bufTimeMs = 20; // 最多越过当前时间的像素数
        long endTimeMs = centerTimeMs + moveTimeMs; //方向（负数向左移动）

        Time getNow = new Time();
        getNow.setToNow();

        nowMs = getNow.toMillis(false);
        long MaxTimeMs = nowMs + (long) (bufTimeMs / scale);

        if (endTimeMs >= MaxTimeMs) {
            centerTimeMs = MaxTimeMs;
            DateUtil.format(centerTimeMs);
            rebuildTicks();
            // The cursor spans from now's x to its mirror about centerX. A centre 10 px of time
            // ahead of now gives centerX − 10 to centerX + 10.
            float beginX = centerX + (nowMs - centerTimeMs) * scale;
            cursorRect.beginX = beginX;
            cursorRect.endX = centerX + (centerX - beginX);
            refreshAll();
            return false;
        } else {
            if (endTimeMs < nowMs) {
                centerTimeMs = endTimeMs;
                DateUtil.format(centerTimeMs);
                rebuildTicks();
                cursorRect.beginX = 0.f;
                cursorRect.endX = 0;
            } else {
                centerTimeMs = endTimeMs;
                DateUtil.format(centerTimeMs);
                rebuildTicks();
                float beginX = centerX + (nowMs - centerTimeMs) * scale;
                cursorRect.beginX = beginX;
                cursorRect.endX = centerX + (centerX - beginX);
            }
        }
        refreshAll();
        return true;
    }


    /**
     * When the centre is in the live region, it reports real time and starts the background
     * restore. Otherwise it looks for the recorded range under centerX and reports that range with
     * the centre time. Failing that, it reports the visible unrecorded gap and, if the centre is
     * not on an unrecorded band either, calls onNoFile with the centre time.
     */
    public void onEnterPlayback() {
        if (centerTimeMs > nowMs) {
            if (realplayListener != null) {
                LogUtil.i("onEnterRealplay: 2");
                realplayListener.onEnterRealplay();
            }

            restoreRunnable.setStopped(false);
            restoreTask = FetchTask.submit(restoreRunnable);
        } else {
            SignRect signRec = null;
            SignRect tmpRNoSignl = null;


            signRectLock.lock();
            TimeRect mSignRan = null;    //有录像段的timerect
            for (int index = 0; index < signRects.size(); ++index) {

                signRec = signRects.get(index);
                // The hit test uses the cached pixel spans, so they must be current. If several
                // ranges contain the centre, the last one in the list wins.
                if ((centerX >= signRec.beginX) && (centerX <= signRec.endX)) {   //有录像段
                    // Fraction of the range elapsed at the centre; it is used only in the log line
                    // below.
                    float pos = (centerTimeMs - (signRec.timeRange.beginTime == null ? 0 : signRec.timeRange.beginTime.toMillis(false))) * 1.0F / (signRec.timeRange.endTime.toMillis(false) - (signRec.timeRange.beginTime == null ? 0 : signRec.timeRange.beginTime.toMillis(false)));
                    mSignRan = signRects.get(index).timeRange;
                    Logger.log("AAAAAQQQQQ", "mCenterX:" + centerX + ",signRec.beginX:" + signRec.beginX + ",signRec.endX:" + signRec.endX
                            + ",mCenterTimeMs:" + centerTimeMs + ",signRec.timeRect.BeginTime:" + (signRec.timeRange.beginTime == null ? 0 : signRec.timeRange.beginTime.toMillis(false))
                            + ",signRec.timeRect.EndTime:" + signRec.timeRange.endTime.toMillis(false) + ",pos:" + pos);

                }
            }
            signRectLock.unlock();

            Logger.log("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback ================");

            if (mSignRan != null) {
                if (mEnterPlaybackLis != null) {
                    Logger.log("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback");
                    mEnterPlaybackLis.onEnterPlayback(mSignRan, centerTimeMs);
                }
            } else {
                boolean isOnNosign = false;
                Logger.log("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback ================");
                noSignRectLock.lock();
                for (int i = 0; i < noSignRects.size(); i++) {
                    tmpRNoSignl = noSignRects.get(i);
                    if ((centerX >= tmpRNoSignl.beginX) && (centerX <= tmpRNoSignl.endX)) {
                        isOnNosign = true;
                    }
                }
                noSignRectLock.unlock();

                noSignRectLock.lock();
                long beginMs = -1;
                long endtMs = -1;
                // Keeps the last unrecorded band that overlaps the view. Values of −1 mean no band
                // is visible, and then nothing is reported.
                for (int index = 0; index < noSignRects.size(); ++index) {
                    if (noSignRects.get(index).beginX <= viewRight && noSignRects.get(index).endX >= viewLeft) {
                        tmpRNoSignl = noSignRects.get(index);
                        beginMs = tmpRNoSignl.timeRange.beginTime == null ? 0 : tmpRNoSignl.timeRange.beginTime.toMillis(false);
                        endtMs = tmpRNoSignl.timeRange.endTime == null ? 0 : tmpRNoSignl.timeRange.endTime.toMillis(false);
                        // An open-start band reaching past the right edge has its end cut to the
                        // time at viewRight.
                        if (tmpRNoSignl.timeRange.beginTime == null && tmpRNoSignl.endX > viewRight) {
                            endtMs = (long) (centerTimeMs + (viewRight - centerX) / scale);
                        }
                        // A band covering both edges has its begin cut to the time at viewLeft, so
                        // notifyNoSignZone receives a real begin instead of 0.
                        if (tmpRNoSignl.beginX < viewLeft && tmpRNoSignl.endX > viewRight) {
                            beginMs = xToTime(viewLeft);
                        }
                    }
                }
                noSignRectLock.unlock();

                if (beginMs != -1 && endtMs != -1) {
                    notifyNoSignZone(beginMs, endtMs);
                }

                if (!isOnNosign) {
                    if (mEnterNoFilePointLis != null) {
                        Time time = new Time();
                        time.set(centerTimeMs);
                        LogUtil.i("mEnterNoFilePointLis.onNoFile(time)");
                        LogUtil.i("CenterTime ctrlFinish onNoFile: 1");
                        mEnterNoFilePointLis.onNoFile(time);
                    }
                }
            }
        }
    }

    public Time getCenterTime() {
        Time time = new Time();
        time.set(centerTimeMs);
        return time;
    }

    /**
     * Returns a new list holding the current midnight ticks, so a later rebuildTicks does not
     * change what the caller holds.
     */
    public List<TickMark> getDayTicks() {
        List<TickMark> dayTime = new ArrayList<>();
        dayTime.addAll(dayTicks);
        return dayTime;
    }

    /**
     * Unlike getDayTicks, this returns the live list itself.
     */
    public List<SignRect> getSignRects() {
        return signRects;
    }

    /**
     * Skips ranges wholly off-screen and insets each band 2 px from the top and bottom borders.
     */
    private void drawRects(Canvas canvas, List<SignRect> rects, Paint paint) {
        RectF pRect;
        SignRect rect = null;
        for (int i = 0; i < rects.size(); i++) {
            rect = rects.get(i);
            if (rect.endX <= viewLeft || rect.beginX >= viewRight) {
                continue;
            }

            pRect = new RectF(rect.beginX, viewTop + 2, rect.endX, viewBottom - 2);

            canvas.drawRect(pRect, paint);
        }
    }

    /**
     * Pairs a TimeRect with the pixel span that the update methods cache. The no-argument form
     * starts with both times null.
     */
    public static class SignRect {
        public SignRect() {
            timeRange = new TimeRect(null, null);
        }

        public SignRect(TimeRect rect) {
            timeRange = rect;
        }

        float beginX;
        float endX;
        TimeRect timeRange;
    }

    private PlaybackListener mEnterPlaybackLis;
    private RealTimeListener realplayListener;
    private NoSignListener noSignListener;
    private NoFileListener mEnterNoFilePointLis;

    void setPlaybackListener(PlaybackListener lis) {
        mEnterPlaybackLis = lis;
    }

    void setRealplayListener(RealTimeListener lis) {
        realplayListener = lis;
    }

    void setNoSignListener(NoSignListener listener) {
        noSignListener = listener;
    }

    void setNoFileListener(NoFileListener lis) {
        mEnterNoFilePointLis = lis;
    }

    public void setCursorColor(int color) {
        cursorPaint.setColor(color);
    }

    public void setSignColor(int color) {
        signPaint.setColor(color);
    }


    /**
     * A null argument keeps the current bands, because clearing happens only for non-null input;
     * an empty list clears them. Spans are recomputed afterwards.
     */
    public void setNoSignRects(List<TimeRect> noSignRectsData) {
        List<SignRect> signes = new ArrayList<SignRect>();
        noSignRectLock.lock();
        if (noSignRectsData != null) {
            noSignRects.clear();
            for (TimeRect rec : noSignRectsData) {
                signes.add(new SignRect(rec));
            }
        }

        noSignRects.addAll(signes);
        noSignRectLock.unlock();

        updateNoSignRects();
    }

    //删除从该天零点起的录像段
    private void removeSignsOfDay(Time time) {
        LogUtil.i("mTimeSignRects.size1:" + signRects.size());

        Time day = new Time();
        // Time.set(second, minute, hour, monthDay, month, year) builds local midnight of the given
        // day. Ranges starting at or after it are removed, including those on later days.
        day.set(0, 0, 0, time.monthDay, time.month, time.year);
        signRectLock.lock();
        for (int i = 0; i < signRects.size(); ++i) {
            if (signRects.get(i).timeRange.beginTime.toMillis(false) >= day.toMillis(false)) {
                signRects.remove(i);
                // The index steps back after each removal so the element that shifted into slot i
                // is checked too.
                --i;
            }
        }
        signRectLock.unlock();
        LogUtil.i("mTimeSignRects.size2:" + signRects.size());
    }

    /**
     * When the given time falls on today's date (compared as yyyyMMdd), today's ranges are dropped
     * first so the new list replaces them. Ranges for other days are appended with no overlap
     * check.
     */
    public void replaceSignsForTime(Time time, List<TimeRect> signRectsData) {

        /*
         * If it's today, remove the day's existing signs first.
         */
        if (formatDate(time.toMillis(false)).equals(formatDate(System.currentTimeMillis()))) {
            this.removeSignsOfDay(time);
        }

        List<SignRect> signes = new ArrayList<SignRect>();

        signRectLock.lock();
        if (signRectsData != null) {
            for (TimeRect rec : signRectsData) {
                signes.add(new SignRect(rec));
            }
        }

        signRects.addAll(signes);
        signRectLock.unlock();

        LogUtil.i("mTimeSignRects.size3:" + signRects.size());

        updateSignRects();
    }

    // 裁剪或删除列表内相互重叠的时间段
    private List<TimeRect> mergeAddingRect(List<TimeRect> rects) {

        int s;
        int s1;
        TimeRect tspa;
        for (s = 0; s < rects.size(); ++s) {
            tspa = rects.get(s);
            for (s1 = s + 1; s1 < rects.size(); ++s1) {

                TimeRect tspa2 = rects.get(s);
                TimeRect tspb2 = rects.get(s1);

                long tmpAStart = tspa2.beginTime == null ? 0 : tspa2.beginTime.toMillis(false);
                long tmpBStart = tspb2.beginTime == null ? 0 : tspb2.beginTime.toMillis(false);

                long tmpAEnd = tspa2.endTime.toMillis(false);
                long tmpBEnd = tspb2.endTime.toMillis(false);

                if (tmpAStart >= tmpBStart && tmpAStart < tmpBEnd) {

                    if (tmpAEnd <= tmpBEnd) {
                        rects.remove(s);
                        // Stepping s back and breaking makes the outer loop revisit the slot that
                        // now holds the next element.
                        s--;
                        break;
                    } else if (tmpAEnd > tmpBEnd) { //突破尾部限制线

                        if (tmpAStart == tmpBStart) { //起始点一致
                            rects.remove(s1);
                            s1--;
                        } else {
                            tspa2.beginTime = new Time();
                            tspa2.beginTime.set(tspb2.endTime.toMillis(false));
                        }
                    }

                } else if (tmpBStart >= tmpAStart && tmpBStart < tmpAEnd) {

                    if (tmpBEnd <= tmpAEnd) {
                        rects.remove(s1);
                        s1--;
                    } else if (tmpBEnd > tmpAEnd) {  //突破尾部限制线
                        if (tmpBStart == tmpAStart) { //起始点一致
                            rects.remove(s);
                            s--;
                            break;
                        } else {
                            tspa2.endTime = new Time();
                            tspa2.endTime.set(tspb2.beginTime.toMillis(false));
                        }
                    }
                }
            }
        }
        return rects;
    }


    /**
     * Removes overlaps inside the incoming list first, then checks each range against the stored
     * ones. overlapsExisting may trim the new range or remove stored ranges, and a new range it
     * reports as covered is dropped.
     */
    public void addSignsMerged(List<TimeRect> signRectsData) {
        List<SignRect> signes = new ArrayList<SignRect>();

        signRectsData = mergeAddingRect(signRectsData);

        signRectLock.lock();
        if (signRectsData != null) {
            for (TimeRect rec : signRectsData) {
                SignRect tSignRect = new SignRect(rec);

                if (!overlapsExisting(tSignRect)) {
                    signes.add(tSignRect);
                }
            }
        }

        signRects.addAll(signes);

        signRectLock.unlock();

        updateSignRects();
    }

    /**
     * Runs with signRectLock held by addSignsMerged. Returns true when the new range is covered by
     * a stored one, or shares its start with a longer one. Stored ranges inside the new one, or
     * sharing its start and ending earlier, are removed. Otherwise the new range is trimmed:
     * stored 09:00–10:00 with new 09:30–11:00 gives new 10:00–11:00. Exceptions are swallowed and
     * end in false, so the range is still added.
     */
    private boolean overlapsExisting(SignRect tSignRect) {
        try {
            SignRect _tSignRect;
            long _tStart;
            long _tEnd;
            long tStart;
            long tEnd;
            int len = signRects.size();
            for (int s1 = 0; s1 < len; ++s1) {

                _tSignRect = signRects.get(s1);

                _tStart = _tSignRect.timeRange.beginTime == null ? 0 : _tSignRect.timeRange.beginTime.toMillis(false);
                _tEnd = _tSignRect.timeRange.endTime.toMillis(false);

                tStart = tSignRect.timeRange.beginTime == null ? 0 : tSignRect.timeRange.beginTime.toMillis(false);
                tEnd = tSignRect.timeRange.endTime.toMillis(false);
//compare Start
                if (_tStart >= tStart && _tStart < tEnd) { //新旧录的影响力范围内

                    if (_tEnd <= tEnd) { //旧 在 新的里面
                        signRects.remove(s1);
                        s1--;
                        len = signRects.size();
                    } else if (_tEnd > tEnd) {
                        if (_tStart == tStart) {  //新旧的起点重合
                            return true;
                        }
                        tSignRect.timeRange.endTime = new Time();
                        tSignRect.timeRange.endTime.set(_tSignRect.timeRange.beginTime.toMillis(false));
                    }
                } else if (tStart >= _tStart && tStart < _tEnd) { //新录的在影响范围内
                    if (tEnd <= _tEnd) { // 新 在 旧的里面
                        return true;
                    } else if (tEnd > _tEnd) { //新不在旧的里面
                        if (_tStart == tStart) //新旧的起点重合
                        {
                            signRects.remove(s1);
                            s1--;
                            len = signRects.size();
                        } else {
                            tSignRect.timeRange.beginTime = new Time();
                            tSignRect.timeRange.beginTime.set(_tSignRect.timeRange.endTime.toMillis(false));
                        }
                    }
                }
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }
        return false;
    }

    /**
     * Null or empty input leaves the markers unchanged. Other markers are appended without any
     * duplicate check.
     */
    public void addMarkers(List<TimeRect> markerRectData) {

        markerRectLock.lock();

        if (markerRectData == null || markerRectData.isEmpty()) {
            markerRectLock.unlock();
            return;
        }

        List<SignRect> makerRecorders = new ArrayList<SignRect>();
        for (TimeRect rec : markerRectData) {
            makerRecorders.add(new SignRect(rec));
        }

        markerRects.addAll(makerRecorders);
        markerRectLock.unlock();

        updateMarkerRects();
    }

    /**
     * Appends as given, with no overlap check, unlike addSignsMerged.
     */
    public void addSigns(List<TimeRect> signRectsData) {
        List<SignRect> signes = new ArrayList<SignRect>();

        signRectLock.lock();
        if (signRectsData != null) {
            for (TimeRect rec : signRectsData) {
                signes.add(new SignRect(rec));
            }
        }
        signRects.addAll(signes);

        signRectLock.unlock();

        updateSignRects();
    }


    /**
     * Each list is cleared only if its lock is obtained within 200 ms; a list whose lock times out
     * keeps its contents.
     */
    public void clearRects() {
        boolean locked = false;
        try {
            locked = signRectLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (locked) {
            signRects.clear();
            signRectLock.unlock();
        }

        try {
            locked = noSignRectLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (locked) {
            noSignRects.clear();
            noSignRectLock.unlock();
        }

        try {
            locked = markerRectLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (locked) {
            markerRects.clear();
            markerRectLock.unlock();
        }
    }

    /**
     * Maps each range to pixels as centerX + (time − centerTimeMs) × scale. Example: a start one
     * hour before the centre at 4 hours per 1000 px sits 250 px left of centerX. Ranges outside
     * the view get offscreen x values, which drawRects skips.
     */
    private void updateSignRects() {
        SignRect tSignRect;
        TimeRect rec;
        Time start, end;
        long tStart;
        long tEnd;

        System.currentTimeMillis();
        boolean locked = false;
        try {
            locked = signRectLock.tryLock(300, TimeUnit.MILLISECONDS);
            if (locked) {
                for (int i = 0; i < signRects.size(); ++i) {
                    tSignRect = signRects.get(i);
                    rec = tSignRect.timeRange;
                    start = rec.beginTime;
                    tStart = start == null ? 0 : start.toMillis(false);
                    // A null start uses viewLeft as the base with time 0, which places beginX far
                    // off the left edge.
                    tSignRect.beginX = (start == null ? viewLeft : centerX) + (tStart - centerTimeMs) * scale;

                    end = rec.endTime;
                    tEnd = end.toMillis(false);
                    tSignRect.endX = (end == null ? viewRight : centerX) + (tEnd - centerTimeMs) * scale;
                }
                signRectLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            System.currentTimeMillis();
        }
    }

    /**
     * Same mapping as updateSignRects, for the unrecorded bands. The work runs in finally after
     * the timed lock attempt and only when the lock was obtained.
     */
    private void updateNoSignRects() {
        SignRect tSignRect;
        TimeRect rec;
        Time start;
        Time end;
        long tStart;
        long tEnd;

        System.currentTimeMillis();
        boolean locked = false;
        try {
            locked = noSignRectLock.tryLock(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            System.currentTimeMillis();
            if (locked) {

                for (int i = 0; i < noSignRects.size(); ++i) {
                    tSignRect = noSignRects.get(i);
                    rec = tSignRect.timeRange;
                    start = rec.beginTime;
                    tStart = start == null ? 0 : start.toMillis(false);
                    tSignRect.beginX = (start == null ? viewLeft : centerX) + (tStart - centerTimeMs) * scale;

                    end = rec.endTime;
                    tEnd = end.toMillis(false);
                    tSignRect.endX = (end == null ? viewRight : centerX) + (tEnd - centerTimeMs) * scale;
                }
                noSignRectLock.unlock();
            }
        }

    }

    private void updateMarkerRects() {
        SignRect tSignRect;
        TimeRect rec;
        Time start, end;
        long tStart;
        long tEnd;
        // Blocks on the lock instead of timing out, unlike the other two update methods.
        markerRectLock.lock();
        for (int i = 0; i < markerRects.size(); i++) {
            tSignRect = markerRects.get(i);
            rec = tSignRect.timeRange;

            start = rec.beginTime;
            tStart = start == null ? 0 : start.toMillis(false);
            tSignRect.beginX = (start == null ? viewLeft : centerX) + (tStart - centerTimeMs) * scale;

            end = rec.endTime;
            tEnd = end.toMillis(false);
            tSignRect.endX = (end == null ? viewRight : centerX) + (tEnd - centerTimeMs) * scale;
        }
        markerRectLock.unlock();
    }


    /**
     * Must follow any change to centerTimeMs, scale or the lists, so that drawing and
     * onEnterPlayback's hit tests use current spans.
     */
    private void refreshAll() {
        updateSignRects();
        updateNoSignRects();
        updateMarkerRects();
    }


    /**
     * Formats a time as yyyyMMdd in the default time zone, so two instants compare equal exactly
     * when they fall on the same local day.
     */
    private String formatDate(long date) {
        DateFormat format = new SimpleDateFormat("yyyyMMdd");

        LogUtil.i("IntTransToDatetr: systime " + System.currentTimeMillis());
        LogUtil.i("IntTransToDatetr:time" + date);
        Date curDate = new Date(date);
        curDate.setTime(date);
        LogUtil.i("IntTransToDatetr: curDate:" + curDate);
        String lTransTime = format.format(curDate);
        LogUtil.i("IntTransToDatetr: after format time:" + lTransTime);

        return lTransTime;
    }

}
