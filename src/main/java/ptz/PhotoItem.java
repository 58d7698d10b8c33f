package ptz;

import android.graphics.drawable.Drawable;

/**
 * One cell of the panorama grid: its picture, whether the picture was taken (done), whether it
 * is the cell being shown (selected), and the capture progress while it loads. A cell that just
 * got its picture plays the show animation once.
 */
public class PhotoItem {
    private Drawable drawable;
    private boolean done;
    private boolean selected;
    private boolean loading;
    private int progress;
    private boolean needsShowAnimation;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public boolean isDone() {
        return done;
    }

    /** Marks the picture as taken; a newly done cell plays the show animation on its next bind. */
    public void setDone(boolean done) {
        if (done && !this.done) {
            needsShowAnimation = true;
        }
        this.done = done;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean needsShowAnimation() {
        return needsShowAnimation;
    }

    public void setNeedsShowAnimation(boolean needsShowAnimation) {
        this.needsShowAnimation = needsShowAnimation;
    }
}
