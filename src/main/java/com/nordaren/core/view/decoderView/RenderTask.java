package com.nordaren.core.view.decoderView;

/**
 * A change to renderer state queued by another thread and run on the GL thread at the start of
 * the next frame. The producer puts the task in the render queue and then commits it.
 */
public interface RenderTask {

    /**
     * Runs the task; called on the GL thread.
     */
    void execute();

    /**
     * Marks the task as handed over to the GL thread.
     */
    void commit();

    /**
     * The work a task does.
     */
    interface TaskAction {
        void execute();
    }
}
