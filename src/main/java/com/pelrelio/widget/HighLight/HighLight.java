package com.pelrelio.widget.HighLight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-time guide laid over a screen: the anchor view (a ViewGroup) is dimmed except for the
 * highlighted areas, each outlined and explained by a tip layout. Where a tip goes is decided by
 * the OnPosCallback from the area's margins to the anchor's edges. A tap removes the guide when
 * autoRemove is on; intercept keeps the taps from the screen below.
 */
public class HighLight {

    /** Style of the outline drawn around a highlighted area. */
    public enum LineType {
        FULL_LINE
    }

    /** Margins of a tip inside the anchor; a right or bottom margin pins the tip to that edge. */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * Places a tip: rightMargin and bottomMargin are the area's distances to the anchor's right and
     * bottom edges, rectF the area in the anchor.
     */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface OnRemoveCallback {
        void onRemove();
    }

    private static class Target {
        final View view;
        final int viewId;
        final RectF rectInView;
        final int layoutId;
        final OnPosCallback callback;

        Target(View view, int viewId, RectF rectInView, int layoutId, OnPosCallback callback) {
            this.view = view;
            this.viewId = viewId;
            this.rectInView = rectInView;
            this.layoutId = layoutId;
            this.callback = callback;
        }
    }

    private final Context context;
    private final List<Target> targets = new ArrayList<>();
    private View anchor;
    private boolean intercept = true;
    private boolean shadow = true;
    private boolean autoRemove = true;
    private LineType lineType;
    private float lineWidth;
    private int lineColor = Color.WHITE;
    private int maskColor = 0xCC000000;
    private OnRemoveCallback removeCallback;
    private GuideView guideView;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** Whether everything but the areas is dimmed. */
    public HighLight shadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight lineType(LineType lineType) {
        this.lineType = lineType;
        return this;
    }

    /** Outline width in dp. */
    public HighLight lineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public HighLight lineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public HighLight setOnRemoveCallback(OnRemoveCallback callback) {
        this.removeCallback = callback;
        return this;
    }

    /** Highlights view, with the tip layoutId placed by callback. */
    public HighLight addHighLight(View view, int layoutId, OnPosCallback callback) {
        targets.add(new Target(view, 0, null, layoutId, callback));
        return this;
    }

    /** Highlights rect (in the coordinates of the anchor's descendant viewId). */
    public HighLight addHighLight(int viewId, RectF rect, int layoutId, OnPosCallback callback) {
        targets.add(new Target(null, viewId, rect, layoutId, callback));
        return this;
    }

    /** Takes a shown guide away (without telling the remove callback) and forgets the areas. */
    public HighLight reset() {
        if (guideView != null && guideView.getParent() instanceof ViewGroup) {
            ((ViewGroup) guideView.getParent()).removeView(guideView);
        }
        guideView = null;
        targets.clear();
        return this;
    }

    /** Creates the overlay that show() puts on the anchor. */
    public HighLight prepare() {
        if (guideView == null) {
            guideView = new GuideView(context);
        }
        return this;
    }

    /** Lays the guide over the anchor; without an anchor or areas nothing is shown. */
    public HighLight show() {
        if (!(anchor instanceof ViewGroup) || targets.isEmpty()) {
            return this;
        }
        prepare();
        if (guideView.getParent() != null) {
            return this;
        }
        ViewGroup parent = (ViewGroup) anchor;
        guideView.areas.clear();
        guideView.removeAllViews();
        for (Target target : targets) {
            RectF rect = areaInAnchor(target);
            if (rect == null) {
                continue;
            }
            guideView.areas.add(rect);
            if (target.layoutId != 0) {
                View tip = LayoutInflater.from(context).inflate(target.layoutId, guideView, false);
                MarginInfo info = new MarginInfo();
                info.leftMargin = rect.left;
                info.topMargin = rect.bottom;
                if (target.callback != null) {
                    target.callback.getPos(anchor.getWidth() - rect.right, anchor.getHeight() - rect.bottom,
                            rect, info);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = (info.rightMargin != 0 ? Gravity.END : Gravity.START)
                        | (info.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
                params.leftMargin = (int) info.leftMargin;
                params.topMargin = (int) info.topMargin;
                params.rightMargin = (int) info.rightMargin;
                params.bottomMargin = (int) info.bottomMargin;
                guideView.addView(tip, params);
            }
        }
        guideView.setClickable(intercept);
        parent.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Takes the shown guide away and tells the remove callback. */
    public void remove() {
        if (guideView == null || guideView.getParent() == null) {
            return;
        }
        ((ViewGroup) guideView.getParent()).removeView(guideView);
        if (removeCallback != null) {
            removeCallback.onRemove();
        }
    }

    private RectF areaInAnchor(Target target) {
        View view = target.view != null ? target.view : anchor.findViewById(target.viewId);
        if (view == null) {
            return null;
        }
        int[] anchorPos = new int[2];
        int[] viewPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        view.getLocationInWindow(viewPos);
        float dx = viewPos[0] - anchorPos[0];
        float dy = viewPos[1] - anchorPos[1];
        if (target.rectInView != null) {
            RectF rect = new RectF(target.rectInView);
            rect.offset(dx, dy);
            return rect;
        }
        return new RectF(dx, dy, dx + view.getWidth(), dy + view.getHeight());
    }

    /** The overlay: mask with holes, outlines, and the tips as children. */
    @SuppressLint("ViewConstructor")
    private class GuideView extends FrameLayout {
        final List<RectF> areas = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideView(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            setOnClickListener(v -> {
                if (autoRemove) {
                    remove();
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (shadow) {
                canvas.drawColor(maskColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                for (RectF area : areas) {
                    canvas.drawRect(area, paint);
                }
                paint.setXfermode(null);
            }
            if (lineType == LineType.FULL_LINE && lineWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(lineColor);
                paint.setStrokeWidth(lineWidth * getResources().getDisplayMetrics().density);
                for (RectF area : areas) {
                    canvas.drawRect(area, paint);
                }
            }
        }
    }
}
