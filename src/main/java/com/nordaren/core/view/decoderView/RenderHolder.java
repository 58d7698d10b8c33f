package com.nordaren.core.view.decoderView;

/**
 * Holds the renderer of a GL view for the play controllers and passes the view's life events
 * to the LifeDelegate registered by the controller that plays into it.
 */
public class RenderHolder {

    private final DecoderRenderer render;
    private LifeDelegate lifeDelegate;
    private Object lifeOwner;

    public RenderHolder(DecoderRenderer render) {
        this.render = render;
    }

    public PlaybackRenderer getRender() {
        return render;
    }

    /**
     * Brings the renderer back to stream drawing before a new play: rendering on, no encryption
     * mark and no still image left from an earlier play.
     */
    public void initRenderBeforePlay() {
        render.setRenderEnable(true);
        render.setEncryption(false);
        render.requestClear2D();
    }

    /**
     * The delegate gets owner back with every event. A new call replaces the previous delegate.
     */
    public synchronized void setLifeDelegate(LifeDelegate delegate, Object owner) {
        this.lifeDelegate = delegate;
        this.lifeOwner = owner;
    }

    synchronized void dispatchPause() {
        if (lifeDelegate != null) {
            lifeDelegate.onPause(lifeOwner);
        }
    }

    synchronized void dispatchResume() {
        if (lifeDelegate != null) {
            lifeDelegate.onResume(lifeOwner);
        }
    }

    /**
     * The view is gone: the delegate hears of it once and is then dropped.
     */
    synchronized void dispatchDestroyed() {
        if (lifeDelegate != null) {
            lifeDelegate.onDestroyed(lifeOwner);
        }
        lifeDelegate = null;
        lifeOwner = null;
    }
}
