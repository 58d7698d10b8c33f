/*
 * Animates a volume waveform. onVolumeUpdate queues amplitudes, and a WaveDrainer thread, started
 * on attach, takes them at a pace set by how full the queue is. It posts each one to
 * MessageHandler, which shifts it into samples and invalidates the view. onDraw turns the six
 * samples into signed offsets and draws three copies of a three-curve wave across the full width,
 * scaled 1, 0.66 and 0.33 about the vertical centre. Detaching ends the drainer loop.
 */
package com.nordaren.core.view.widget.talkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import wave.TalkWaveView;
import handler.WeakHandler;

public class XmTalkView extends View implements TalkWaveView {
    ///各段所占的比例及方向设定
    public static final float segmentWeights[] = new float[]{0.05f, 0.2f, 0.35f, 0.25f, 0.1f, 0.05f};
    private Paint paint;
    //临时变量
    public float offsets[];

    //波锋数据
    public float samples[];
    private Object lock = new Object();
    private BlockingQueue<Float> sampleQueue = new ArrayBlockingQueue<Float>(30);
    ///////////////////////////////////////////////////////////////////////////
    // UI Handler 负责Wave在屏幕上的绘制
    ///////////////////////////////////////////////////////////////////////////
    private WeakHandler<XmTalkView> uiHandler = new MessageHandler(this);
    ///////////////////////////////////////////////////////////////////////////
    // Wave出队子线程，由onAttached启动，onDetach时取消，
    // 根据队列大小分析自行决定采样频率，并将对用户应该显示的值通知UIHandler
    ///////////////////////////////////////////////////////////////////////////
    private volatile boolean detached = false;
    private WaveDrainer drainer = new WaveDrainer(this);
    ///////////////////////////////////////////////////////////////////////////
    // 每一次绘制偏移的方向
    ///////////////////////////////////////////////////////////////////////////
    private int direction = -1;

    public XmTalkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmTalkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 将音量映射成各个段的偏移，带有方向
    ///////////////////////////////////////////////////////////////////////////
    private void updateOffsets(float maxHeight) {
        // Walks samples from newest to oldest, so the newest sample lands in offsets[0]. For
        // example, with direction -1, samples[5] = 50 and maxHeight 300: i = 5 is odd, so d = 1
        // and offsets[0] = 50*300/100*0.05 = 7.5.
        for (int i = offsets.length - 1; i >= 0; i--) {
            int d = (i % 2 == 0) ? direction : -1 * direction;
            offsets[offsets.length - 1 - i] = (d * Math.abs(samples[i]) * maxHeight / 100) * segmentWeights[offsets.length - 1 - i];
        }

        // Flipped on every call, so successive frames mirror the wave vertically. Because onDraw
        // calls this, any redraw flips it, not only a new sample.
        direction = -1 * direction;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 绘制当前音波
    ///////////////////////////////////////////////////////////////////////////
    private void drawWaves(Canvas canvas, float heightFactor, float width, float startY, float strokeWidth) {


        float startX = 0;

        // Each pass uses two segments for one cubic curve that starts and ends on startY. The two
        // offsets bend its halves up or down.
        for (int i = 0; i < segmentWeights.length; i += 2) {
            Path path = new Path();
            path.moveTo(startX, startY);
            float offsetY0 = offsets[i] * heightFactor;
            float offsetY1 = offsets[i + 1] * heightFactor;
            float w0 = width * segmentWeights[i];
            float w1 = width * segmentWeights[i + 1];
            path.cubicTo(
                    startX + w0 / 2, offsetY0 + startY,    // 以当前位置为起始点依次为ss的坐标系，提供第一个终点的方向控制点
                    w1 / 2 + w0 + startX, offsetY1 + startY,    // 以当前位置为起始点依次为ss的坐标系，提供第二个终点的方向控制点
                    w0 + w1 + startX, startY                    // 相对于当前位置的第二个终点
            );
            startX += (w0 + w1);

            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);
        }
    }

    private void initPaint(Context context) {
        offsets = new float[segmentWeights.length];
        samples = new float[segmentWeights.length];

        //初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.argb(0xFF, 0xFF, 0xA0, 0x3A));
    }

    ///////////////////////////////////////////////////////////////////////////
    // 添加待绘制的音量采样
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onVolumeUpdate(float amplitude) {
        try {
            // Waits at most 20 ms for room in the 30-slot queue. If the queue stays full or the
            // wait is interrupted, the sample is dropped silently.
            sampleQueue.offer(amplitude, 20, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 将通知回来的音量采样进行处理，压入samples
    ///////////////////////////////////////////////////////////////////////////
    public void pushSample(float value) {
        // Shifts left so samples stays a fixed window of six: the oldest value is lost and the
        // newest sits at the last index.
        for (int i = 0; i < samples.length - 1; i++) {
            samples[i] = samples[i + 1];
        }

        samples[samples.length - 1] = value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // A fresh drainer is made on each attach, because the previous one's stopped flag stays
        // set after a detach.
        drainer = new WaveDrainer(this);
        new Thread(drainer).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Either flag ends the drainer loop at its next check, so an iteration already running
        // still posts one message.
        drainer.stopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // maxHeight is three times the view height. A sample of 100 on the 0.35 segment therefore
        // bends the middle curve by 1.05 view heights before heightFactor is applied.
        updateOffsets(height * 3);

        drawWaves(canvas, 1f, width, height / 2, 2);
        drawWaves(canvas, 0.66f, width, height / 2, 1);
        drawWaves(canvas, 0.33f, width, height / 2, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setWaveColor(int integer) {
        paint.setColor(integer);
    }

    private static class MessageHandler extends WeakHandler<XmTalkView> {

        MessageHandler(XmTalkView talkView) {
            super(talkView);
        }

        @Override
        public void handleMessage(XmTalkView talkView, Message msg) {
            switch (msg.what) {
                // Message 100 carries one amplitude from WaveDrainer. It is pushed into samples
                // and a redraw is requested.
                case 100:
                    float ampl = (float) msg.obj;
                    talkView.pushSample(ampl);
                    ownerRef.get().invalidate();
                    break;
            }
        }
    }

    private static class WaveDrainer implements Runnable {
        private WeakReference<XmTalkView> owner;
        private volatile boolean stopped;

        WaveDrainer(XmTalkView talkView) {
            owner = new WeakReference<>(talkView);
        }

        @Override
        public void run() {
            while (!stopped && owner.get() != null && !owner.get().detached) {
                try {
                    int size = owner.get().sampleQueue.size();
                    int thresh = 100;
                    // The sleep shrinks as the queue fills. With capacity 30, an empty queue
                    // sleeps 100 ms and 10 queued gives 100 - 50 = 50 ms. At 21 or more the value
                    // goes negative and the sleep is skipped.
                    int sleep = (int) (size * 150f / (size + owner.get().sampleQueue.remainingCapacity()));
                    sleep = thresh - sleep;
                    if (sleep >= 0) {
                        try {
                            Thread.sleep(sleep);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Float ampl = null;
                    try {
                        ampl = owner.get().sampleQueue.poll(20, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg = owner.get().uiHandler.obtainMessage(100);
                    // An empty poll sends 0, so without input zeros shift through samples and the
                    // wave flattens out.
                    msg.obj = ampl == null ? 0f : ampl;
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
